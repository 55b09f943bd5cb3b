package app.data;

/** Pre-compiled regex patterns for error parsing. */
public abstract class ErrorPatterns {

    /**
     * Group 2 holds the quoted value after a "message" or "error" key.
     */
    public static final kotlin.text.Regex ERROR_MESSAGE_PATTERN = new kotlin.text.Regex("\"(message|error)\"\\s*:\\s*\"([^\"]+)\"");
}
