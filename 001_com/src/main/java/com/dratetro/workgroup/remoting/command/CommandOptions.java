package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;

/**
 * Command options with default call options and an executor key.
 */
public class CommandOptions implements ICommandOptions
{
    private final AsyncCallOptions m_asyncCallOptions;
    private final Object m_asyncExecutorKey;

    public CommandOptions(AsyncCallOptions asyncCallOptions, Object asyncExecutorKey)
    {
        m_asyncCallOptions = asyncCallOptions;
        m_asyncExecutorKey = asyncExecutorKey;
    }

    /**
     * @return default call options on the executor of the null key.
     */
    public static ICommandOptions makeDefault()
    {
        return new CommandOptions(AsyncCallOptions.makeDefault(), null);
    }

    public AsyncCallOptions getAsyncCallOptions()
    {
        return m_asyncCallOptions;
    }

    public Object getAsyncExecutorKey()
    {
        return m_asyncExecutorKey;
    }
}
