/*
 * Queues each begun callable on a single worker thread, so calls run one after another in the
 * order they were begun. begin returns a handle whose waitForResult blocks until that call has run
 * and then returns its result or rethrows what it threw.
 */
package com.dratetro.workgroup.framework.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs callables one at a time, in the order they were begun, on one worker thread.
 */
public class AsyncSerialExecutor implements IAsyncExecutor
{
    /** Carries what a call threw that is no Exception, such as an Error, to waitForResult. */
    private static class ThrownByCall extends Exception
    {
        private static final long serialVersionUID = 1L;

        ThrownByCall(Throwable cause)
        {
            super(cause);
        }
    }

    /**
     * The daemon thread keeps neither a queued nor a running call from letting the JVM exit.
     */
    private final ExecutorService m_worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AsyncSerialExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public <T> IAsyncCall<T> begin(final ICallable<T> callable, AsyncCallOptions options)
    {
        final Future<T> future = m_worker.submit(() -> {
            try
            {
                return callable.call();
            }
            catch (Exception e)
            {
                throw e;
            }
            catch (Throwable t)
            {
                // Callable.call can declare only Exception, so any other Throwable from ICallable
                // is wrapped here to leave the lambda.
                throw new ThrownByCall(t);
            }
        });
        return new IAsyncCall<T>()
        {
            public T waitForResult() throws Throwable
            {
                try
                {
                    return future.get();
                }
                catch (ExecutionException e)
                {
                    Throwable cause = e.getCause();
                    // Future.get wraps what the call threw in an ExecutionException; peeling that
                    // off, then ThrownByCall, rethrows the call's own throwable, so an Error
                    // thrown by the callable arrives here as that same Error.
                    throw cause instanceof ThrownByCall ? cause.getCause() : cause;
                }
            }
        };
    }
}
