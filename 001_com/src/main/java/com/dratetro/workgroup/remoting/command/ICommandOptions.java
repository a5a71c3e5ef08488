package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;

/**
 * How a command is run: commands with equal executor keys run one after another, in order.
 */
public interface ICommandOptions
{
    /**
     * @return the call options; null for the defaults.
     */
    AsyncCallOptions getAsyncCallOptions();

    /**
     * @return the key of the serial executor the command runs on; null is a key too.
     */
    Object getAsyncExecutorKey();
}
