package com.dratetro.workgroup.framework.concurrent;

/**
 * Runs callables apart from the caller's thread.
 */
public interface IAsyncExecutor
{
    <T> IAsyncCall<T> begin(ICallable<T> callable, AsyncCallOptions options);
}
