package oracle.opatch.opatchext;

/**
 * Reads a value from the user on the console, hiding it when it is secret.
 */
public class SecurePrompter
{
    /**
     * Prompts with desc and returns the answer (defaultVal when the answer is empty).
     */
    public static char[] readResponse(String desc, String defaultVal, boolean visible)
    {
        throw new UnsupportedOperationException("TODO");
    }
}
