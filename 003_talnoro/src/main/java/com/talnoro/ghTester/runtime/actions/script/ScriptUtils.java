package com.talnoro.ghTester.runtime.actions.script;

public class ScriptUtils {
    public static String escapeTagNames(final String script) {
        return escapeTagNames(script, 0);
    }

    /**
     * Escapes each name between tags[" and the next "] and continues after that "]". An
     * unterminated name returns the script as it stands. For example tags["a"b"] becomes
     * tags["a\"b"].
     */
    private static String escapeTagNames(final String script, final int offset) {
        String prefix = "tags[\"", suffix = "\"]";
        int prefixStart = script.indexOf(prefix, offset);

        if (prefixStart == -1) {
            return script;
        } else {
            int nameStart = prefixStart + prefix.length();
            int nameEnd = script.indexOf(suffix, nameStart);

            if (nameEnd == -1) {
                return script;
            }

            String tagName = script.substring(nameStart, nameEnd);
            String escapedName = escapeTagName(tagName);
            return escapeTagNames(script.substring(0, nameStart) + escapedName + script.substring(nameEnd),
                    nameStart + escapedName.length() + suffix.length());
        }
    }

    /**
     * Escape any backslashes or double quotes because they may be part of the tag
     * name
     *
     * @param tagName
     *            the base tag name
     * @return the escaped tag name
     */
    public static String escapeTagName(final String tagName) {
        final char[] chars = new char[tagName.length()];
        tagName.getChars(0, tagName.length(), chars, 0);

        final StringBuilder sb = new StringBuilder();
        for (final char c : chars) {
            // Backslash goes first, so a\b becomes a\\b and a"b becomes a\"b.
            if (c == '\"' || c == '\\') {
                // we need to escape the character with a backslash
                sb.append("\\");
            }
            sb.append(c);
        }

        return sb.toString();
    }

}
