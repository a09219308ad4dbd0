package oracle.opatch.opatchext;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;

/**
 * Reads a value from the user on the console, hiding what is typed when it is secret.
 */
public class SecurePrompter
{
    /**
     * Prompts with desc (and the default, if any) and returns the answer; an empty answer gives
     * defaultVal (an empty value when there is none). Not visible: the answer is not echoed.
     */
    public static char[] readResponse(String desc, String defaultVal, boolean visible)
    {
        StringBuffer prompt = new StringBuffer(desc);
        if (defaultVal != null && visible) {
            prompt.append(" [").append(defaultVal).append("]");
        }
        prompt.append(": ");
        char[] answer;
        Console console = System.console();
        if (console != null) {
            if (visible) {
                String line = console.readLine("%s", new Object[] { prompt.toString() });
                answer = line == null ? new char[0] : line.toCharArray();
            } else {
                answer = console.readPassword("%s", new Object[] { prompt.toString() });
                answer = answer == null ? new char[0] : answer;
            }
        } else {
            System.out.print(prompt.toString());
            System.out.flush();
            try {
                answer = readLine().toCharArray();
            } catch (IOException e) {
                throw new RuntimeException("Cannot read the answer: " + e.getMessage());
            }
        }
        if (answer.length == 0 && defaultVal != null) {
            return defaultVal.toCharArray();
        }
        return answer;
    }

    /**
     * Reads one line of standard input byte by byte, so that no later line is taken into a
     * buffer that other readers of System.in would not see ("" at the end of the input).
     */
    private static String readLine()
        throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = System.in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString();
    }
}
