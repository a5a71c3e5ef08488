package com.dratetro.workgroup.framework.concurrent;

/**
 * A call begun on an asynchronous executor.
 */
public interface IAsyncCall<T>
{
    /**
     * Waits until the call has run.
     *
     * @return the call's result; what the call threw is thrown here.
     */
    T waitForResult() throws Throwable;
}
