/**
 * Runs the instruction sequence on its own thread. All state is static, so only one sequence can
 * be in progress at a time.
 */
public class FrameAnimator implements Runnable {
    // The baseline single-instance
    public static FrameAnimator instance = new FrameAnimator();

    public static GameCanvas canvas;

    public static volatile boolean cancelled;

    /**
     * Icon index for each step, with -1 meaning no icon. Step i shows instructionLines[i+1], so
     * instructionLines needs at least 12 entries.
     */
    public static int[] stepIcons = {0, 1, 2, 3, 4, 5, 6, 7, -1, 7, 8};

    // Indicates that help animation is running
    public static boolean running = false;

    public static void start(GameCanvas callback) {
        canvas = callback;
        cancelled = false;
        new Thread(instance).start();
    }

    // Cancel the FrameAnimator if it is being shown
    public static void cancel() {
        cancelled = true;
    }

    public void run() {
        running = true;
        // Show the first screen, then all other ones.
        // Wait for the next screen before showing the
        // next, and "cancel" if the cancelled flag
        // is set.
        int i;
        canvas.drawMessage(canvas.midlet.instructionLines[0], -1);
        waitForFrame();

        for ( i = 0; i < FrameAnimator.stepIcons.length; i++) {
            if (!cancelled) {
                canvas.drawMessage(canvas.midlet.instructionLines[i+1], FrameAnimator.stepIcons[i]);
                waitForFrame();
            }
        }
        running = false;
        // The help screen has concluded, or been coerced to... so close it.
        if (!cancelled) {
            canvas.returnToMenu();
        }
    }

    public boolean waitForFrame() {
        try {
            // Polls until key 5 sets selectPressed, or until cancelled, so that a cancelled
            // sequence ends and leaves the next one alone. Clearing the flag makes each press
            // advance exactly one step.
            while (!canvas.selectPressed && !cancelled) {

                Thread.sleep(0);
            }
            canvas.selectPressed = false;
        } catch (InterruptedException e) {
            // If we've been interrupted, return normally (nothing thrown)
        }
        // Returns true when the animation was cancelled.
        if (cancelled == true) {
            return true;
        }
        return false;
    }
}
