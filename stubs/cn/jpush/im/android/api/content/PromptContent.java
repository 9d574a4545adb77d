package cn.jpush.im.android.api.content;

/** Stand-in for part of the IM SDK (not served), in memory: a prompt message's text. */
public class PromptContent {

    public enum PromptType {
        app_rprbs
    }

    private final String promptText;

    public PromptContent(String promptText, PromptType promptType) {
        this.promptText = promptText;
    }

    public String getPromptText() {
        return promptText;
    }
}
