import javax.microedition.lcdui.Image;

/**
 * Runs on its own thread. It loads the assets on the first pass, plays any pending overlay, bonus
 * tally or effect, and then moves the game to nextState unless cancelled.
 */
public class SplashRunner implements Runnable {
    public static final SplashRunner instance = new SplashRunner();

    private static JumpCanvas game;
    public static boolean cancelled;

    public static void start(JumpCanvas _game) {
        game = _game;
        cancelled = false;
        new Thread(instance).start();
    }

    // Prevent the change to the next state when the run ends
    public static void cancel() {
        cancelled = true;
    }

    public void run() {
        // Load assets...
        boolean _assetsLoaded = false;

        if (!game.assetsLoaded) {
            // Load assets...
            _assetsLoaded = true;

            // Asset groups 0 to 11 are loaded in order.
            for(int _i = 0; _i <= 11; _i++){
                game.loadAssets(_i);
            }
        }
        if (_assetsLoaded) {
            // This runs only on the loading pass. One player goes straight to the next state;
            // two players first get the player 1 label with input locked.
            if (game.playerCount < 2) {
                // Go directly to the next state if there isn't two players
                if (cancelled == false) { game.changeState(game.nextState); }
                return;
            }
            game.inputLocked = true;
            // Show the first player label
            game.overlayImage = game.player1Label;
            game.overlayInverted = game.player1LabelInverted;

        }

        // Display and/or play various overlays
        if (game.twoPlayerDone) {
            game.showTotals();
        }
        if (game.singlePlayerDone) {
            game.showScore();
        }
        if (game.bonusSeen) {
            // Display bonus overlay
            // Grab the actual bonus for the current player
            int _bonus;
            // Any player number other than 1 uses player 2's bonus.
            if (game.currentPlayer == 1) _bonus = game.bonusP1;
            else _bonus = game.bonusP2;

            // Bonus has been seen
            game.bonusSeen = false;
            // tallyBonus runs bonus + 1 times in all. The pause grows by 1 ms per step:
            // for a bonus of 5 the sleeps are 20, 21, 22, 23 and 24 ms.
            game.tallyBonus();
            for(int _i = _bonus; _i > 0; _i--)
            {
                game.tallyBonus();
                try {
                    Thread.sleep(_bonus + 20 - _i);
                }
                catch (InterruptedException e) {
                    // Do nothing.
                }
            }

            // Adjusted wait-times based on whether bonus is awarded
            int _extraTime;
            // The result stays on screen for 4 s after a bonus and 2 s without one.
            if (_bonus > 0){
                _extraTime = 4000;
            }
            else _extraTime = 2000;
            try {
                Thread.sleep(_extraTime);
            }
            catch (InterruptedException e) {
                // Do nothing.
            }
        }
        // Ten frames of 400 ms each, about 4 s. The two images are reloaded on every frame,
        // and each one is released first, so only one is held in memory. Any exception ends
        // the animation early, but effectKind is reset regardless.
        if (game.effectKind > 0) {
            game.playSound(2);
            String imagePath = "", invertedPath = "";
            if (game.effectKind == 1) {
                imagePath = "/blend_standard.png";
                invertedPath = "/blend_standard_overlay.png";
            } else {
                imagePath = "/blend_bonus.png";
                invertedPath = "/blend_bonus_overlay.png";
            }
            System.gc();
            int _i = 0;
            try
            {
                for (_i = 0; _i < 10; _i++) {
                    if (_i % 2 == 0)
                    {
                        game.overlayInverted = null;
                        System.gc();
                        game.overlayImage = Image.createImage(imagePath);
                        game.drawFrame(game.overlayImage);
                    }
                    else
                    {
                        game.overlayImage = null;
                        System.gc();

                        game.overlayInverted = Image.createImage(invertedPath);
                        game.drawFrame(game.overlayInverted);
                    }
                    sleep(2000 / 5);
                }
            }
                catch (Exception e)
            {
            }
            game.effectKind = 0;
        }
        else {
            // Six frames of 300 ms each, 1.8 s in total.
            if (game.overlayImage != null &&
                game.overlayInverted != null) {
                // Toggle between the overlay and its inverted frame
                for (int _i = 0; _i < 6; _i++) {
                    if (_i % 2 == 0) {
                        game.drawFrame(game.overlayImage);
                    } else {
                        game.drawFrame(game.overlayInverted);
                    }
                    sleep(1800 / 6);
                }
            }
            else if (game.overlayImage != null &&
                     game.overlayInverted == null) {
                // Standard standalone overlay
                try {
                    // If overlay is a spare, wait half a second before playing sound so it
                    // is in synch with the animation that is showing before this
                    // Any additional spare messages need to be added into this check
                    if (game.overlayImage == game.spareImage) {
                        Thread.sleep(500);
                        game.playSound(0);
                    }
                    game.drawFrame(game.overlayImage);
                    // kill time while image shows on screen
                    Thread.sleep(3000);
                    // for spares is to wait an extra 3 before moving to next shot
                    if (game.overlayImage == game.spareImage)
                    {
                        Thread.sleep(3000);
                    }
                }
                catch (InterruptedException e) {
                    // do nothing
                }
                game.overlayImage = null;
            }
            else {
                // With no overlay to show, just wait 3 s.
                sleep(3000);
            }
        }
        // Kill the overlay...
        game.overlayImage = null;
        game.overlayInverted = null;
        System.gc();

        // Go to the next state...
        if (cancelled == false) { game.changeState(game.nextState); }
    }

    /**
     * An interrupt is ignored, so the sleep may end early.
     */
    public void sleep(int time) {
        try {
            Thread.sleep(time);
        }
        catch (InterruptedException e) {
            // Do nothing.
        }
    }
}
