/**
 * Drives a JumpCanvas on its own thread, updating and repainting it about every 370 ms until a
 * stop is requested. It then either moves the canvas to its next state or, when stopped through
 * stopAndWait, just ends. Callers control it only through shared static flags.
 */
public class GameLoop implements Runnable {
    public static final GameLoop instance = new GameLoop();

    private static JumpCanvas game;
    public static boolean finishRequested;
    public static boolean stopRequested;
    public static boolean finished;

    public GameLoop() {
        finishRequested = false;
        stopRequested = false;
        // Starts true so that the first start call is accepted.
        finished = true;
    }

    public static void start(JumpCanvas _game) {
        // Only one loop may run at a time
        if (!finished)
        	return;
        game = _game;
        new Thread(instance).start();
    }

    public static void requestStop(){
        stopRequested = true;
    }

    /**
     * Blocks the caller, polling every 50 ms, until run leaves its loop. finishRequested makes run
     * skip the state change.
     */
    public static void stopAndWait(){
         stopRequested = true;
        finishRequested = true;
        while(!finished){
            try{
                Thread.sleep(50);
            }catch(Exception e){}
        }
    }

    public static void sleep(long dur){
        try{ Thread.sleep(dur);
        } catch(Exception e){
        }
    }

    public void run(){
        finished = false;
        stopRequested = false;
        finishRequested = false;

        long lastTime = System.currentTimeMillis();
        for(;;){
            game.updateFrame();

            game.repaint();
            game.serviceRepaints();
                
            // Fixed frame period: if the update and paint took 120 ms, the loop sleeps 250 ms.
            long dur = System.currentTimeMillis() - lastTime;
            if(dur < 370L){
                sleep(370L - dur);
            }
            lastTime = System.currentTimeMillis();

            if(stopRequested)
                {
                break;
                }
        }

        if(!finishRequested){
            sleep(800);
            // finished is set before changeState, so a start call made during the change is not
            // refused.
            finished = true;

            game.changeState(game.nextState);
        }
        else
            finished = true;
    }
}
