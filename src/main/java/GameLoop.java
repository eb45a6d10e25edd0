// 游戏主循环 – 驱动画面调度的帧循环类
public final class GameLoop implements Runnable {

    /**
     * Volatile, so the loop thread sees a screen set by setScreen from another thread.
     */
    private static volatile GamePanel screen = null;

    public Thread thread;

    private static int frameDelay = 80;
    private static boolean stopped = false;

    private long frameStart;
    private long elapsed;

    public final void start() {
        stopped = false;
        // Calling start again while a thread exists only clears stopped and does not spawn a
        // second loop.
        if (null == thread) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public static void setFrameDelay(int delay) {
        // Negative delays are ignored and the previous value stays.
        if (delay >= 0) {
            GameLoop.frameDelay = delay;
        }
    }

    public final void run() {
        while (!stopped) {
            frameStart = System.currentTimeMillis();
            if (null != screen) {
                screen.onShow();
            }
            // Sleeps for whatever is left of the frame budget; with delay 80 and a 30 ms onShow it
            // sleeps 50 ms. A frame longer than the delay skips the sleep.
            elapsed = frameDelay + frameStart - System.currentTimeMillis();
            if (elapsed > 0L) {
                try {
                    Thread.sleep(elapsed);
                } catch (InterruptedException e) {
                    Log.warn("MainThread.run()", e);
                }
            }
        }
    }

    // 设置当前活动画面
    // @param active 要设为活动的画面
    public static void setScreen(GamePanel active) {
        screen = active;
    }
}
