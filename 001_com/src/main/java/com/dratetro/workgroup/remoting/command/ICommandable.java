package com.dratetro.workgroup.remoting.command;

/**
 * Runs commands. The type parameters name the commandable's own types for its implementers.
 */
public interface ICommandable<C, R>
{
    <T> T runCommand(ICommand<T> command) throws Throwable;
}
