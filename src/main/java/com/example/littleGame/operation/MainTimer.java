/*
 * Adds up foreground milliseconds across resume and pause pairs.
 */
package com.example.littleGame.operation;

/**
 * The app's foreground clock: the time spent between onResume and onPause.
 */
public class MainTimer {
    private static final MainTimer instance = new MainTimer();
    private long resumedAt = 0;
    private long foregroundMillis = 0;

    public static MainTimer getInstance() {
        return instance;
    }

    public void onResume() {
        resumedAt = System.currentTimeMillis();
    }

    public void onPause() {
        // A resumedAt of 0 means no open span, so a pause without a resume adds nothing; a resume
        // at 1,000 and a pause at 4,000 add 3,000.
        if (resumedAt > 0) {
            foregroundMillis += System.currentTimeMillis() - resumedAt;
            resumedAt = 0;
        }
    }
}
