package com.dratetro.dmfengine.services;

import java.nio.file.Path;

/**
 * Tracks file copies by the string key that submitCopyRequest returns; every other method takes
 * that key.
 */
public interface ICopyService {

    /**
     * Submit a request to copy the source file to destination. Returns a key.
     *
     * @param src
     * @param dst
     * @return
     */
    public String submitCopyRequest(Path src, Path dst);

    /**
     * Returns true if the copy with this key is done and false if it is
     * unfinished.
     *
     * @param copyRequest
     * @return
     */
    public boolean complete(String copyRequest);

    public String getError(String copyRequest);

    public void setError(String copyRequest, String error);

    public long percentComplete(String copyRequest);

    public void updatePercentComplete(String copyRequest, long percent);    
    
}
