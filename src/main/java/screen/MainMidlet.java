/*
 * Shows the racing canvas when the platform starts or resumes the MIDlet, and flags it paused with
 * its pause menu up when the platform pauses it.
 */
package screen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RacingCanvas;

public class MainMidlet extends MIDlet {
    private RacingCanvas canvas = new RacingCanvas(this);

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        RacingCanvas.showPauseMenu();
        this.canvas.paused = true;
    }

    public void startApp() {
        this.canvas.paused = false;
        Display.getDisplay(this).setCurrent(this.canvas);
    }
}
