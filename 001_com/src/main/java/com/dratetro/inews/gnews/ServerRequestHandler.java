package com.dratetro.inews.gnews;

import com.dratetro.inews.AuthenticationException;
import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.UnsupportedVersionException;
import com.dratetro.inews.gnews.converters.JavaToGXDRConverter;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is used to make requests to the server.  Writing is synchronized on one lock and waiting for
 * the response on another.  Several threads may call it at the same time; requests that expect a response
 * are taken one at a time so each response reaches the thread that asked for it.  A separate
 * reader delivers responses through {@link #setResponse(ServerResponse)} and
 * {@link #setResponseException(Exception)}.
 */
public class ServerRequestHandler
{
    /**
     * Filled by setResponse from the reading side and taken by the makeRequest call that is
     * waiting.
     */
    protected ServerResponse mResponse;
    private boolean mIsWaitingForResponse;
    private Exception mException;

    /**
     * mLock serializes writes to the output stream. mReadLock guards the response fields and is
     * the monitor makeRequest waits on.
     */
    private Object mLock = new Object();
    private Object mReadLock = new Object();
    private final ReentrantLock mRequestLock = new ReentrantLock();

    protected ServerRequestHandler()
    {

    }

    /**
     * Method breaks up requests into chunks and sends them to the server.  When the method completes, it guarantees to have fully flushed the iostream.  Synchronized
     * to make sure multiple threads do not all try and write to the stream at the same time.
     * @param aRequestPayload  The payload, if any, that should be sent.
     * @param aEventType  The event type as defined.
     * @param aOStream The stream to write to.
     * @throws IOException 
     * @throws NoMoreBytesToReadException 
     */
    protected synchronized void chunkRequest(byte[] aRequestPayload, byte[] aEventType, OutputStream aOStream) throws IOException, NoMoreBytesToReadException
    {
        // The 1400-byte packet budget minus the 4-byte header. For example, a 1000-byte payload
        // with a 2-byte event type totals 1002, which is at most 1396, so it is sent in one piece.
        if ((aRequestPayload.length + aEventType.length) <= 1400 - 4) // fits in a single packet
        {
            ByteArrayOutputStream boStream = new ByteArrayOutputStream();

            // The header is always 4 bytes. The compressed length fills its leading bytes and the
            // rest stay zero, so compressLong must return at most 4 bytes or the copy throws.
            byte[] header = new byte[4];
            byte[] lengthAsArray = JavaToGXDRConverter.compressLong(aRequestPayload.length + aEventType.length); 
            for (int i=0; i<lengthAsArray.length;i++)
            {
                header[i] = lengthAsArray[i];
            }

            boStream.write(header);
            boStream.write(aEventType);
            boStream.write(aRequestPayload);
            // The packet is assembled in memory so it goes out in a single write.
            aOStream.write(boStream.toByteArray());
        }
        else //payload too large -- chunk it up
        {
            ByteArrayInputStream biStream = new ByteArrayInputStream(aRequestPayload);
            int numberOfBytesWritten = 0;

            while (numberOfBytesWritten < aRequestPayload.length)
            {
                // Write to a buffer of no more then 1392 bytes.
                int numberOfBytesToRead = aRequestPayload.length - numberOfBytesWritten;
                // Each chunk carries at most 1392 payload bytes (1400 minus 8) and repeats the
                // header and event type. For example, 3000 bytes go out as 1392, 1392 and 216.
                if (numberOfBytesToRead > 1400 - 8) 
                {
                    numberOfBytesToRead = 1400 - 8;
                }

                byte[] header = new byte[4];

                // Each chunk's header length covers only that chunk plus the event type, not the
                // whole payload.
                byte[] lengthAsArray = JavaToGXDRConverter.compressLong(numberOfBytesToRead + aEventType.length); 
                for (int i=0; i<lengthAsArray.length;i++)
                {
                    header[i] = lengthAsArray[i];
                }

                byte[] chunk = new byte[numberOfBytesToRead];

                int bytesRead = biStream.read(chunk);

                // A short read is reported as NoMoreBytesToReadException, which makeRequest
                // handles by reinitializing the session and retrying once.
                if (bytesRead != numberOfBytesToRead) 
                {
                    throw new NoMoreBytesToReadException("Bytes not available to read that should have been present.");
                }

                aOStream.write(header);
                aOStream.write(aEventType);
                aOStream.write(chunk);

                numberOfBytesWritten += numberOfBytesToRead;
            }
        }

        // Flushed in both branches so the whole request is sent before makeRequest starts waiting.
        aOStream.flush();
    }

    /**
     * Method is responsible for sending the request to the server.  The aFirstTime parameter limits the request to a single
     * retry after reinitializing the session.
     *
     * @param aRequestPayload  The payload, if any, that should be sent.
     * @param aEventType  The event type as defined.
     * @param aSession  The session to send the request on.
     * @param aFirstTime True if it is the first time this request has been called.  Second call is made only when an exception occurs.
     * @param aResponseExpected True if there is a response to this request.
     * @throws IOException 
     * @throws NoMoreBytesToReadException 
     */
    protected ServerResponse makeRequest(byte[] aRequestPayload, 
            byte[] aEventType, 
            GNEWSSession aSession, 
            boolean aFirstTime, 
            boolean aResponseExpected) 
    throws IOException, NoMoreBytesToReadException, ServerUnavailableException
    {
        // Shared fields are cleared before sending, so a response or exception left from an
        // earlier request is not returned.
        // A request without a response (the reader thread's keep-alive answer) leaves them
        // alone, or it could hide the response another thread is waiting for.
        if (aResponseExpected)
        {
            mRequestLock.lock();
            synchronized (mReadLock)
            {
                mResponse = null;
                mException = null;
                mIsWaitingForResponse = true;
            }
        }
        ServerResponse retval = null;

        try
        {
            synchronized (mLock)
            {
                this.chunkRequest(aRequestPayload, aEventType, aSession.getOutputStream());
            }
            if (aResponseExpected)
            {
                synchronized(mReadLock)
                {
                    // The loop guards against spurious wakeups; only setResponse or
                    // setResponseException clear the flag.
                    while(mIsWaitingForResponse)
                    {
                        try 
                        {
                            mReadLock.wait();
                        } 
                        catch (InterruptedException e) 
                        {
                            throw new ServerUnavailableException("Request waiting for response was unexpectedly interrupted.", e);
                        }
                    }

                    // Reader-side failures are rethrown on the requesting thread. IOException
                    // keeps its type so the retry below applies to it.
                    if (mException != null)
                    {
                        if (mException instanceof IOException)
                        {
                            throw (IOException)mException;
                        }
                        else if (mException instanceof ServerUnavailableException)
                        {
                            throw (ServerUnavailableException)mException;
                        }
                        else
                        {
                            throw new ServerUnavailableException(mException.getMessage(), mException);
                        }
                    }

                    retval = mResponse;
                }
            }
        }
        catch (IOException ex)
        {
            // Only one retry: the recursive call passes aFirstTime=false, so a second failure
            // propagates to the caller.
            if (!aFirstTime) 
            {
                throw ex;
            }
            else
            {
                try
                {
                    // The session is reinitialized before retrying; a failure there becomes
                    // ServerUnavailableException with no further retry.
                    aSession.initializeSession();
                }
                catch (AuthenticationException ex1) 
                {
                    throw new ServerUnavailableException("Unable to communicate with the GNEWS server.", ex1);
                }
                catch (UnsupportedVersionException ex1) 
                {
                    throw new ServerUnavailableException("Unable to communicate with the GNEWS server.", ex1);
                }

                // The retry resends the same payload and event type on the reinitialized session.
                retval = makeRequest(aRequestPayload, aEventType, aSession, false, aResponseExpected);
            }
        }
        catch (NoMoreBytesToReadException ex)
        {
            // Handled exactly like IOException: one session reinitialization and one retry.
            if (!aFirstTime)
            {
                throw ex;
            }
            else
            {
                try
                {
                    aSession.initializeSession();
                }
                catch (AuthenticationException ex1) 
                {
                    throw new ServerUnavailableException("Unable to communicate with the GNEWS server.", ex1);
                }
                catch (UnsupportedVersionException ex1) 
                {
                    throw new ServerUnavailableException("Unable to communicate with the GNEWS server.", ex1);
                }

                retval = makeRequest(aRequestPayload, aEventType, aSession, false, aResponseExpected);
            }
        }
        finally
        {
            if (aResponseExpected)
            {
                mRequestLock.unlock();
            }
        }

        return retval;
    }

    /**
     * Called by the reader when a response arrives; wakes one thread waiting in makeRequest.
     */
    public void setResponse(ServerResponse aResponse)
    {
        synchronized(mReadLock)
        {
            this.mResponse = aResponse;
            this.mIsWaitingForResponse = false;
            this.mReadLock.notify();
        }
    }

    /**
     * Hands a reader failure to the waiting request in place of a response; makeRequest rethrows
     * it.
     */
    public void setResponseException(Exception aException)
    {
        synchronized(mReadLock)
        {
            this.mException = aException;
            this.mIsWaitingForResponse = false;
            this.mReadLock.notify();
        }
    }
}
