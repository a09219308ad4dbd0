/*
 * Holds one interview context variable: its name, description and value, plus flags for
 * environment, prompt, required and visible; only the value has a setter.
 */
package oracle.opatch;

/**
 * A context variable a patch asks for before it runs (from the environment or a prompt).
 */
public class InterviewContextVar {

    private String contextVarName;
    private String contextVarDesc;
    /**
     * The getter and setter hand over this array reference itself, so changes made to the caller's
     * array show through here.
     */
    private char[] contextVarValue;
    private boolean env;
    private boolean prompt;
    private boolean required;
    private boolean visible;

    public String getContextVarName() {
        return contextVarName;
    }

    public String getContextVarDesc() {
        return contextVarDesc;
    }

    public char[] getContextVarValue() {
        return contextVarValue;
    }

    public void setContextVarValue(char[] value) {
        this.contextVarValue = value;
    }

    public boolean isEnv() {
        return env;
    }

    public boolean isPrompt() {
        return prompt;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isVisible() {
        return visible;
    }
}
