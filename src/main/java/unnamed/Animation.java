package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of square frames side by side in one image, each as wide as the image is tall, shown in
 * turn for TICKS_PER_FRAME ticks of the 100 ms game loop.
 */
public final class Animation {
    private static final int TICKS_PER_FRAME = 10;
    private Image image;
    private int frameSize;
    private int frameCount;
    private int ticks;
    public int currentFrame;

    public Animation(String name, byte colorTable) {
        this.image = ImageLoader.load(name, colorTable);
        this.frameSize = this.image.getHeight();
        // The frame count is the width divided by the height, rounded down. For example, a 160x32
        // strip holds 5 frames, and any part-frame at the right is never shown.
        this.frameCount = this.image.getWidth() / this.frameSize;
    }

    /**
     * Moves on one tick; true once the last frame has had its full time.
     */
    public final boolean advance() {
        ++this.ticks;
        // With 5 frames, tick 50 returns true and currentFrame stays 4. A caller that keeps
        // calling gets true every tick after that.
        if (this.ticks >= this.frameCount * TICKS_PER_FRAME) {
            return true;
        }
        // At 10 ticks a frame, tick 25 shows frame 2.
        this.currentFrame = this.ticks / TICKS_PER_FRAME;
        return false;
    }

    /**
     * Draws the frame centred on x, y.
     */
    public final void drawParts(Graphics g, int x, int y, int frame) {
        // Frame n starts n * frameSize pixels into the strip and is drawn with its centre on x, y.
        TiledLandscape.drawClipped(x - this.frameSize / 2, y - this.frameSize / 2, this.frameSize, this.frameSize, frame * this.frameSize, 0, this.image, g, 0);
    }
}
