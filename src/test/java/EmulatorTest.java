import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, in-process, with the phone's device description, and
 * drives it through the current screen, commandAction and keyPressed as a player would.
 */
public abstract class EmulatorTest {
    protected CrazyJumpa midlet;
    protected DisplayAccess display;

    /**
     * "memory" gives an empty record store on every start; "file" keeps it across starts (under
     * user.home, which the build points into target/).
     */
    protected void start(String rms) {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--logCallLocation",
            "false", "--device", "crazyjumpa/device.xml", "CrazyJumpa", "--propertiesjad",
            "src/main/manifest/MANIFEST.MF"});
        midlet = (CrazyJumpa) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    // Starts and skips the intro with a key, as far as the main menu.
    protected List startToMenu(String rms) {
        start(rms);
        until(() -> current() instanceof IntroCanvas);
        key(Canvas.KEY_NUM5);
        until(() -> current() instanceof List);
        return (List) current();
    }

    protected static void deleteStores() {
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        f.delete();
    }

    // The current screen, once every queued screen change and event has been handled.
    protected Displayable current() {
        onEventThread(() -> { });
        return display.getCurrent();
    }

    // A key, queued to the event thread as the emulator's window does it, and handled.
    protected void key(int code) {
        display.keyPressed(code);
        current();
    }

    // One of the MIDlet's own commands, by its field name.
    protected Command commandNamed(String field) {
        try {
            java.lang.reflect.Field f = CrazyJumpa.class.getDeclaredField(field);
            f.setAccessible(true);
            return (Command) f.get(midlet);
        }
        catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void command(String field, Displayable d) {
        Command c = commandNamed(field);
        onEventThread(() -> display.commandAction(c, d));
    }

    protected void select(List list, int index) {
        onEventThread(() -> {
            list.setSelectedIndex(index, true);
            display.commandAction(List.SELECT_COMMAND, list);
        });
    }

    // Runs r on the event thread and waits for it; a hang there fails the test.
    protected void onEventThread(Runnable r) {
        boolean[] done = {false};
        display.getDisplay().callSerially(() -> {
            r.run();
            done[0] = true;
        });
        until(() -> done[0], 10000);
    }

    protected static void until(BooleanSupplier condition) {
        until(condition, 10000);
    }

    protected static void until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            GameLoop.sleep(10);
        }
    }

    // Ends the game's threads, so that none reaches into the next test.
    @After
    public void settle() {
        until(() -> {
            SplashRunner.cancel();
            FrameAnimator.cancel();
            GameLoop.finishRequested = true;
            GameLoop.stopRequested = true;
            return Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(e -> e.getClassName().matches(
                    "SplashRunner|GameLoop|FrameAnimator|JumpCanvas\\$1")));
        }, 30000);
    }
}
