package com.dratetro.workgroup.framework.concurrent;

/**
 * Work handed to an asynchronous executor.
 */
public interface ICallable<T>
{
    T call() throws Throwable;
}
