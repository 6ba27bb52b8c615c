import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The game. Everything is drawn into backBuffer (96x64), and paint shows that buffer centred at
 * the top. GameLoop drives the aiming, SplashRunner every pass between jumps, and both hand on to
 * changeState(nextState).
 */
public class JumpCanvas extends Canvas {
    // States for nextState and changeState
    public static final int STATE_AIM = 0;
    public static final int STATE_JUMP = 1;
    public static final int STATE_NEXT_ROUND = 2;
    public static final int STATE_ENTRY = 3;

    public static final int BLOCKS = 10;
    public static final int ROUNDS = 5;

    // Tone notes for playSound: 0 spare, 1 jump, 2 effect
    private static final int[] NOTES = {72, 60, 84};

    public CrazyJumpa midlet;
    public Image backBuffer = Image.createImage(96, 64);
    public Image[] menuIcons = new Image[6];
    public Image[] tileImages = new Image[9];
    public Image player1Label;
    public Image player1LabelInverted;
    public Image spareImage;
    public boolean assetsLoaded = false;

    // What SplashRunner shows between jumps
    public Image overlayImage;
    public Image overlayInverted;
    public int effectKind = 0; // 0 none, 1 strike, 2 bonus
    public boolean bonusSeen = false;
    public boolean singlePlayerDone = false;
    public boolean twoPlayerDone = false;

    public int nextState;
    public boolean inputLocked = true;
    public int playerCount;
    public int currentPlayer;
    public int bonusP1;
    public int bonusP2;
    // Indexed by player number - 1
    public int[] scores = new int[2];
    public int[] rounds = new int[2];
    public int standing; // Blocks still standing
    public int jump; // First or second jump of the round
    public int power; // The meter, 0 to 10
    private int powerStep;
    public int jumpPower; // The meter when the jump was made

    public JumpCanvas(CrazyJumpa midlet) {
        this.midlet = midlet;
        for (int i = 0; i < menuIcons.length; i++) {
            menuIcons[i] = load("/menu" + i + ".png");
        }
        // The main menu and the instruction screen need the tiles before any game.
        for (int i = 0; i < tileImages.length; i++) {
            loadAssets(i);
        }
    }

    private Image load(String name) {
        try {
            return Image.createImage(name);
        }
        catch (Exception e) {
            return null;
        }
    }

    // Groups 0 to 8 are the tiles, 9 and 10 the player 1 label, 11 the spare overlay.
    public void loadAssets(int group) {
        if (group < 9) {
            tileImages[group] = load("/tile" + group + ".png");
        }
        else if (group == 9) {
            player1Label = load("/player1.png");
        }
        else if (group == 10) {
            player1LabelInverted = load("/player1_inverted.png");
        }
        else {
            spareImage = load("/spare.png");
            assetsLoaded = true;
        }
    }

    /**
     * Every game begins with SplashRunner's loading pass, which shows two players the player 1
     * label before the first jump.
     */
    public void startGame(CrazyJumpa midlet, int players) {
        this.midlet = midlet;
        playerCount = players;
        currentPlayer = 1;
        scores = new int[2];
        rounds = new int[2];
        bonusP1 = 0;
        bonusP2 = 0;
        standing = BLOCKS;
        jump = 1;
        effectKind = 0;
        bonusSeen = false;
        singlePlayerDone = false;
        twoPlayerDone = false;
        inputLocked = true;
        assetsLoaded = false;
        nextState = STATE_AIM;
        SplashRunner.start(this);
    }

    public void changeState(int state) {
        switch (state) {
            case STATE_AIM:
                power = 0;
                powerStep = 1;
                inputLocked = false;
                GameLoop.start(this);
                break;
            case STATE_JUMP:
                jump();
                break;
            case STATE_NEXT_ROUND:
                nextRound();
                break;
            case STATE_ENTRY:
                if (playerCount < 2) {
                    midlet.startEntry(scores[0]);
                }
                else {
                    midlet.startDoubleEntry(scores[0], scores[1]);
                }
                break;
        }
    }

    // One step of the meter, 0 up to 10 and back down, then the scene.
    public void updateFrame() {
        power += powerStep;
        if (power == 0 || power == BLOCKS) {
            powerStep = -powerStep;
        }
        drawScene();
    }

    /**
     * The jump knocks down as many standing blocks as its power. All ten with the first jump is a
     * strike, the rest with the second a spare; either ends the round, and so does the second jump.
     */
    private void jump() {
        int knocked = Math.min(jumpPower, standing);
        standing -= knocked;
        scores[currentPlayer - 1] += knocked;
        playSound(1);
        if (jumpPower == 0 && midlet.vibrationOn) {
            com.nokia.mid.ui.DeviceControl.startVibra(50, 500);
        }
        if (standing == 0 && jump == 1) {
            addBonus(10);
            effectKind = 1;
            endRound();
        }
        else if (standing == 0) {
            addBonus(5);
            overlayImage = spareImage;
            endRound();
        }
        else if (jump == 1) {
            jump = 2;
            nextState = STATE_AIM;
        }
        else {
            endRound();
        }
        drawScene();
        flush();
        SplashRunner.start(this);
    }

    private void addBonus(int points) {
        if (currentPlayer == 1) {
            bonusP1 += points;
        }
        else {
            bonusP2 += points;
        }
    }

    // After a player's last round, SplashRunner tallies that player's bonus into the score.
    private void endRound() {
        rounds[currentPlayer - 1]++;
        if (rounds[currentPlayer - 1] == ROUNDS) {
            bonusSeen = true;
            if ((currentPlayer == 1 ? bonusP1 : bonusP2) > 0) {
                effectKind = 2;
            }
        }
        nextState = STATE_NEXT_ROUND;
    }

    // The turn passes here, after SplashRunner has shown the round that ended.
    private void nextRound() {
        int other = 3 - currentPlayer;
        if (playerCount == 2 && rounds[other - 1] < ROUNDS) {
            currentPlayer = other;
        }
        if (rounds[currentPlayer - 1] < ROUNDS) {
            standing = BLOCKS;
            jump = 1;
            changeState(STATE_AIM);
        }
        else {
            if (playerCount == 2) {
                twoPlayerDone = true;
            }
            else {
                singlePlayerDone = true;
            }
            nextState = STATE_ENTRY;
            SplashRunner.start(this);
        }
    }

    // Moves one point of the current player's bonus into the score.
    public void tallyBonus() {
        if (currentPlayer == 1 && bonusP1 > 0) {
            bonusP1--;
            scores[0]++;
        }
        else if (currentPlayer != 1 && bonusP2 > 0) {
            bonusP2--;
            scores[1]++;
        }
        drawScene();
        flush();
    }

    public void showScore() {
        Graphics g = clear();
        g.drawString(midlet.labels[18], 48, 12, Graphics.TOP | Graphics.HCENTER);
        g.drawString("" + scores[0], 48, 30, Graphics.TOP | Graphics.HCENTER);
        flush();
    }

    public void showTotals() {
        Graphics g = clear();
        g.drawString(midlet.labels[20], 48, 6, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < 2; i++) {
            g.drawString(midlet.labels[13] + " " + (i + 1) + ": " + scores[i], 48, 24 + i * 14,
                         Graphics.TOP | Graphics.HCENTER);
        }
        flush();
    }

    /**
     * The scene with the image centred on it. The blank art gets the word it stands for, white on
     * black for the inverted frame.
     */
    public void drawFrame(Image image) {
        Graphics g = drawScene();
        if (image != null) {
            g.drawImage(image, 48, 32, Graphics.VCENTER | Graphics.HCENTER);
        }
        String word = null;
        if (image != null && image == spareImage) {
            word = midlet.labels[22];
        }
        else if (image != null && (image == player1Label || image == player1LabelInverted)) {
            word = midlet.labels[13] + " 1";
        }
        else if (effectKind > 0) {
            word = midlet.labels[effectKind == 1 ? 21 : 19];
        }
        if (word != null) {
            int w = g.getFont().stringWidth(word) + 6;
            int h = g.getFont().getHeight() + 2;
            boolean inverted = image != null && image == overlayInverted;
            g.setColor(inverted ? 0x000000 : 0xffffff);
            g.fillRect(48 - w / 2, 32 - h / 2, w, h);
            g.setColor(inverted ? 0xffffff : 0x000000);
            g.drawRect(48 - w / 2, 32 - h / 2, w - 1, h - 1);
            g.drawString(word, 48, 32 - h / 2 + 1, Graphics.TOP | Graphics.HCENTER);
        }
        flush();
    }

    // Player, round, score and bonus, the meter, the player and the blocks.
    private Graphics drawScene() {
        Graphics g = clear();
        String[] labels = midlet.labels;
        int round = Math.min(rounds[currentPlayer - 1] + 1, ROUNDS);
        g.drawString(labels[13] + " " + currentPlayer + " " + labels[16] + " " + round, 1, 0,
                     Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[18] + " " + scores[currentPlayer - 1] + " " + labels[19] + " "
                     + (currentPlayer == 1 ? bonusP1 : bonusP2), 1, 11, Graphics.TOP | Graphics.LEFT);
        g.drawLine(0, 58, 95, 58);
        g.drawRect(2, 25, 5, 32);
        g.fillRect(4, 57 - power * 3, 2, power * 3);
        g.fillArc(14, 40, 6, 6, 0, 360);
        g.fillRect(15, 46, 4, 12);
        for (int i = 0; i < BLOCKS; i++) {
            if (i < standing) {
                g.fillRect(44 + i * 5, 46, 4, 12);
            }
            else {
                g.fillRect(44 + i * 5, 55, 4, 3);
            }
        }
        return g;
    }

    private Graphics clear() {
        Graphics g = backBuffer.getGraphics();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 96, 64);
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        return g;
    }

    private void flush() {
        repaint();
        serviceRepaints();
    }

    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(backBuffer, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }

    // A short tone, only with the Sound option on.
    public void playSound(int n) {
        if (!midlet.soundOn) {
            return;
        }
        try {
            Manager.playTone(NOTES[n], 150, 80);
        }
        catch (Exception e) {
            // No sound then.
        }
    }

    /**
     * Key 5 or fire jumps, a soft key pauses; both only while aiming. This runs on the event
     * thread, which the loop may be waiting for in serviceRepaints, so the loop is only told to
     * stop, never waited for.
     */
    public void keyPressed(int keyCode) {
        if (inputLocked) {
            return;
        }
        if (keyCode == -6 || keyCode == -7 || keyCode == -12) {
            inputLocked = true;
            GameLoop.finishRequested = true;
            GameLoop.requestStop();
            midlet.showPauseMenu();
        }
        else if (keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE) {
            inputLocked = true;
            jumpPower = power;
            nextState = STATE_JUMP;
            GameLoop.requestStop();
        }
    }

    // Back to aiming once the paused loop has ended; waited for on a thread of its own.
    public void resume() {
        new Thread() {
            public void run() {
                GameLoop.stopAndWait();
                changeState(STATE_AIM);
            }
        }.start();
    }
}
