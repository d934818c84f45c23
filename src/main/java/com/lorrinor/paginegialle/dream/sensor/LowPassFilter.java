package com.lorrinor.paginegialle.dream.sensor;

/**
 * Smooths sensor readings: each new value moves the previous one a part of the way.
 */
class LowPassFilter {

    private static final float ALPHA = 0.25f;

    /** The smoothed vector, written into prev; the input itself when there is no previous one. */
    static float[] filter(float[] input, float[] prev) {
        // Cloned so that later filtering, which writes into prev, never changes the caller's input
        // array.
        if (prev == null) return input.clone();
        // Only the length that both arrays share is filtered.
        for (int i = 0; i < Math.min(input.length, prev.length); i++) {
            // Moves a quarter of the way: prev 0 and input 8 give 2, then 3.5 on the next equal
            // input.
            prev[i] = prev[i] + ALPHA * (input[i] - prev[i]);
        }
        return prev;
    }
}
