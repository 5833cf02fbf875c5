package dev.elementa.security;

import dev.elementa.config.ConfigManager;

/**
 * Filter that handles messages with excessive capital letters.
 */
public final class AntiCapsFilter {

    /**
     * Result of a caps check operation.
     *
     * @param blocked true if the message must be blocked
     * @param message the processed message (normalized if needed)
     * @param normalized true if the message was modified
     */
    public record Result(boolean blocked, String message, boolean normalized) {}

    private final boolean enabled;
    private final int threshold;
    private final int minLength;
    private final String action;

    /**
     * Creates a new filter from configuration.
     *
     * @param config the configuration manager
     */
    public AntiCapsFilter(ConfigManager config) {
        this.enabled = config.isAntiCapsEnabled();
        this.threshold = config.getAntiCapsThreshold();
        this.minLength = config.getAntiCapsMinLength();
        this.action = config.getAntiCapsAction();
    }

    /**
     * Checks and processes a message according to the filter configuration.
     *
     * @param rawMessage the original message
     * @return the result including normalized message if applicable
     */
    public Result process(String rawMessage) {
        // Messages shorter than the minimum length, null messages and a disabled filter pass
        // through unchanged.
        if (!enabled || rawMessage == null || rawMessage.length() < minLength) {
            return new Result(false, rawMessage, false);
        }

        int upperCount = 0;
        int letterCount = 0;

        for (int i = 0; i < rawMessage.length(); i++) {
            char c = rawMessage.charAt(i);
            if (Character.isLetter(c)) {
                letterCount++;
                if (Character.isUpperCase(c)) {
                    upperCount++;
                }
            }
        }

        // Text with no letters, such as digits or punctuation only, is never treated as caps and
        // avoids division by zero.
        if (letterCount == 0) {
            return new Result(false, rawMessage, false);
        }

        // Integer percentage rounds down, so 2 capitals out of 3 letters gives 66, and the message
        // is flagged when this reaches the threshold.
        int percentage = (upperCount * 100) / letterCount;
        if (percentage < threshold) {
            return new Result(false, rawMessage, false);
        }

        // Any action other than CANCEL lowercases the message; only CANCEL blocks it and leaves
        // the text as is.
        return switch (action) {
            case "CANCEL" -> new Result(true, rawMessage, false);
            case "NORMALIZE" -> new Result(false, rawMessage.toLowerCase(), true);
            default -> new Result(false, rawMessage.toLowerCase(), true);
        };
    }
}
