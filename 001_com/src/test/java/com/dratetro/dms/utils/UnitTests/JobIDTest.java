/*
 * Checks that JobID values created concurrently are distinct. testUniqueID starts worker threads,
 * and each one parses the string form of its new JobIDs as longs into its own list. Each thread is
 * then joined and its list merged into a shared master list, where every pair of IDs is compared.
 */
package com.dratetro.dms.utils.UnitTests;

import com.dratetro.dms.utils.JobID;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class JobIDTest extends TestCase 
{
    private List<Long> iMasterIDs = new ArrayList<Long>();
    
    public static void main(String args[])
    {
        int numThreads    = 10;
        int numIterations = 300;
        
        // One argument sets the iteration count and drops to a single thread; two give threads
        // then iterations, so "5 200" means 5 threads of 200 IDs each.
        if (args != null && args.length > 0) {
            if (args.length == 1) {
                numIterations = Integer.parseInt(args[0]);
                numThreads    = 1;
            }
            else if (args.length == 2) {
                numThreads    = Integer.parseInt(args[0]);
                numIterations = Integer.parseInt(args[1]);
            }
            else {
                System.out.println("Usage: JobIDTest [[NUMTHREADS] NUMITERATIONS]");
                return;
            }
        }        
    }
    
    public void testUniqueID()
    {
    	int numThreads    = 100;
    	int numIterations = 10;
    			
    	JobIDTestThread[] threads = new JobIDTestThread[numThreads];    	
    	for (int i=0; i<numThreads; i++) {
    		threads[i] = new JobIDTestThread(this, numIterations);
    	}

    	// Kick off the threads
    	for (int i=0; i<numThreads; i++) {
    		threads[i].start();
    	}
    	
    	// Let the threads do thier work.
    	try {
    		Thread.sleep(1000);
    	} catch (InterruptedException e) {
    		//nothing
    	}

		for (int i=0; i<numThreads; i++) {
			try {
				// Joining first ensures the thread has finished filling its list before that list
				// is read.
				threads[i].join();			
				iMasterIDs.addAll(threads[i].iIDs);
			} catch (InterruptedException e) {
				//nothing
			}
		}
		
		// Check for duplicates
		checkForDuplicates();    	    	
    }
    
    private void checkForDuplicates()
    {
    	int i, j;
    	
    	for (i=0; i<iMasterIDs.size()-1; i++)
    	{
    		
    	}    	
    	
    	// Compares each pair once, since j starts after i; 100 threads of 10 IDs give 1000 IDs and
    	// 499500 comparisons.
    	for (i=0; i<iMasterIDs.size()-1; i++)
    	{
    		for (j=i+1; j<iMasterIDs.size(); j++)
    		{
    			long a = (long)iMasterIDs.get(i);
    			long b = (long)iMasterIDs.get(j);
    			assertTrue("Duplicate found id[" + i + "]=" + a + ",id[" + j + "]= " + b, a!=b);
    		}
    	}
    }    
    
    class JobIDTestThread extends Thread
    {
    	private int iIterations;
    	private List<Long> iIDs = new ArrayList<Long>();
    	
    	JobIDTestThread(JobIDTest parent, int numIterations) 
    	{    		
    		iIterations   = numIterations;
    	}

    	public void run() 
    	{
    		for (int i=0; i < iIterations; i++) {
    			JobID id = new JobID();
    			// A string form that is not a valid long throws NumberFormatException, ending this
    			// thread's run early.
    			iIDs.add(Long.parseLong(id.toString()));	
    		}
    	}
    }
}
