/*
 * Transcode-backed ExternalService whose verifyArgument rejects null as the base does and whose
 * populateResult leaves the job info unchanged.
 */
package com.dratetro.dmfengine.services;

import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceFactory;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceFailedException;

import java.util.logging.Logger;

public class MixDownServiceImpl  extends ExternalService {

    public MixDownServiceImpl() {
        super();
         // Replaces the media service the superclass constructor already obtained with a new
         // factory instance, and logs under this class's package logger.
         mediaService = MediaServiceFactory.newInstance(MediaServiceFactory.ServiceID.Transcode);
         this.s_logger = Logger.getLogger(MixDownServiceImpl.class.getPackage().getName());
    }
  
    @Override
    protected JobInfo verifyArgument(JobInfo inJobInfo)
            throws IllegalArgumentException { 
        
        if (inJobInfo == null) throw new IllegalArgumentException("inJobInfo is null");
        
        return inJobInfo;
    }

    @Override
    protected void populateResult(IMediaServiceJobInfo input) throws MediaServiceFailedException   {
       

    }

}
