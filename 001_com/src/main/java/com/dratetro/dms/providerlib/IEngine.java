/*
 * Describes what the provider drives per job slot: start, abort and poll a job, fetch its results,
 * tell whether a job ID belongs to it, and control its running flag and shared result object.
 * GenericEngine implements it in this package.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;
import com.dratetro.utils.provider.ProviderJOBresults;

import java.awt.event.ActionEvent;
import java.util.Vector;

public interface IEngine 
{
    void StartJob(JOB job) throws ProviderException;

    void AbortJob();

    String GetResult();

    Vector GetResults() throws ProviderException;

    ProviderJOBresults GetStatus() throws ProviderException;

    boolean IsThisYourJob(String jobId);

    void SetGlobalIndexCount(int i);

    void actionPerformed(ActionEvent e);

    boolean isReadyToConnect() throws ProviderException;

	boolean isRunning();

    void kill();

    public void setJobRunning(boolean b);
    
    public void setJobResults(ProviderJOBresults results);

    public ProviderJOBresults getJobResults();

    void setParam (String paramName, String value);
}
