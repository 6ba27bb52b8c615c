/*
 * Shows a title card, black text on white, and switches to the main menu when a 3000 ms timer
 * fires or a key is pressed, whichever comes first. Both paths go through leave, whose done flag
 * lets only the first call cancel the timer and change screens.
 */
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The studio intro, drawn as text on white. After about 3 s, or at the first key, it shows the
 * main menu, once.
 */
public class IntroCanvas extends Canvas {
    private CrazyJumpa midlet;
    private Timer timer = new Timer();
    private boolean done = false;

    public IntroCanvas(CrazyJumpa midlet) {
        this.midlet = midlet;
        timer.schedule(new TimerTask() {
            public void run() {
                leave();
            }
        }, 3000);
    }

    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.drawString("Sample Studio", getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("presents", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public void keyPressed(int keyCode) {
        leave();
    }

    /**
     * Synchronized because the timer thread and the event thread can both reach it at once.
     */
    private synchronized void leave() {
        if (done) {
            return;
        }
        done = true;
        timer.cancel();
        midlet.showMainMenu();
    }
}
