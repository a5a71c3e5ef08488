/*
 * Copies one file or directory tree as a single job and reports progress through ICopyService
 * under the job ID. run first sums the bytes and counts the files, then calls copyFolder, which
 * recurses through the tree. copyFolder passes the running byte count down so that each reported
 * percentage covers the whole job. When copying ends normally or with an IOException, run reports
 * 100; on an IOException it records the error first.
 */
package com.dratetro.dmfengine.services;

import com.dratetro.dmfengine.util.Stopwatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Separate "thread" for doing the work of copying.
 */
public class CopyServiceWorker implements Runnable
{
    protected static final Logger logger = Logger.getLogger(CopyServiceWorker.class.getPackage().getName());
    
    protected File sourceFile = null;
    protected File destinationFile = null;
    protected String jobID = null;
    protected ICopyService copyService = null;
    /**
     * Set by run before copying starts and used by copyFolder as the denominator of every
     * percentage.
     */
    protected long totalSize = 0;
    
    /**
     * Constructor
     */
    public CopyServiceWorker(ICopyService copyService, File source, File destination, String jobID)
    {
        this.copyService = copyService;
        this.sourceFile = source;
        this.destinationFile = destination;
        this.jobID = jobID;
    }
    
    @Override
    public void run() 
    {
        try
        {
            // The timer measures only the copy, not the sizing walks before it.
            Stopwatch timer = new Stopwatch();
            totalSize = calculateSize(sourceFile);
            long numFiles = calculateNumFiles(sourceFile);

            timer.start();
            long copiedSize = copyFolder(sourceFile, destinationFile, 0);
            timer.stop();
            
            // Gives MiB per second; for example, 512 MiB copied in 2000 ms gives 512 / 2.0 = 256.
            float bw = (float)(((float)copiedSize / (float) (1024*1024)) / ((float)timer.getElapsedTime() / 1000.0));
            logger.log(Level.INFO, "$$$ {0} Files took {1} msec, aggregate bandwidth is {2}", new Object[]{numFiles, timer.getElapsedTime(),bw});
            
            logger.log(Level.INFO, "computed copied size is {0}, pre-computed is {1}", new Object[]{copiedSize, totalSize});
            
            copyService.updatePercentComplete(jobID, 100);    // must do this here at the "end", not in copyFolder, since it's a recursive method!!!
        }
        catch(IOException ex)
        {
            // --- ** log failure ** ---
            logger.log(Level.SEVERE, "Copy from {0}  to {1} failed with exception {2}", new Object[]{sourceFile, destinationFile, ex});
            // Setting the error before reporting 100 means the job is already marked complete by
            // the time its error can be read.
            copyService.setError(jobID, ex.getLocalizedMessage());
            copyService.updatePercentComplete(jobID, 100);
        }
    }    
    
    /**
     * Calculate the total number of bytes to be copied, i.e. get the total size of
     * the directory.
     */
    protected long calculateSize(File source)
    {
        // Sums file lengths recursively, so a directory adds only the size of what it contains and
        // an empty tree gives 0.
        long accumSize = 0L;
        
        if (source.isDirectory()) 
        {
            String files[] = source.list();

            for (String file : files) 
            {
                accumSize += calculateSize(new File(source, file));
            }
        } 
        else 
        {
            accumSize = source.length();
        }
        
        return accumSize;
    }
    
    /**
     * Counts each non-directory entry as 1; directories add only their contents, so an empty
     * directory counts 0.
     */
    protected long calculateNumFiles(File source)
    {
        long numFiles = 0;
        
        if (source.isDirectory()) 
        {
            String files[] = source.list();

            for (String file : files) 
            {
                numFiles += calculateNumFiles(new File(source, file));
            }
        } 
        else 
        {
            numFiles = 1;
        }
        
        return numFiles;
    }
    
    /**
     * alreadyCopied is the number of job bytes copied before this call, which keeps progress
     * cumulative; the return value is the byte count of this subtree only.
     */
    protected long copyFolder(File source, File destination, long alreadyCopied) throws IOException 
    {
        long copiedSize = 0L;
        
        if (source.isDirectory()) 
        {
            // mkdir creates only one level; the parent already exists because the outer recursion
            // created it first.
            if (!destination.exists()) 
            {
                destination.mkdir();
                logger.log(Level.INFO, "Directory copied from {0}  to {1}", new Object[]{source, destination});
            }

            String files[] = source.list();

            for (String file : files) {
                File srcFile = new File(source, file);
                File destFile = new File(destination, file);

                // Passing alreadyCopied + copiedSize carries the bytes of earlier siblings
                // forward; if the first child copied 300 bytes, the second child starts counting
                // from alreadyCopied + 300.
                copiedSize += copyFolder(srcFile,destFile,alreadyCopied + copiedSize);
            }
        } 
        else 
        {
            boolean done = false;
            // numRetries is decremented before the test, so the loop gives up after the 200th
            // failed open.
            int numRetries = 200;
            logger.log(Level.INFO, "Copying {0} to {1}", new Object[]{source, destination});

            while (!done) 
            {
                source.length();
                long outBytes = 0L;

                InputStream in = null;

                try {
                    in = new FileInputStream(source);
                } catch (FileNotFoundException e) {
                    if (--numRetries <= 0) {
                        break;
                    }

                    logger.log(Level.INFO, "File {0} not found, retrying {1}", new Object[]{source, numRetries});
                    continue;
                }                

                // Now open the out put stream and start writing through the input stream
                Stopwatch timer = new Stopwatch();
                timer.start();

                OutputStream out = null;
                try {
                out = new FileOutputStream(destination);
                // An 8 MiB buffer; each full read becomes one write and one progress update.
                final int dim = 8*1024*1024;                    // buffer dimension
                byte[] buffer = new byte[dim];

                int length, numWrites = 0;
                while ((length = in.read(buffer)) > 0) 
                {
                    out.write(buffer, 0, length);
                    outBytes += (long) length;

                    numWrites++;

                    // For example, with totalSize 1000, alreadyCopied 300 and outBytes 200, the
                    // reported progress is 500 * 100 / 1000 = 50.
                    copyService.updatePercentComplete(jobID, (alreadyCopied + outBytes) * 100 / totalSize);
                }

                timer.stop();

                // BW calc
                float mb = ((float)outBytes) / ((float)(1024*1024));
                float bw = (float)(mb / ((float)timer.getElapsedTime()/1000.0));

                logger.log(Level.INFO, ">>> File {0} is {1} MB, took {2} msec, numWrites is {3} bandwidth is {4}", new Object[]{destination, mb, timer.getElapsedTime(), numWrites, bw});

                // Also closed in the finally below. An IOException while reading or writing goes up
                // to run() after both streams are closed.
                in.close();
                out.close();

                logger.log(Level.INFO, "File copied from {0} to {1}", new Object[]{source, destination});

                done = true;
                } finally {
                    try {
                        in.close();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            }

            // When every open attempt fails, progress is set to -1 and 0 is returned, so sibling
            // files are still copied; run later reports 100 regardless.
            if (!done) {
                copyService.updatePercentComplete(this.jobID, -1L);
                return copiedSize;
            }

            // The count comes from the source length after the copy, not from the bytes written.
            copiedSize = source.length();
        }
        
        return copiedSize;
    }    
    
}
