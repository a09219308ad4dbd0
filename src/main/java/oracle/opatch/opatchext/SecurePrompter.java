package oracle.opatch.opatchext;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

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
                String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
                answer = line == null ? new char[0] : line.toCharArray();
            } catch (IOException e) {
                throw new RuntimeException("Cannot read the answer: " + e.getMessage());
            }
        }
        if (answer.length == 0 && defaultVal != null) {
            return defaultVal.toCharArray();
        }
        return answer;
    }
}
