/*
 * Drives JumpCanvas in the emulator in two ways. Whole games are played by pressing key 5 whenever
 * aiming() reports the meter running. Single jumps are made by setting the game's fields by hand
 * on an idle game and calling changeState(STATE_JUMP) on the test thread, then reading the result
 * back before the SplashRunner that the jump started moves the game on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DeviceControl;
import java.util.ArrayList;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

/** The play: JumpCanvas with GameLoop, SplashRunner and the MIDlet's name entry. */
public class GameTest extends EmulatorTest {
    private JumpCanvas game;

    // Play, then 1 Player or 2 Players.
    private void play(int players) {
        // Item 0 of the main menu is Play; the next list holds 1 Player at 0 and 2 Players at 1.
        select(startToMenu("memory"), 0);
        select((List) current(), players - 1);
        game = midlet.game;
        assertSame(game, current());
    }

    // Waits for aiming with the loop running, or for the name entry; true while aiming.
    private boolean aiming() {
        // The long timeout covers the SplashRunner passes between jumps, while input stays locked.
        until(() -> (!game.inputLocked && !GameLoop.finished) || current() instanceof Form, 30000);
        return !game.inputLocked;
    }

    private void enterName(String title, String name) {
        Form entry = (Form) current();
        assertEquals(title, entry.getTitle());
        ((TextField) entry.get(0)).setString(name);
        command("okCommand", entry);
    }

    @Test
    public void onePlayerGameEndsInNameEntryAndTheScores() {
        play(1);
        int jumps = 0;
        while (aiming()) {
            key(Canvas.KEY_NUM5);
            jumps++;
        }
        // A game has five rounds of one or two jumps each: 5 presses if every round is a strike,
        // 10 if none is.
        assertTrue(jumps >= 5 && jumps <= 10);
        assertTrue(game.singlePlayerDone);
        int score = game.scores[0];
        // The memory store starts empty, so any score qualifies and the entry form appears.
        enterName("New high score! Player 1", "Ann");
        assertEquals("1. Ann " + score + "\n", ((StringItem) ((Form) current()).get(0)).getText());
    }

    @Test
    public void twoPlayerGameShowsTheLabelTakesTurnsAndAsksBothNames() {
        play(2);
        until(() -> game.overlayImage == game.player1Label, 5000);
        assertTrue(game.inputLocked);
        aiming();
        // Start both players at their fourth round.
        game.rounds[0] = 3;
        game.rounds[1] = 3;
        ArrayList<Integer> turns = new ArrayList<Integer>();
        while (aiming()) {
            // Records a player only when the turn changes, so the list holds hand-overs, not
            // jumps.
            if (turns.isEmpty() || turns.get(turns.size() - 1) != game.currentPlayer) {
                turns.add(game.currentPlayer);
            }
            key(Canvas.KEY_NUM5);
        }
        assertArrayEquals(new Object[] {1, 2, 1, 2}, turns.toArray());
        assertTrue(game.twoPlayerDone);
        enterName("New high score! Player 1", "One");
        enterName("New high score! Player 2", "Two");
        assertEquals(2, ((Form) current()).size());
    }

    @Test
    public void aSoftKeyPausesResumeGoesOnAndMainMenuLeaves() {
        play(1);
        aiming();
        key(-6);
        List pause = (List) current();
        until(() -> GameLoop.finished);
        select(pause, 1);
        assertSame(game, current());
        aiming();
        int power = game.power;
        // A changing meter shows that the loop runs again after resume.
        until(() -> game.power != power);

        key(-7);
        select((List) current(), 0);
        assertEquals("Main menu", ((List) current()).getTitle());
        until(() -> GameLoop.finished);
        // Any runner left over would have switched screens by now, so the second check shows none
        // did. No jump was made, so the score stays 0.
        GameLoop.sleep(1500);
        assertEquals("Main menu", ((List) current()).getTitle());
        assertEquals(0, game.scores[0]);
    }

    // The game with its assets loaded, as after SplashRunner's loading pass, but no game running.
    private void idleGame() {
        // The constructor already loaded tile groups 0 to 8; groups 9 to 11 add the labels and the
        // spare image, and 11 sets assetsLoaded.
        startToMenu("memory");
        game = midlet.game;
        for (int group = 9; group <= 11; group++) {
            game.loadAssets(group);
        }
    }

    // A jump by the current player, from the state given.
    private void jump(int players, int player, int standing, int jump, int power) {
        game.playerCount = players;
        game.currentPlayer = player;
        game.standing = standing;
        game.jump = jump;
        game.jumpPower = power;
        game.changeState(JumpCanvas.STATE_JUMP);
    }

    // The cases follow each other within milliseconds, before any runner moves the game on.
    @Test
    public void aJumpKnocksDownAsManyAsItsPowerWithSpareAndStrikeBonus() {
        idleGame();
        // With 10 standing, a first jump of power 3 leaves 7, and aiming comes next for the second
        // jump.
        jump(1, 1, 10, 1, 3);
        assertEquals(7, game.standing);
        assertEquals(2, game.jump);
        assertEquals(JumpCanvas.STATE_AIM, game.nextState);

        jump(1, 1, 7, 2, 3);
        assertEquals(4, game.standing);
        assertEquals(0, game.bonusP1);
        assertEquals(1, game.rounds[0]);
        assertEquals(JumpCanvas.STATE_NEXT_ROUND, game.nextState);

        // Power 6 against 4 standing knocks only 4; clearing them on the second jump is a spare
        // worth 5.
        jump(1, 1, 4, 2, 6);
        assertEquals(5, game.bonusP1);
        assertSame(game.spareImage, game.overlayImage);
        assertEquals(2, game.rounds[0]);

        // A strike adds 10 to the bonus, 15 in all; the score is 3 + 3 + 4 + 10 = 20.
        jump(1, 1, 10, 1, 10);
        // Stops the runner this jump started, so that it cannot begin the next round before the
        // checks.
        SplashRunner.cancel();
        assertEquals(20, game.scores[0]);
        assertEquals(15, game.bonusP1);
        assertEquals(1, game.effectKind);
        assertEquals(3, game.rounds[0]);
        assertEquals(JumpCanvas.STATE_NEXT_ROUND, game.nextState);
    }

    @Test
    public void aJumpOfPowerZeroVibratesOnlyWithVibrationOn() {
        idleGame();
        int count = DeviceControl.vibraCount;
        midlet.vibrationOn = false;
        jump(1, 1, 10, 1, 0);
        assertEquals(count, DeviceControl.vibraCount);
        midlet.vibrationOn = true;
        // Power 0 knocks nothing; as a second jump it ends the round with all 10 standing. Only
        // this jump, made with vibration on, adds a vibration.
        jump(1, 1, 10, 2, 0);
        SplashRunner.cancel();
        assertEquals(count + 1, DeviceControl.vibraCount);
        assertEquals(10, game.standing);
    }

    // The runner tallies the bonus of the player whose last round ended; only then the turn passes.
    @Test
    public void theBonusIsTalliedIntoTheScoreBeforeTheTurnPasses() {
        idleGame();
        game.rounds[0] = 4;
        game.rounds[1] = 4;
        game.scores[0] = 20;
        game.scores[1] = 30;
        game.bonusP1 = 5;
        game.bonusP2 = 7;
        // Knocking 3 ends player 1's fifth round, so bonusSeen is set and the bonus of 5 gives
        // effectKind 2.
        jump(2, 1, 5, 2, 3);
        assertTrue(game.bonusSeen);
        assertEquals(2, game.effectKind);
        until(() -> game.currentPlayer == 2, 20000);
        // 23 after the jump plus the tallied 5 gives 28; the tally moves only the current player's
        // points, so player 2's are unchanged.
        assertEquals(28, game.scores[0]);
        assertEquals(0, game.bonusP1);
        assertEquals(30, game.scores[1]);
        assertEquals(7, game.bonusP2);
    }
}
