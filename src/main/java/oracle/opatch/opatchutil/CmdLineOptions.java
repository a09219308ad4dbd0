package oracle.opatch.opatchutil;

/**
 * The options of the util commands (napply, nrollback), one public field per option; each takes a
 * string. CmdLineHelper registers them on the parser and hands each value given to the OUSession
 * static method of the same name. The patch IDs (-id) are a main option.
 */
public class CmdLineOptions
{
    /** napply: the folder holding the patches to apply, one sub-folder each. */
    public String phbasedir;

    /** napply: a file listing the patch folders to apply, one a line. */
    public String phbasefile;
}
