package com.dratetro.workgroup.framework.concurrent;

/**
 * Options of an asynchronous call; the default is the only form.
 */
public class AsyncCallOptions
{
    private static final AsyncCallOptions s_default = new AsyncCallOptions();

    private AsyncCallOptions()
    {
    }

    public static AsyncCallOptions makeDefault()
    {
        return s_default;
    }
}
