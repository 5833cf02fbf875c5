package dev.elementa.security;

import dev.elementa.config.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter for processing blacklisted words within messages.
 *
 * <p>All patterns are pre-compiled at construction time and reused across calls.</p>
 *
 * <p><b>Thread Safety:</b> This object is immutable and thread-safe after construction.</p>
 */
public final class BlacklistFilter {

    private final boolean enabled;
    private final boolean logViolations;
    private final List<Pattern> compiledPatterns;

    /**
     * Creates a new {@code BlacklistFilter} from the given configuration.
     * All patterns are compiled eagerly; invalid ones are skipped.
     *
     * @param config the configuration manager
     */
    public BlacklistFilter(ConfigManager config) {
        this.enabled = config.isBlacklistEnabled();
        this.logViolations = config.isBlacklistLogViolations();

        // When disabled, no patterns are read or compiled and the counts and checks see an empty
        // list.
        if (!enabled) {
            this.compiledPatterns = Collections.emptyList();
            return;
        }

        List<String> rawPatterns = config.getBlacklistPatterns();
        List<Pattern> compiled = new ArrayList<>(rawPatterns.size());

        for (String raw : rawPatterns) {
            // A pattern that fails to compile is reported and left out, so one bad entry does not
            // stop the others from loading.
            try {
                // CASE_INSENSITIVE + UNICODE_CASE
                compiled.add(Pattern.compile(raw, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
            } catch (Exception ex) {
                // Skip malformed patterns
                System.err.println("[Elementa] Invalid blacklist pattern skipped: " + raw + " — " + ex.getMessage());
            }
        }

        // The list is wrapped read-only so it cannot change after construction, which lets
        // concurrent callers share it.
        this.compiledPatterns = Collections.unmodifiableList(compiled);
    }

    /**
     * Checks whether the given text contains any blacklisted pattern.
     *
     * <p>Returns {@link Optional#empty()} immediately when the filter is disabled
     * or the text is null/empty, making the hot path allocation-free in the common case.</p>
     *
     * @param message the plain text string to check (raw input before any formatting)
     * @return an {@link Optional} containing the raw pattern string that matched, or empty if clean
     */
    public Optional<String> check(String message) {
        if (!enabled || message == null || message.isEmpty()) {
            return Optional.empty();
        }

        // Patterns are tried in configured order and the first match wins, so the returned string
        // is the earliest matching entry, not every one.
        for (Pattern pattern : compiledPatterns) {
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                return Optional.of(pattern.pattern());
            }
        }

        return Optional.empty();
    }

    /**
     * Replaces every blacklisted match with asterisks of the same length.
     *
     * @param message the message to censor
     * @return the censored message, or the input unchanged when disabled, null or empty
     */
    public String censor(String message) {
        if (!enabled || message == null || message.isEmpty()) {
            return message;
        }

        String result = message;
        // Each pattern runs on the output of the previous one, so later patterns see asterisks
        // where earlier matches were replaced.
        for (Pattern pattern : compiledPatterns) {
            Matcher matcher = pattern.matcher(result);
            if (matcher.find()) {
                // Each match becomes asterisks of equal length, so "abc" becomes "***" and the
                // message length stays the same.
                result = matcher.replaceAll(matchResult -> "*".repeat(matchResult.group().length()));
            }
        }

        return result;
    }

    /**
     * Returns true if violations should be logged to console.
     *
     * @return whether to log violation attempts
     */
    public boolean isLogViolations() {
        return logViolations;
    }

    /**
     * Returns the number of compiled patterns loaded from config.
     *
     * @return pattern count
     */
    public int getPatternCount() {
        return compiledPatterns.size();
    }
}
