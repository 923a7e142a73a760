/*
 * Title-cases each word and joins the words with single spaces, leaving a trailing space.
 */
package utils;

public class WordCapitalizer {
    public static String capitalizeWords(final String string, final String delimiter) {
        final StringBuilder stringBuilder = new StringBuilder();
        // The delimiter is used as a regex with "+" appended, so a run of delimiters counts as a
        // single split.
        for (String part : string.split(delimiter.concat("+"))) {
            stringBuilder.append(part.substring(0, 1).toUpperCase());
            stringBuilder.append(part.substring(1).toLowerCase());
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }
}
