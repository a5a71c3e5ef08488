/*
 * Checks that a CommandExecutor runs the commands of one executor key one at a time, in the order
 * they were begun, and hands each caller its own result or failure.
 */
package com.dratetro.workgroup.remoting.command;

import static org.junit.Assert.assertEquals;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;
import com.dratetro.workgroup.framework.concurrent.IAsyncCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CommandExecutorTest
{
    static class Step implements ICommand<Integer>
    {
        final int m_number;
        final long m_sleepMillis;

        Step(int number, long sleepMillis)
        {
            m_number = number;
            m_sleepMillis = sleepMillis;
        }

        public ICommandOptions getOptions()
        {
            // Every Step returns the same key "key", so all four commands fall under one executor
            // key.
            return new CommandOptions(AsyncCallOptions.makeDefault(), "key");
        }
    }

    /** Commands of one executor key run one after another in the order begun, and each gives its own result. */
    @Test(timeout = 10000)
    public void commandsOfOneKeyRunInOrder() throws Throwable
    {
        // Synchronized because runCommand may be called off the test thread.
        final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
        CommandExecutor executor = new CommandExecutor(new ICommandable<Object, Object>()
        {
            @SuppressWarnings("unchecked")
            public <T> T runCommand(ICommand<T> command) throws Throwable
            {
                Step step = (Step) command;
                Thread.sleep(step.m_sleepMillis);
                if (step.m_number < 0)
                    throw new IllegalStateException("step failed");
                ran.add(step.m_number);
                return (T) Integer.valueOf(step.m_number * 10);
            }
        });
        // The first step sleeps 200 ms, so if commands of the key overlapped, 2 or 3 would be
        // recorded before 1.
        IAsyncCall<Integer> first = executor.begin(new Step(1, 200));
        IAsyncCall<Integer> failing = executor.begin(new Step(-1, 0));
        IAsyncCall<Integer> second = executor.begin(new Step(2, 0));
        IAsyncCall<Integer> third = executor.begin(new Step(3, 50));

        // Waiting on the last command first: by the time it answers 30, each earlier one must
        // already have run.
        assertEquals(Integer.valueOf(30), third.waitForResult());
        assertEquals(Integer.valueOf(10), first.waitForResult());
        assertEquals(Integer.valueOf(20), second.waitForResult());
        // Step -1 throws before ran.add, so it leaves no entry, and its failure does not keep
        // steps 2 and 3 from running.
        assertEquals(Arrays.asList(1, 2, 3), ran);
        try
        {
            failing.waitForResult();
            throw new AssertionError("the command's failure must reach waitForResult");
        }
        catch (IllegalStateException expected)
        {
        }
    }
}
