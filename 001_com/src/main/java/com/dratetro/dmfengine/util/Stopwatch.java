package com.dratetro.dmfengine.util;

/**
 * Measures the milliseconds between start() and stop(); while running, the time since start().
 */
public class Stopwatch
{
    private long startTime = 0L;
    private long stopTime = 0L;
    private boolean running = false;

    public Stopwatch()
    {
    }

    public void start()
    {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop()
    {
        stopTime = System.currentTimeMillis();
        running = false;
    }

    public long getElapsedTime()
    {
        return (running ? System.currentTimeMillis() : stopTime) - startTime;
    }
}
