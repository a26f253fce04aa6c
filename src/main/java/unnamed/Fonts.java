package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    /**
     * Face 0, style 0, size 8 are the system face, plain style and medium size.
     */
    public static final Font defaultFont = Font.getFont(0, 0, 8);
}
