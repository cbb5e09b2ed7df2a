/*
 * Wraps java.util.regex to search one input repeatedly and build replaced strings. matches binds
 * the input and runs the first search, and find advances, recording where the current match starts
 * and ends and where the previous one ended; getPrefix and getSuffix slice the input from these.
 * matches must run before find, group, reset or any replace method, since the matcher is null
 * until then.
 */
package MiteRex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatcher {
    public static final int FLAG_NONE = 0;
    public static final int FLAG_DOTALL = 1;
    public static final int FLAG_MULTILINE = 2;
    public static final int FLAG_IGNORE_CASE = 4;
    public boolean matched;
    private int patternFlags;
    private Pattern pattern;
    private Matcher matcher;
    private int matchStart;
    private int searchPos;
    private int prevEnd;
    private String input;

    public RegexMatcher(String expr, int flags) {
        this.patternFlags = 0;
        this.pattern = null;
        this.matcher = null;
        this.matchStart = 0;
        this.searchPos = 0;
        this.prevEnd = 0;
        this.matched = false;
        this.input = "";
        this.patternFlags = 0;
        // FLAG_DOTALL, FLAG_MULTILINE and FLAG_IGNORE_CASE map to Pattern.DOTALL (32), MULTILINE
        // (8) and CASE_INSENSITIVE (2).
        if ((flags & 1) == 1) {
            this.patternFlags |= 32;
        }
        if ((flags & 2) == 2) {
            this.patternFlags |= 8;
        }
        if ((flags & 4) == 4) {
            this.patternFlags |= 2;
        }
        this.pattern = Pattern.compile(expr, this.patternFlags);
    }

    /**
     * Returns true if the pattern occurs anywhere in aInput, not only when it covers the whole
     * string.
     */
    public boolean matches(String aInput) {
        this.input = aInput;
        this.matcher = this.pattern.matcher(aInput);
        reset();
        return this.matched;
    }

    public boolean find() {
        boolean found = false;
        if (this.matcher.find()) {
            found = true;
            this.prevEnd = this.searchPos;
            this.matchStart = this.matcher.start();
            this.searchPos = this.matcher.end();
        }
        return found;
    }

    public String group(int nGroup) {
        return this.matcher.group(nGroup);
    }

    public void reset() {
        this.matcher.reset();
        this.matchStart = 0;
        this.searchPos = 0;
        this.prevEnd = 0;
        // matched is set only here, so later find calls leave it at the result of the first
        // search.
        this.matched = find();
    }

    public String getPrefix() {
        return this.input.substring(this.prevEnd, this.matchStart);
    }

    public void appendReplacement(StringBuffer buf, String replacement) {
        this.matcher.appendReplacement(buf, replacement);
    }

    /**
     * Replaces the current match. With input a1b2, pattern \d and replacement #, calling this
     * after matches gives a#b2; with no match it returns the whole input.
     */
    public String replaceFirst(String replacement) {
        StringBuffer result = new StringBuffer();
        if (this.matched) {
            appendReplacement(result, replacement);
        }
        result.append(getSuffix());
        return result.toString();
    }

    public String getSuffix() {
        return this.input.substring(this.searchPos);
    }

    /**
     * Example: a1b2 with \d and # gives a#b#, and the suffix starts at the end of the last
     * successful match, since a failed find leaves searchPos alone.
     */
    public void appendReplacements(StringBuffer buf, String replacement) {
        reset();
        if (this.matched) {
            do {
                appendReplacement(buf, replacement);
            } while (find());
        }
        buf.append(getSuffix());
    }

    public String replaceAll(String replacement) {
        StringBuffer result = new StringBuffer();
        appendReplacements(result, replacement);
        return result.toString();
    }

    public static String replaceRegex(String aInput, String regex, String replacement) {
        RegexMatcher matcher = new RegexMatcher(regex, 0);
        matcher.matches(aInput);
        return matcher.replaceAll(replacement);
    }
}
