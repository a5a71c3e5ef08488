package com.dratetro.workgroup.remoting.command;

/**
 * A command a commandable runs, giving a result of type T.
 */
public interface ICommand<T>
{
    /**
     * @return how the command is run; null for the defaults.
     */
    ICommandOptions getOptions();
}
