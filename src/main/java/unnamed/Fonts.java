/*
 * Shared plain medium-size system font, set before text is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
