package com.dratetro.dmfengine.services;

import java.nio.file.Path;

/**
 * State of one copy request of CopyServiceImpl: updated by the copy worker's thread, read by the
 * workflow polling the service.
 */
public class CopyRequest
{
    private final Path source;
    private final Path destination;
    private volatile boolean complete = false;
    private volatile long percentComplete = 0L;
    private volatile String error = null;

    public CopyRequest(Path source, Path destination)
    {
        this.source = source;
        this.destination = destination;
    }

    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    public long getPercentComplete()
    {
        return percentComplete;
    }

    public void setPercentComplete(long percentComplete)
    {
        this.percentComplete = percentComplete;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }
}
