/*
 * Dispatches commands asynchronously: begin resolves a command's options, falling back to shared
 * defaults when they are absent. It then picks or creates the executor registered under the
 * options' executor key and submits a callable that later runs the command on the commandable
 * given at construction. Commands whose keys are equal share one executor instance, so the map of
 * executors is the state carried between calls.
 */
package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;
import com.dratetro.workgroup.framework.concurrent.AsyncSerialExecutor;
import com.dratetro.workgroup.framework.concurrent.IAsyncCall;
import com.dratetro.workgroup.framework.concurrent.IAsyncExecutor;
import com.dratetro.workgroup.framework.concurrent.ICallable;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs commands on a commandable, using one serial executor per executor key
 * from the command's options.
 */
public class CommandExecutor
{
    /**
     * Adapts a command to the executor's callable interface; as an inner class it reaches the
     * outer commandable, so runCommand happens only when the executor invokes call.
     */
    private class CommandCallable<T>
        implements ICallable<T>
    {
        CommandCallable(ICommand<T> command)
        {
            m_command = command;
        }

        public T call()
            throws Throwable
        {
            return m_commandable.runCommand(m_command);
        }

        private ICommand<T>     m_command;
    }
    
    /**
     * Shared fallbacks: every command without options, or with options lacking async call options,
     * reuses these same instances.
     */
    private static final ICommandOptions    DEFAULT_AUTOMATION_COMMAND_OPTIONS = CommandOptions.makeDefault();
    private static final AsyncCallOptions   DEFAULT_ASYNC_CALL_OPTIONS = AsyncCallOptions.makeDefault();
    
    
    public CommandExecutor(ICommandable<?,?> commandable)
    {
        m_commandable = commandable;
    }

    public <T extends Object> IAsyncCall<T> begin(ICommand<T> command)
    {
        ICommandOptions options = getCommandOptions(command);
        IAsyncExecutor executor = getExecutor(options);
        AsyncCallOptions callOptions = getAsyncCallOptions(options);
        // The callable wraps the command so the executor, not this method, is what eventually
        // invokes runCommand.
        return executor.begin(new CommandCallable<T>(command), callOptions);
    }

    private ICommandOptions getCommandOptions(ICommand<?> command)
    {
        ICommandOptions options = command.getOptions();
        if (null == options)
        {
            options = DEFAULT_AUTOMATION_COMMAND_OPTIONS;
        }
        return options;
    }
    
    private AsyncCallOptions getAsyncCallOptions(ICommandOptions commandOptions)
    {
        AsyncCallOptions callOptions = commandOptions.getAsyncCallOptions();
        if (null == callOptions)
        {
            callOptions = DEFAULT_ASYNC_CALL_OPTIONS;
        }
        return callOptions;
    }
    
    /**
     * Returns the executor for the options' executor key, creating a serial
     * executor the first time a key is seen.
     */
    private IAsyncExecutor getExecutor(ICommandOptions options)
    {
        // HashMap matches keys by equals and hashCode and accepts a null key, so all options
        // returning null share one executor.
        Object key = options.getAsyncExecutorKey();
        IAsyncExecutor executor = m_mapExecutors.get(key);
        if (null == executor)
        {
            executor = new AsyncSerialExecutor();
            // Storing the new executor makes later commands with an equal key reach this same
            // executor instead of a fresh one.
            m_mapExecutors.put(key, executor);
        }
        
        return executor;
    }
    
    private final Map<Object,IAsyncExecutor>    m_mapExecutors = new HashMap<Object,IAsyncExecutor>();
    private final ICommandable<?,?>             m_commandable;
}
