/*
 * Each test starts the MIDlet in the emulator, mostly as far as the main menu, and checks one job
 * by what the screens show. The jobs are the intro, the play and instruction screens, the
 * high-score table and its name entry, the options, help, about, exit and the choice of text file
 * by locale. Tests that need stored data to survive a restart delete the stores first and start
 * with "file"; the rest use an empty "memory" store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DeviceControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menus and the screens behind them: every job but the play itself. */
public class MenuTest extends EmulatorTest {

    private static String text(Form form, int index) {
        return ((StringItem) form.get(index)).getText();
    }

    @Test
    public void startShowsTheIntroThenTheMainMenu() {
        start("memory");
        assertTrue(current() instanceof IntroCanvas);
        // The intro's timer switches after 3 s, so 6 s is enough without a key.
        until(() -> current() instanceof List, 6000);
        List menu = (List) current();
        String[] items = {"Play", "Instructions", "High scores", "Options", "Help", "About"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
            assertNotNull(menu.getImage(i));
        }
    }

    @Test
    public void playMenuOffersOneOrTwoPlayersAndBackReturns() {
        List menu = startToMenu("memory");
        select(menu, 0);
        List play = (List) current();
        // The leading spaces are part of the item strings.
        assertEquals("      1 Player", play.getString(0));
        assertEquals("      2 Players", play.getString(1));
        command("backCommand", play);
        assertSame(menu, current());
    }

    // Leaving early with soft key 2 must not leave a sequence behind that takes the next presses.
    @Test
    public void instructionsStepWithKey5AndSoftKey2LeavesEarly() {
        select(startToMenu("memory"), 1);
        step((GameCanvas) current(), 2);
        key(-12);
        assertTrue(current() instanceof List);
        select((List) current(), 1);
        GameCanvas instructions = (GameCanvas) current();
        // After the early exit a fresh sequence starts: 11 presses keep the instructions showing,
        // and the 12th returns to a list.
        step(instructions, 11);
        GameLoop.sleep(200);
        assertSame(instructions, current());
        step(instructions, 1);
        until(() -> current() instanceof List);
    }

    private void step(GameCanvas canvas, int presses) {
        for (int i = 0; i < presses; i++) {
            key(Canvas.KEY_NUM5);
            // Waits until the canvas has taken the press, so that two presses are never merged
            // into one.
            until(() -> !canvas.selectPressed);
        }
    }

    @Test
    public void highScoresShowNoScoresThenRankedLinesThatSurviveARestart() {
        // addScore writes the record at once, so the restart reads both entries back, ranked Bob
        // 50 over Ann 30.
        deleteStores();
        select(startToMenu("file"), 2);
        Form scores = (Form) current();
        assertEquals(1, scores.size());
        assertEquals("No scores yet", text(scores, 0));
        midlet.highScores.addScore("Ann", (short) 30);
        midlet.highScores.addScore("Bob", (short) 50);
        select(startToMenu("file"), 2);
        scores = (Form) current();
        assertEquals("1. Bob 50\n", text(scores, 0));
        assertEquals("2. Ann 30\n", text(scores, 1));
    }

    @Test
    public void nameEntryRecordsOnOkAndBackLeavesWithoutRecording() {
        startToMenu("memory");
        // startEntry changes the screen, so it runs on the event thread like a command.
        onEventThread(() -> midlet.startEntry(42));
        Form entry = (Form) current();
        assertEquals("New high score! Player 1", entry.getTitle());
        ((TextField) entry.get(0)).setString("Ann");
        command("okCommand", entry);
        assertEquals("1. Ann 42\n", text((Form) current(), 0));

        onEventThread(() -> midlet.startEntry(60));
        command("backCommand", current());
        assertTrue(current() instanceof List);
        // Back leaves before recording, so only Ann's entry exists.
        assertNull(midlet.highScores.entries[1]);
    }

    @Test
    public void anEmptyNameIsKeptAsASpace() {
        startToMenu("memory");
        onEventThread(() -> midlet.startEntry(7));
        command("okCommand", current());
        // The name is stored as one space, which shows as three spaces between the rank and the
        // score.
        assertEquals(" ", midlet.highScores.entries[0].name);
        assertEquals("1.   7\n", text((Form) current(), 0));
    }

    @Test
    public void doubleEntryAsksOnlyThePlayerWhoQualifies() {
        startToMenu("memory");
        // Scores 50 to 90 fill all five slots. Then 10 does not beat the lowest and only player 2
        // is asked; 100 goes first, 50 drops, and 60 is last.
        for (int score = 50; score <= 90; score += 10) {
            midlet.highScores.addScore("X", (short) score);
        }
        onEventThread(() -> midlet.startDoubleEntry(10, 100));
        Form entry = (Form) current();
        assertEquals("New high score! Player 2", entry.getTitle());
        ((TextField) entry.get(0)).setString("Bo");
        command("okCommand", entry);
        assertEquals("1. Bo 100\n", text((Form) current(), 0));
        assertEquals(60, midlet.highScores.entries[4].score);
    }

    @Test
    public void aFullTableKeepsTheBestInRankOrder() {
        startToMenu("memory");
        HighScores table = midlet.highScores;
        int[] scores = {30, 10, 50, 20, 40};
        for (int i = 0; i < scores.length; i++) {
            // The table starts empty, so each score qualifies while a slot is free.
            assertTrue(table.isHighScore((short) scores[i]));
            table.addScore("P" + scores[i], (short) scores[i]);
        }
        // A full table needs a score strictly above its lowest, which is 10 here.
        assertFalse(table.isHighScore((short) 10));
        // 35 ranks below 40 and above 30, and P10 drops off the end.
        table.addScore("New", (short) 35);
        String[] names = {"P50", "P40", "New", "P30", "P20"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], table.entries[i].name);
        }
        // A score that does not qualify goes back to the main menu.
        onEventThread(() -> midlet.startEntry(5));
        assertTrue(current() instanceof List);
    }

    @Test
    public void optionsDefaultOnAreSavedAppliedAndRestored() {
        deleteStores();
        select(startToMenu("file"), 3);
        List options = (List) current();
        boolean[] flags = new boolean[3];
        options.getSelectedFlags(flags);
        // A fresh store gives all three options on. With the first and third turned off, backing
        // out leaves lights at 0 and sound off.
        assertArrayEquals(new boolean[] {true, true, true}, flags);
        options.setSelectedFlags(new boolean[] {false, true, false});
        command("backCommand", options);
        assertEquals(0, DeviceControl.lights);
        assertFalse(midlet.soundOn);

        // Reset so that a 0 read after the restart shows the stored options were applied again at
        // start.
        DeviceControl.lights = -1;
        select(startToMenu("file"), 3);
        assertEquals(0, DeviceControl.lights);
        ((List) current()).getSelectedFlags(flags);
        assertArrayEquals(new boolean[] {false, true, false}, flags);
    }

    @Test
    public void helpShowsTheInstructionsText() {
        List menu = startToMenu("memory");
        select(menu, 4);
        assertEquals(midlet.instructionsText, text((Form) current(), 0));
        command("backCommand", current());
        assertSame(menu, current());
    }

    @Test
    public void aboutShowsTheVersion() {
        select(startToMenu("memory"), 5);
        assertTrue(text((Form) current(), 0).contains("Version:1.0.0"));
    }

    @Test
    public void exitEndsTheMidlet() {
        List menu = startToMenu("memory");
        // Called directly: the event thread ends with the MIDlet.
        display.commandAction(commandNamed("exitCommand"), menu);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void theLocaleTextFileIsUsedAndTextTxtWhenItIsMissing() {
        try {
            // The zz-ZZ text resource makes the first label z0. xx-XX has no file of its own, so
            // the labels come from text.txt, where the first one is Play.
            System.setProperty("microedition.locale", "zz-ZZ");
            startToMenu("memory");
            assertEquals("z0", midlet.labels[0]);
            System.setProperty("microedition.locale", "xx-XX");
            startToMenu("memory");
            assertEquals("Play", midlet.labels[0]);
        }
        finally {
            // Cleared so that later tests start with the default locale.
            System.clearProperty("microedition.locale");
        }
    }
}
