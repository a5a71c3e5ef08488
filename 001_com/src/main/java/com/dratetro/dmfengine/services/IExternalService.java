/*
 * Contract for a service that runs one external job per instance: doRun starts it, getStatus
 * reports progress, cancel, retryJob and setPriority act on it, and cleanUp releases it.
 */
package com.dratetro.dmfengine.services;

import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfservice.IServiceProperties;

public interface IExternalService {
    
    void doRun(IMediaServiceJobInfo jobInfo) throws IllegalStateException ;

    IMediaServiceJobInfo getStatus();
    
    boolean cancel()  throws IllegalStateException ;
    
    void setProperties(IServiceProperties props);
    
    boolean setPriority(int priority) throws IllegalStateException ;
    
    boolean retryJob()  throws IllegalStateException ;
    
    boolean cleanUp();
    
    boolean anyJobsActive();
    
    IExternalService newInstance(String serviceID) throws IllegalArgumentException;    

}
