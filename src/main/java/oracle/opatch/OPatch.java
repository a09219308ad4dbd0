package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.sysman.oii.oiix.OiixPathOps;

public class OPatch {
  private static final String REFLECTION_ENTRY_CLASS =
    "oracle.opatch.OPatchSession";
  private static final String REFLECTION_ENTRY_POINT = "main";
  private static final String ohJavaPropertyOption = "OPatch.ORACLE_HOME";

  static final String ILLEGAL_ARGUMENT = "Illegal Argument: ";
  static final String ILLEGAL_ACCESS = "Illegal Access: ";
  static final String INVOCATION_EXCEPTION = "Invocation Exception: ";

  static final int ERROR = 1;
  static final int OK    = 0;

  static {
    // In JRE 1.3 the class CharSequence is not defined and trying to
    // instantiate a StringBuffer will throw an exception.
    // Test for that here
    try {
      // Creating this buffer from a String is what triggers NoClassDefFoundError on a runtime
      // without CharSequence. The catch below turns that into a readable message and exit code 255
      // before main runs.
      StringBuffer testJre14 = new StringBuffer("");
      testJre14.append(OPatchSession.getVersion());
      // this new StringBuffer is otherwise unused; it triggers the
      // NoClassDefFoundError so the program can exit gracefully
      new StringBuffer(testJre14.toString());
    }
    catch (NoClassDefFoundError e) {
      /*
      Error while initializing 	class Test
      java.lang.NoClassDefFoundError: java/lang/CharSequence
          at java.lang.ClassLoader.defineClass0(Native Method)
          at java.lang.ClassLoader.defineClass(Unknown Source)
          at java.security.SecureClassLoader.defineClass(Unknown Source)
          at java.net.URLClassLoader.defineClass(Unknown Source)
          at java.net.URLClassLoader.access$000(Unknown Source)
          at java.net.URLClassLoader$1.run(Unknown Source)
          at java.security.AccessController.doPrivileged(Native Method)
          at java.net.URLClassLoader.findClass(Unknown Source)
          at java.lang.ClassLoader.loadClass(Unknown Source)
          at sun.misc.Launcher$AppClassLoader.loadClass(Unknown Source)
          at java.lang.ClassLoader.loadClass(Unknown Source)
      */
      String msg = e.getMessage();
      // Check to see if this probably is due to not running JRE 1.4
      if (msg.indexOf("CharSequence") != -1) {
        System.out.println("\nPlease make sure you are running OPatch with JRE version 1.4 or later.");
        // Exit code 255 here is the same as the one main uses for an unexpected failure.
        System.exit(255);
      }
      else {
        // Unknown exception, print out stack trace and exit
        e.printStackTrace();
        System.exit(255);
      }
    }
  }

  private String retrieveOPatchVersion()
  {
    final String fileName = "version.txt";
    String ver = "n/a";
    try
    {
        // A missing resource makes the reader fail inside the try. The Throwable catch then logs
        // at debug level and the method returns "n/a".
        InputStream is = this.getClass().getResourceAsStream("version.txt");
        BufferedReader br =
          new BufferedReader(new InputStreamReader(is));


        String entry = null;
        while( (entry = br.readLine()) != null )
        {
          if(entry.startsWith("OPATCH_VERSION"))
          {
            StringTokenizer st = new StringTokenizer(entry, ":");
            if(st.hasMoreTokens() )
            {
              st.nextToken();
              if(st.hasMoreTokens() )
              {
                ver = st.nextToken();
                ver = ver.trim();
                break;
              }
            }
          }
        }
        br.close();

        return ver;
    }
    catch(Throwable t)
    {
      StringBuffer buff = new StringBuffer();
      buff.append("OPatchEnv::getOPatchVersion() cannot read embed ");
      buff.append("version file ");
      buff.append(fileName);
      OLogger.debug(buff);
    }
    return ver;
  }



  //this method sets up environment
  //for stand alone home, the oui system properties are not set
  protected static void setupEnvironment(String oracleHomePath)
  {
    // The OUI system properties are set only for homes that are not stand-alone. For those homes
    // the lib_loc value becomes <oh>/oui/lib/<platform dir> in native form.
    if( !OPatchEnv.isStandAloneHome() )
    {
      StringBuffer ouiLocation = new StringBuffer(oracleHomePath);
      ouiLocation.append(File.separator);
      ouiLocation.append("oui");

      //set oui location to system properties.
      System.setProperty("oracle.installer.oui_loc", ouiLocation.toString());
      System.setProperty("oracle.installer.startup_location",
                         ouiLocation.toString());

      // Check platform and start_up directory
      // to find the middle directory for lib_loc system property.
      String sLibraryLoc = OiixPathOps.concatPath(ouiLocation.
                                                toString(),
                                                "lib");
      // This call below adds the platform directory name to the path
      String dirName =
        OUIReplacer.Platform.getCurrentPlatformDirectoryName();
      sLibraryLoc = OiixPathOps.concatPath(sLibraryLoc, dirName);
      sLibraryLoc = OiixPathOps.getNativeForm(sLibraryLoc);
      // set the library_loc system property
      System.setProperty("oracle.installer.library_loc", sLibraryLoc);
    }

    //read bundled property and user property and merge the properties.
    //get opatch user property
    OPatchProperty  opatchProperty = new OPatchProperty();
    Properties  userProp = OPatchProperty.getUserProperty();
    Properties  bundledProp = opatchProperty.getBundledProperty();

    // Both property sets are read on every run and passed to mergeProperties, which decides which
    // one wins. The result is stored in OPatchEnv for the rest of the session.
    Properties mergedProp = OPatchProperty.mergeProperties(userProp, bundledProp);
    OPatchEnv.setOPatchProperties(mergedProp);

  }

  private static void catReleaseDate()
  {
    String  sDebug = System.getProperties().getProperty("OPatch.DEBUG");
    if ( sDebug != null && sDebug.equalsIgnoreCase("true") )
    {
      StringBuffer releaseDate = new StringBuffer("Internal Release Version: ");
      releaseDate.append("July 1, 2010");
      System.out.println(releaseDate.toString());
    }
  }

  public static void main(String[] args)
  {
    OPatch opatch = new OPatch();
    OPatchSession session = null;
    String oracleHomePath = null;
    boolean noOUI = false;
    String originalCmd="";

    StringBuffer opatchVersion = new StringBuffer("");

    opatchVersion.append(OPatchSession.getVersion());

    System.out.println("Invoking OPatch "+opatchVersion.toString() ) ;

    // The command line is captured before any other processing. "version" must be the first
    // argument to be handled here, and it exits before an Oracle home is needed.
    if (  args != null && args.length >= 1)
    {
      // remember the original command line
      StringBuffer cmdArg = new StringBuffer();

      for ( int i = 0 ; i < args.length ; i++ )
      {
        cmdArg.append(args[i]).append(" ");
      }

      originalCmd = cmdArg.toString();
      //need to trap "version" early on.
      if ( args[0].equals("version") )
      {
        StringBuffer version = new StringBuffer("\nOPatch Version: ");
        version.append(opatch.retrieveOPatchVersion());
        System.out.println(version.toString());
        catReleaseDate();
        System.exit(0);
      }
    }

    Properties  properties           = System.getProperties();
    // The OPatch.ORACLE_HOME system property is the default home. A later "-oh <path>" argument
    // overrides it, and if -oh is given more than once the last one wins.
    String      ohProperty = properties.getProperty(ohJavaPropertyOption);

    if( ohProperty != null )
    {
        oracleHomePath = ohProperty;
    }

    StringBuffer    option = new StringBuffer("-");
    option.append("oh");
    String  optionOH = option.toString();

    option = new StringBuffer("-");
    option.append("no_inventory");
    String optionNoInv = option.toString();


    if (args != null)
    {
       for (int i=0; i<args.length; i++)
       {
          String arg = args[i];
          if (arg != null)
          {
             if (arg.equals(optionOH))
             {
                // A trailing "-oh" with no value is ignored, leaving the earlier value in place.
                if (i+1 < args.length)
                {
                   String oh = args[i+1];
                   if (oh != null)
                   {
                      oracleHomePath = oh;
                   }
                }
             }
             else if (arg.equals(optionNoInv))
             {
                noOUI = true;
             }
          }
       }
    }

    // Both null and an empty string count as no home and stop the program with ERROR.
    if (oracleHomePath == null || oracleHomePath.equals(""))
    {
      System.out.println("OPatch cannot obtain the ORACLE_HOME value, exiting.");
      System.out.println("(Please set ORACLE_HOME in the environment or use -oh option)");
      System.exit(ERROR);
    }

    // The stand-alone check has to run before setupEnvironment, because that method reads the flag
    // to decide whether to set the OUI properties.
    PrereqResult result = PrereqAPI.checkStandAloneHome(oracleHomePath);
    if( result.getResult() == PrereqResult.ExecuteStatus.PASSED)
    {
       System.setProperty("OPatch.SA_HOME","true");
       //mark the session as running against a stand alone home
       OPatchEnv.setStandAloneHome(true);
    }

    //unconditionally set the opatch environment
    setupEnvironment(oracleHomePath);

    try
    {
      // A root user is refused with exit code 255 before any history entry or session is created.
      if ( OUIReplacer.isRootAccess(oracleHomePath) )
      {
        System.out.println("The user is root. OPatch cannot continue if the user is root.");
        System.exit(255);
      }
    }
    catch(RuntimeException e)
    {
        throw e;
    }


    OPatchEnv.setOriginalCommand(originalCmd);

    // If the path check fails, each detail line is printed and the program exits with ERROR.
    result = PrereqAPI.isOHPathOK(oracleHomePath);
    if( result.getResult() == PrereqResult.ExecuteStatus.FAILED)
    {
      Vector resDetails = result.getResultDetails();
      for (int i = 0; i < resDetails.size(); i++) {
        System.out.println(resDetails.get(i));
      }
      System.exit(ERROR);
    }

    StringBuffer    logDir = new StringBuffer(oracleHomePath);
    logDir.append(File.separator);
    logDir.append(StringResource.CENTRAL_LOG_DIR);

    StringBuffer historyFilename = new StringBuffer(logDir.toString());
    historyFilename.append(File.separator);
    historyFilename.append("opatch_history.txt");

    // Add log message into the history file
    // Create the global history string
    StringBuffer    historyString = new StringBuffer("\n");

    // Time and date
    historyString.append("Date & Time : " + new Date().toString());
    // Oracle Home directory
    historyString.append("\nOracle Home : " + oracleHomePath);
    // OPatch version
    historyString.append("\nOPatch Ver. : " + OPatchSession.getVersion());
    // Current directory
    historyString.append("\nCurrent Dir : " + System.getProperty("user.dir"));
    // OPatch cmd line
    historyString.append("\nCommand     : ");

    // Add the cmd line parameters, skipping -pre/-post/-init blocks
    // up to their matching end marker
    boolean ignoreFlag = false;
    // Arguments from a -pre, -post or -init marker up to the matching end marker are kept out of
    // the history line. If the end marker never appears, everything after the start marker is
    // dropped.
    String ignoreEnd = null;
    // args is assumed non-null here, since it is dereferenced without a check.
    for (int i = 0; i < args.length; i++)
    {
      if( ignoreFlag )
      {
         if( args[i].equalsIgnoreCase(ignoreEnd))
         {
            ignoreFlag = false;
         }
         continue;
      }

      if( args[i].equalsIgnoreCase("-pre") )
      {
         ignoreFlag = true;
         ignoreEnd = "-opatch_pre_end";
         continue;
      }

      if( args[i].equalsIgnoreCase("-post") )
      {
         ignoreFlag = true;
         ignoreEnd = "-opatch_post_end";
         continue;
      }

      if( args[i].equalsIgnoreCase("-init") )
      {
         ignoreFlag = true;
         ignoreEnd = "-opatch_init_end";
         continue;
      }

      historyString.append(args[i]);
      historyString.append(" ");
    }
    historyString.append("\n");

    // The history file is opened in append mode and the log directory is created if it is missing.
    // Any failure is only reported, and patching continues without a history entry.
    try
    {
        File logDirFile = new File (logDir.toString());
        if (!logDirFile.exists())
        {
            logDirFile.mkdirs();
        }
        FileWriter fwHistory = new FileWriter(historyFilename.toString(), true);
        try
        {
            fwHistory.write(historyString.toString());
        }
        finally
        {
            fwHistory.close();
        }
    }
    catch (Exception ex)
    {
        System.out.println("OPatch could not create/open history file for writing : "+ historyFilename.toString());
        System.out.println(ex.getMessage());
    }

    // Every entry in REQUIRED_JLIBS must exist under <oh>/oui/jlib. The first one that is missing
    // stops the program with ERROR.
    if( !OPatchEnv.isStandAloneHome() )
    {
      //check if the oui path is okay.
      StringBuffer    ouiJlib = new StringBuffer(oracleHomePath);
      ouiJlib.append(File.separator);
      ouiJlib.append("oui");
      ouiJlib.append(File.separator);
      ouiJlib.append("jlib");

      File testHome = new File(ouiJlib.toString());
      if (!testHome.exists())
      {
          System.out.println("OPatch cannot find directory "+ouiJlib.toString());
          System.exit(ERROR);
      }
      else
      {
          for ( int i = 0 ; i < StringResource.REQUIRED_JLIBS.length ; i++)
          {
              String testLib = ouiJlib + File.separator +StringResource.REQUIRED_JLIBS[i];
              testHome = new File(testLib);
              if (!testHome.exists())
              {
                 System.out.println("OPatch cannot find required Java library \""+testLib+"\"");
                 System.exit(ERROR);
              }
          }

      }
    }

    int exitCode    = 0;
    try
    {
      // session is always null at this point, so a new OPatchSession is always built before the
      // banner is printed.
      if (session == null)
      {
          session = new OPatchSession();
      }
      Object[] bannerArgs=new Object[2];
      bannerArgs[0]=OPatchSession.getVersion();
      bannerArgs[1]=OLogger.getString("OUI-67213" ,new Object[]{"2010"});
      OLogger.printlnres("OUI-67089", bannerArgs);
      try
      {
          // The session is called directly rather than by reflection. Every catch below rethrows,
          // so they only add a console message for the first three kinds and hand the throwable to
          // the outer handler.
          OPatchSession.main(args);
      }
      catch (InvocationTargetException e)
      {
          System.out.println(INVOCATION_EXCEPTION + e.getMessage());
          throw e;
      }
      catch (IllegalAccessException e)
      {
          System.out.println(ILLEGAL_ACCESS + e.getMessage());
          throw e;
      }
      catch (IllegalArgumentException e)
      {
          System.out.println(ILLEGAL_ARGUMENT + e.getMessage());
          throw e;
      }
      catch (java.lang.UnsupportedOperationException e) {
        throw e;
      }
      catch (java.lang.RuntimeException e) {
        throw e;
      }
      catch (java.lang.Error e) {
        throw e;
      }
      catch (java.lang.Throwable e) {
        throw e;
      }
    }
    // Catch exceptions we either cannot catch or do not want
    // to catch in the above code
    catch (Throwable e)
    {
      try
      {
         // If logging the stack trace fails too, it falls back to standard error so the cause is
         // still visible.
         OLogger.printStackTrace(e);
      }
      catch(Throwable e2)
      {
         e.printStackTrace();
      }
      // An exception was thrown: use the recorded exit code, or 255 if none
      exitCode = OPatchEnv.getOpatchExitCode();
      if( exitCode == OK )
      {
         exitCode = 255;
      }
    }
    finally
    {
      // cleanup if anything
      OPatchSessionHelper.cleanupPatchUnzipArea();
      // Close the logfile, if open
      OLogger.closeLogFile();
    }

    // If the exitCode is set to OK then get the actual exit code
    // else must be an exception so keep it.
    if( exitCode == OK )
    {
      // The normal path also takes its exit code from OPatchEnv, so a code set inside the session
      // is what the process returns.
      exitCode  = OPatchEnv.getOpatchExitCode();
    }
    System.exit(exitCode);
  }
}
