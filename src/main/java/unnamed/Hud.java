package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The soft-key labels on the bottom row: RacingCanvas.statusText over the left soft key (side 1)
 * and RacingCanvas.statusHint over the right one (side 2).
 */
public final class Hud {
    public static void drawOverlay(Graphics g, int side) {
        // The clip is reset to the whole 176x208 screen first, because drawing done earlier may
        // have left a smaller one.
        g.setClip(0, 0, 176, 208);
        // Side 1 is anchored at the bottom-left corner and any other side at the bottom-right.
        TextRenderer.drawOutlinedText(g, 0, 0xFFFFFF, label(side), side == 1 ? 0 : 176, 208, labelAnchor(side));
    }

    public static void drawHints(Graphics g, int side) {
        drawOverlay(g, side);
    }

    /**
     * The race's form: its one label, statusHint, in the HUD's colour on the black bar, on the side
     * away from the speed arc.
     */
    public static void drawSpeedGauge(Graphics g, int side) {
        g.setColor(16756265);
        // This is drawn in the current font, with the same corner anchor as the soft-key labels.
        g.drawString(RacingCanvas.statusHint, side == 1 ? 0 : 176, 208, labelAnchor(side));
    }

    private static String label(int side) {
        return side == 1 ? RacingCanvas.statusText : RacingCanvas.statusHint;
    }

    private static int labelAnchor(int side) {
        // Every label hangs from the screen's bottom edge.
        return Graphics.BOTTOM | (side == 1 ? Graphics.LEFT : Graphics.RIGHT);
    }
}
