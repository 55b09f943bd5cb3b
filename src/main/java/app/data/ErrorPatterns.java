package app.data;

/** Pre-compiled regex patterns for error parsing. */
public abstract class ErrorPatterns {

    /**
     * Group 2 holds the quoted value after a "message" or "error" key.
     */
    public static final G3.g_2 ERROR_MESSAGE_PATTERN = new G3.g_2("\"(message|error)\"\\s*:\\s*\"([^\"]+)\"");
}
