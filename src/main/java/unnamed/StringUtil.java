/*
 * Small string helpers: comma splitting with trimming, repeated replacement, and integer parsing
 * with a fallback.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil {
    // Splits on commas; the separator argument is not used.
    public static String[] split(String text, char separator) {
        if (text == null) {
            return null;
        } else {
            int start = 0;
            Vector parts = new Vector();
            int index;
            // Without a comma the text comes back untrimmed as a single element.
            if ((index = text.indexOf(',')) < 0) {
                return new String[]{text};
            } else {
                while(index >= 0) {
                    String part;
                    // Pieces are trimmed and empty ones dropped: "a, ,b," gives {"a", "b"}, and
                    // ",," gives null rather than an empty array.
                    if ((part = text.substring(start, index).trim()).length() > 0) {
                        parts.addElement(part);
                    }

                    start = index + 1;
                    index = text.indexOf(',', start);
                }

                if (start <= text.length() - 1) {
                    String last;
                    if ((last = text.substring(start).trim()).length() > 0) {
                        parts.addElement(last);
                    }
                }

                String[] result = null;
                if (parts.size() > 0) {
                    result = new String[parts.size()];
                    parts.copyInto(result);
                }

                return result;
            }
        }
    }

    public static String replaceAll(String text, String target, String replacement) {
        int index;
        // Each pass searches again from the start of the new text. So "a-b-c" with "-" replaced by
        // "+" takes two passes to give "a+b+c".
        for(index = text.indexOf(target); index >= 0; index = text.indexOf(target)) {
            text = (new StringBuffer()).append(text.substring(0, index)).append(replacement).append(text.substring(index + target.length(), text.length())).toString();
        }

        return text;
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            int index;
            // An x after the first character marks hex, so "0x1F" parses "1F" to 31. An x at index
            // 0, bad digits or null text yield defaultValue.
            return (index = text.toLowerCase().indexOf('x')) > 0 ? Integer.parseInt(text.substring(index + 1), 16) : Integer.parseInt(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
