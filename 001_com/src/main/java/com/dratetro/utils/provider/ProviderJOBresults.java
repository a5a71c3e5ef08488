/*
 * A mutable record of getter and setter pairs that stores each value exactly as given.
 */
package com.dratetro.utils.provider;

import java.io.Serializable;

/**
 * A snapshot of an engine's job, polled by the provider: status ("Idle", "Processing",
 * "Warning", "Error"), engine state, progress and error text.
 */
public class ProviderJOBresults implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * A fresh snapshot reads as idle with an empty error text; iJobID stays null until it is set.
     */
    private String iStatus = "Idle";
    private int iState;
    private int iJobIndex;
    private String iJobID;
    /**
     * Stored as given; nothing here keeps it within 0 to 100.
     */
    private int iPerCentDone;
    private long iRemainingTime;
    private String iError = "";

    public ProviderJOBresults()
    {
    }

    public void SetStatus(String status) { iStatus = status; }
    public String GetStatus() { return iStatus; }
    public void SetState(int state) { iState = state; }
    public int GetState() { return iState; }
    public void SetJobIndex(int jobIndex) { iJobIndex = jobIndex; }
    public int GetJobIndex() { return iJobIndex; }
    public void SetJobID(String jobID) { iJobID = jobID; }
    public String GetJobID() { return iJobID; }
    public void SetPerCentDone(int perCentDone) { iPerCentDone = perCentDone; }
    public int GetPerCentDone() { return iPerCentDone; }
    public void SetRemainingTime(long remainingTime) { iRemainingTime = remainingTime; }
    public long GetRemainingTime() { return iRemainingTime; }
    public void SetError(String error) { iError = error; }
    public String GetError() { return iError; }
}
