import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 *	   Help screen that shows the instructions step by step
 */

public class GameCanvas extends Canvas {
    /**
     * The step-by-step instruction screen. It draws into the shared game.backBuffer and paints
     * that buffer centered at the top.
     */
    public CrazyJumpa midlet;
    public int width; // Screen's width
    public int height; // Screen's height
    // Screen can be reused for example help display
    public Image buffer = null;
    public volatile boolean selectPressed = false;

    // text display
    public int lineSpacing = 10; // Vertical line spacing

    public static int textAnchor = Graphics.TOP | Graphics.HCENTER;

    public GameCanvas(CrazyJumpa midlet) {
        // Initialize screen's backbuffer
        midlet.game.backBuffer = Image.createImage(96,64);
        this.midlet = midlet;
        width = getWidth();
        height = getHeight();
        // Start automatic help display, once the size is known
        FrameAnimator.start(this);
    }

    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.drawImage(midlet.game.backBuffer, width / 2, 0, textAnchor);
}

    /**
     * Clears the buffer, draws tile icon `icon` when it is 0 or more (-1 means none), and wraps
     * the text at spaces into at most three lines. Text that is still too wide after two wraps is
     * drawn as it is.
     */
    public void drawMessage(String str, int icon) {
        Graphics g = midlet.game.backBuffer.getGraphics();
        // Lay out within the buffer, which is narrower than a screen wider than 96 pixels.
        int width = midlet.game.backBuffer.getWidth();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.setColor(0, 0, 0);
        int y = 20;
        if (icon > -1) {
            g.drawImage(midlet.game.tileImages[icon], width / 2, 18, textAnchor);
            y += 15;
        }
        if (g.getFont().stringWidth(str) > width) {
            // There is need to split first line into two on new row.
            int wrapLocation = findWrapIndex(g, str, width);
            g.drawString(str.substring(0, wrapLocation), width / 2, y - 5, textAnchor);
            // Skip the space at the wrap point.
            str = str.substring(wrapLocation+1, str.length());
            if (g.getFont().stringWidth(str) > width) {
                y += 13;
                wrapLocation = findWrapIndex(g, str, width);
                g.drawString(str.substring(0, wrapLocation), width / 2, y - 5, textAnchor);
                str = str.substring(wrapLocation+1, str.length());
            }
            y += 8;
        }
        g.drawString(str, width / 2, y, textAnchor);
        repaint();
        serviceRepaints();
    }

    /**
     * Returns the index of the last space whose prefix is narrower than width. For "aa bb cc", if
     * "aa bb" fits but "aa bb cc" does not, it returns 5. A first word that is too wide on its own
     * still gets its own line: its space is returned. str must contain at least one space.
     */
    public int findWrapIndex(Graphics g, String str, int width) {
        int i = 0;
        int wrapLocation = 0;
        wrapLocation = str.indexOf(" ");
        i = wrapLocation;
        String substring = str.substring(0, wrapLocation);
        while (g.getFont().stringWidth(substring) < width) {
            i = wrapLocation;
            wrapLocation = str.indexOf(" ", i+1);
            if (wrapLocation == -1) {
                break;
            }
            substring = str.substring(0, wrapLocation);
        }
        return i;
    }

    // Exit the screen.
    public void returnToMenu() {
        // Make sure FrameAnimator is ended...
        FrameAnimator.cancel();
        System.gc();
        midlet.showMainMenu();
    }

    public void keyPressed(int keyCode) {
        if(keyCode == Canvas.KEY_NUM5)
            {
            selectPressed = true;
            }
        else
            if (keyCode == -12){ //soft key 2
            returnToMenu();
            }
    }
}
