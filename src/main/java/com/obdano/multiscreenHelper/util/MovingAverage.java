/*
 * Averages the most recent readings: push keeps at most five values, dropping the oldest, and get
 * returns their mean.
 */
package com.obdano.multiscreenHelper.util;

import java.util.LinkedList;
import java.util.Queue;

public class MovingAverage {

    private int maxSize = 5;

    public Queue<Float> values = new LinkedList<Float>();

    public void push(float x) {
        values.offer(x);
        if (values.size() > maxSize) {
            values.remove();
        }
    }

    public float get() {
        Float sum = 0f;
        for (Float val : values) {
            sum += val;
        }
        // An empty queue gives 0f divided by 0, which is NaN.
        return sum / values.size();
    }

    public void clear() {
        values.clear();
    }
}
