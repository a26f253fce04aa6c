package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text and soft-key marks drawn with the Graphics' current font and colour. A side of 1 is the left
 * soft key, 2 the right one, on the bottom row of the 176x208 screen.
 */
public final class TextRenderer {
    /**
     * Breaks the text wherever the next character would pass the width, so text without spaces,
     * such as Chinese, wraps too. Lines that would fall below the box are not drawn.
     */
    public static void drawWrappedText(Graphics g, int x, int y, int width, int height, String text, boolean centred) {
        Font font = g.getFont();
        int bottom = y + height;
        int start = 0;
        while (start < text.length() && y + font.getHeight() <= bottom) {
            // Starting one character in means each line takes at least one character, even one
            // wider than the box, so the loop always advances.
            int end = start + 1;
            // Grows the line while text from start through end still fits the width.
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= width) {
                ++end;
            }
            String line = text.substring(start, end);
            if (centred) {
                g.drawString(line, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
            }
            y += font.getHeight();
            start = end;
        }
    }

    /**
     * Draws the text four times one pixel off in the outline colour, then once on top in the fill
     * colour.
     */
    public static void drawOutlinedText(Graphics g, int outlineColor, int fillColor, String text, int x, int y, int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        // The Graphics is left in the fill colour.
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    public static void drawCheckmark(Graphics g, int side) {
        int x = markX(side);
        // Each stroke is drawn twice, one pixel apart, so the lines are two pixels thick.
        for (int i = 0; i < 2; ++i) {
            g.drawLine(x, 197 + i, x + 4, 202 + i);
            g.drawLine(x + 4, 202 + i, x + 12, 192 + i);
        }
    }

    public static void drawCross(Graphics g, int side) {
        int x = markX(side);
        for (int i = 0; i < 2; ++i) {
            g.drawLine(x + i, 192, x + 10 + i, 202);
            g.drawLine(x + 10 + i, 192, x + i, 202);
        }
    }

    /**
     * Any side other than 1 falls to the right mark; at 160 the 12-pixel checkmark ends at 172,
     * inside the 176-pixel screen.
     */
    private static int markX(int side) {
        return side == 1 ? 4 : 160;
    }
}
