/*
 * Tracks one animation's category, type and millisecond clock through the states INIT, START,
 * PAUSE and STOP, so drawing code can ask how far the animation has run. Pausing freezes the
 * elapsed time. Resuming shifts startTime forward by the paused span, so runningTime leaves out
 * the time spent paused.
 */
package com.game.good.hearts;

public class AnimationManager {
    public static int INIT  = 1;
    public static int START = 2;
    public static int STOP  = 3;
    public static int PAUSE = 4;

    int category;
    int type;

    long startTime;
    long pauseTime;
    int state;

    public AnimationManager(){
        super();
        init(0, 0);
    }
    public void init(int category, int type) {
        this.category = category;
        this.type = type;
        state = INIT;
    }
    public int getCategory() { return category; }
    public int getType() { return type; }
    public int getState() { return state; }
    public boolean isInit() { return state == INIT; }
    public boolean isStarting() { return state == START; }
    public boolean isStopping() { return state == STOP; }
    public boolean isPaused() { return state == PAUSE; }
    public long runningTime() {
        long rTime;

        if (state == INIT)
            rTime = 0;
        else if (state == PAUSE)
            rTime = pauseTime - startTime;
        else
            rTime = System.currentTimeMillis() - startTime;
        return rTime;
    }
    public float runningRate(long totalTime) {
        return (float)runningTime()/(float)totalTime;
    }
    public float runningRateWithDelay(long totalTime, long delay) {
        // Subtracting delay lets an animation begin late. With delay 200 and totalTime 1000, the
        // rate is negative until 200 ms have run and reaches 1 at 1200 ms.
        return (float)(runningTime() - delay)/(float)totalTime;
    }
    public void start() {
        startTime = System.currentTimeMillis();
        pauseTime = 0;
        state = START;
    }
    public void pause() {
        if (state != START) return;
        pauseTime = System.currentTimeMillis();
        state = PAUSE;
    }
    public void resume() {
        if (state != PAUSE) return;
        // Example: started at 1000, paused at 1500, resumed at 3000. startTime becomes 2500, so at
        // 3100 runningTime is 600: the 500 before the pause plus 100 after it.
        startTime += (System.currentTimeMillis() - pauseTime);
        pauseTime = 0;
        state = START;
    }
    public void stop() {
        state = STOP;
    }
    public void startAndPause() {
        startTime = System.currentTimeMillis();
        pauseTime = startTime;
        state = PAUSE;
    }
}
