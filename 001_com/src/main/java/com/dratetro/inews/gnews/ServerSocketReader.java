package com.dratetro.inews.gnews;

import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Background thread that reads every response from the shared stream and routes it by event type.
 */
public class ServerSocketReader extends Thread
{
	private InputStream mIOStream;
	/**
	 * Tested only at the top of the loop, so cancelling takes effect after the current read
	 * returns or throws.
	 */
	protected volatile boolean mCanceled;
	private GNEWSSession mSession;
	
	//  constant representing the packet event type for a System Key
	protected static final long ETSYSKEY = 224;
	protected static final long ETSEARCHRESULTS = 37;


	
	protected ServerSocketReader()
	{
		
	}
	
	public ServerSocketReader(GNEWSSession aSession, InputStream aIOStream)
	{
		if ((aIOStream == null) || (aSession == null))
			throw new IllegalArgumentException("Cannot pass null param into GXDRServerSocketReader constructor.");
	
		mSession = aSession;
		
		mIOStream = aIOStream;
		
		mCanceled = false;
	}
	

	/**
	 * Listen to the server responses and places them to the appropriate holding locations:
	 * if it is a system notification then it places them to the notificationHandler.
	 * if it is a search result it is published to the search results subscribers.
	 * if it is just a generic response it places in the RequestHandler for processing to cooresponding caller.
	 * 
	 *  The loop continues reading responses until the reader is canceled.
	 * 
	 */
	@Override
	public void run()
	{
		while (! mCanceled)
		{
			try 
			{
				// Blocks until a whole response is read. For a system key it returns right after
				// the event type, so the notifications must be read from the same stream next,
				// before any other response.
				ServerResponse response = new ServerResponse(mIOStream);

				//  If this response code is a System Key (224) then
				//  this is a system notification which will be handled by
				//  the SystemNotificationReader.  Otherwise this packets
				//  pertains to a particular NewsEventType and will be processed
				//  by the RequestHandler accordingly.
				if (response.getEventType() == ETSYSKEY)
				{
					//  We need to read in any notifications that the Server has on it's outbound stream:
					List<SystemNotification> notifications = mSession.getNotificationReader().getNotifications(mIOStream);
					mSession.getNotificationHandler().processNotifications(notifications);
				}
				else if ( response.getEventType() == ETSEARCHRESULTS)
				{
					
					//  Publish search results event to its subscibers
					mSession.getSearchHandler().getSearchResultsPublisher().processSearchResult(response);
					
				}
				else
				{
					mSession.getRequestHandler().setResponse(response);
				}

			} 
			catch (ServerUnavailableException e)
			{
				// Forwarded so that a caller waiting on the request handler receives the failure
				// instead of waiting. Socket timeouts are ignored and the loop reads again.
				mSession.getRequestHandler().setResponseException(e);
			} 
			catch (NoMoreBytesToReadException e)
			{
				// The server closed the connection. Stop reading and close this end too, so a later
				// request fails at once (makeRequest then reconnects), and wake a waiting request.
				mCanceled = true;
				try
				{
					mIOStream.close();
				}
				catch (IOException ex)
				{
					// already closed
				}
				mSession.getRequestHandler().setResponseException(e);
			}
			catch (SocketTimeoutException e)
			{
				//  Ignored; keep listening until canceled.
			}
			
			catch (IOException e)
			{
				// SocketTimeoutException is an IOException, so its catch must stay above this one
				// or timeouts would be reported as failures. The socket is unusable after this.
				mSession.getRequestHandler().setResponseException(e);
				mCanceled = true;
			}
		}
	}
	
	public void cancel()
	{
		mCanceled = true;
	}
}
