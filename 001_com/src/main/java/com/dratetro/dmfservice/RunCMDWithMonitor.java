/*
 * Launches an external command and watches it. startCmd starts the process along with two
 * StreamGobbler threads that read its standard error and standard output line by line, and this
 * thread's run waits for the process to end, then logs both collected texts. startCmd must be
 * called before start(), because run waits on the process that startCmd creates. sendCommand
 * writes lines to the process's standard input, and reset interrupts the threads and destroys the
 * process so that startCmd can launch a new one.
 */
package com.dratetro.dmfservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RunCMDWithMonitor extends Thread{
    String executablePath;
    Process mWatchedProc;
    Logger s_Logger;
    StreamGobbler errorGobbler;
    StreamGobbler outputGobbler;

    public RunCMDWithMonitor(Logger s_Logger) {
        this.s_Logger = s_Logger;
    }

    /**
     * Does nothing while a process is already held. Runtime.exec splits the command string on
     * whitespace; a null env inherits this process's environment, and a null runFolder uses the
     * current directory. A launch failure is logged and rethrown unchecked.
     */
    public void startCmd(String executablePath, String[] env, File runFolder) {
        if (mWatchedProc == null) {
            this.executablePath = executablePath;
            s_Logger.info("Running cmd = " + executablePath);
            System.out.println("Running cmd = " + executablePath);
            
            Runtime rt = Runtime.getRuntime();
            try {
                mWatchedProc = rt.exec(executablePath, env, runFolder);
                errorGobbler = new StreamGobbler(mWatchedProc.getErrorStream(), "ERROR", s_Logger);
                outputGobbler = new StreamGobbler(mWatchedProc.getInputStream(), "OUTPUT", s_Logger);
                errorGobbler.start();
                outputGobbler.start();
            } catch (IOException ioe) {
                s_Logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                throw new RuntimeException(ioe);
            }

        }

    }

    @Override
    public void run() {
        try {
            s_Logger.info("Start running cmd = " + executablePath);
            // Blocks until the process exits, then logs both gobbled texts at SEVERE whatever the
            // exit status. An interrupt, such as the one reset sends, skips that logging.
            mWatchedProc.waitFor();
            String out = this.outputGobbler.sb.toString();
            String err = this.errorGobbler.sb.toString();
            s_Logger.severe(out);
            s_Logger.severe(err);
        } catch (InterruptedException ie) {
            s_Logger.log(Level.SEVERE, ie.getMessage(), ie);
            ie.printStackTrace();
        }

        s_Logger.fine("Exit from running cmd = " + executablePath);

    }

    /**
     * Each call wraps standard input in a new writer with the platform default charset and adds a
     * newline, so the child receives one complete line per call; flush pushes it out at once.
     */
    public void sendCommand(String msg) throws IOException {
        if (mWatchedProc == null) {
            throw new RuntimeException("Process not started");
        }
        OutputStream stream = mWatchedProc.getOutputStream();
        OutputStreamWriter oStream = new OutputStreamWriter(stream);
        s_Logger.log(Level.INFO, "Sending to command : " + msg);
        oStream.write(msg);
        oStream.write("\n");
        oStream.flush();
        s_Logger.log(Level.FINE, "Done sending relinker command : " + msg);
    }

    /**
     * Needs a started process, because mWatchedProc is dereferenced without a check. Setting it to
     * null lets startCmd launch again, but this Thread object itself cannot be started a second
     * time.
     */
    public void reset() throws IOException {
        this.interrupt();
        mWatchedProc.destroy();
        mWatchedProc = null;

        if (errorGobbler != null) {
            errorGobbler.interrupt();
            errorGobbler = null;
        }
        if (outputGobbler != null) {
            outputGobbler.interrupt();
            outputGobbler = null;
        }
    }

    /**
     * Reads its stream until end of stream, echoing each line to the console and the logger and
     * appending it, plus a newline, to sb, which the outer run reads after waitFor.
     */
    public static class StreamGobbler extends Thread {

        InputStream is;
        String type;
        StringBuffer sb = new StringBuffer();
        Logger s_Logger;

        StreamGobbler(InputStream is, String type, Logger s_Logger) {
            this.is = is;
            this.type = type;
            this.s_Logger = s_Logger;
        }

        /**
         * Replaces the buffer rather than emptying it.
         */
        public void clear() {
            sb = new StringBuffer();
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = "";
                while ((line = br.readLine()) != null) {
                    System.out.println(line);
                    s_Logger.info(line);
                    sb.append(line).append("\n");
                }
            } catch (IOException ioe) {
                s_Logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            }
        }

    }

}
