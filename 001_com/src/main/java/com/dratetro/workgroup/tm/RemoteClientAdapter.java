package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.tm.datamodel.TMJobInfo;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.UnknownHostException;
import java.util.Date;
import java.util.List;

/**
 * This class manages the connection to the RMI registry running within the TM Cache.  All operations from the
 * RemoteClient interface are passed along to the remote RemoteClient object in the RMI registry.  Additionally,
 * the Adapter attempts to establish a connection to the Cache at construction time and continually retries if
 * the connection fails.  The CacheClient interface provides a means of determining if the connection is established
 * or not.
 * 
 */
public class RemoteClientAdapter implements CacheClient, Serializable
{

      
      private String 	mStatusLock;
      private String 	mConnectCS;
      private int	mStatus;
      private int	mRMIPort;
      private int	mConnectCount;
      private String	mRmihost;
      private boolean	mOnline;
      private boolean 	mIsReconnecting;
      private boolean	mShouldReconnect;
      
      /**
       * Makes a single registry lookup on one port and reports the result through
       * establishConnection. launchConnectThreads starts one per port.
       */
      public class CacheConnector implements Runnable {  
	      int mPort;
	      public CacheConnector(int rmiPort) {
		      mPort = rmiPort;
	      }
	      public void run() {
		      establishConnection(mPort);
	     }
      }

      //-------------------------------------------------------------------------
      // CONNECTION STATUS VALUES
      //-------------------------------------------------------------------------

      private static final int CONNECT_NOINIT = -1;
      private static final int CONNECT_OK     = 0;
      private static final int CONNECT_RETRY  = 1;
      private static final int CONNECT_FAIL   = 2;

      private RemoteClient	mRemoteClient;


      public RemoteClientAdapter( String rmiserverhost )
      {
	    this( rmiserverhost, true );
      }

      /**
       * This is the Constructor that gains the Client connection from the RMI 
       * registry running in the TM cache.
       * 
       * @param rmiserverhost - String containing the host name where the TM Cache is running
       * @param allowreconnect - boolean which tells the Adapter to attempt to reconnect to the
       * RMI registry indefinitely, if set to TRUE.  This affect only re-connecting at a later time.
       * The Adapter will always attempt to connect at the time of construction.
       */
      public RemoteClientAdapter( String rmiserverhost, boolean allowreconnect )
      {
            // This per-instance String object is the monitor for mStatus, mRMIPort and
            // mConnectCount, which are shared with the connector threads.
            mStatusLock = "RCA_StatusLock_" + this.hashCode();
            mConnectCS  = "Cache_Connect_Lock_" + this.hashCode();
            mStatus     = CONNECT_NOINIT;
            mRMIPort	= 1099;
            mConnectCount = 20;
            mOnline	= false;
            mIsReconnecting = false;
            mShouldReconnect = true;	// start out always doing the connect

            // All fields must be set before launchConnectionThread, since the started thread reads
            // mRmihost, mShouldReconnect and mConnectCount. mStatus must still be CONNECT_NOINIT
            // here, or the launch would be skipped.
            this.mRmihost = rmiserverhost;
            mShouldReconnect = allowreconnect;
            
            launchConnectionThread();
      }
      
      /**
       * Each delegating method below checks the online status, forwards the call, and on
       * IOException starts a reconnect where needed before rethrowing.
       */
      public List getTransactionStatusList( Client.TransferManagerAddress tm ) throws IOException, Client.ServerException
      {
            checkAndHandleOnlineStatus();
            try
            {
                  return mRemoteClient.getTransactionStatusList(tm);
            }
            catch( IOException jioe )
            {
                  this.handleIOException(jioe);
                  throw jioe;
            }
      }

      public void pauseTransaction( Client.TransferManagerAddress tm, String username, int transaction_id ) throws IOException, Client.ServerException
      {
            checkAndHandleOnlineStatus();
            try
            {
                  mRemoteClient.pauseTransaction(tm, username, transaction_id);
            }
            catch( IOException jioe )
            {
                  this.handleIOException(jioe);
                  throw jioe;
            }
      }

      public void retryTransaction( Client.TransferManagerAddress tm, String username, int transaction_id ) throws IOException, Client.ServerException
      {
            checkAndHandleOnlineStatus();
            try
            {
                  mRemoteClient.retryTransaction(tm, username, transaction_id);
            }
            catch( IOException jioe )
            {
                  this.handleIOException(jioe);
                  throw jioe;
            }
      }

      public void cancelTransaction( Client.TransferManagerAddress tm, String username, int transaction_id ) throws IOException, Client.ServerException
      {
            checkAndHandleOnlineStatus();
            try
            {
                  mRemoteClient.cancelTransaction(tm, username, transaction_id);
            }
            catch( IOException jioe )
            {
                  this.handleIOException(jioe);
                  throw jioe;
            }
      }

      public void resumeTransaction( Client.TransferManagerAddress tm, String username, int transaction_id ) throws IOException, Client.ServerException
      {
            checkAndHandleOnlineStatus();
            try
            {
                  mRemoteClient.resumeTransaction(tm, username, transaction_id);
            }
            catch( IOException jioe )
            {
                  this.handleIOException(jioe);
                  throw jioe;
            }
      }

      public void sendTransactionToHistory( Client.TransferManagerAddress tm, String username, int transaction_id ) throws IOException, Client.ServerException
      {
            checkAndHandleOnlineStatus();
            try
            {
                  mRemoteClient.sendTransactionToHistory(tm, username, transaction_id);
            }
            catch( IOException jioe )
            {
                  this.handleIOException(jioe);
                  throw jioe;
            }
      }

      public List getDeviceList( Client.TransferManagerAddress tm, Client.DeviceType role ) throws IOException, Client.ServerException
      {
            checkAndHandleOnlineStatus();
            try
            {
                  return mRemoteClient.getDeviceList(tm, role);
            }
            catch( IOException jioe )
            {
                  this.handleIOException(jioe);
                  throw jioe;
            }
      }

      public int sendToWorkgroup( Client.TransferManagerAddress tm, String username,
                                  String destination,
                                  String workspace,
                                  byte[] buffer ) throws IOException, Client.ServerException
      {
            checkAndHandleOnlineStatus();
            try
            {
                  return mRemoteClient.sendToWorkgroup(tm, username, destination, workspace, buffer);
            }
            catch( IOException jioe )
            {
                  this.handleIOException(jioe);
                  throw jioe;
            }
      }
      
      public int sendToPlayback( Client.TransferManagerAddress tm, String username, String destination, Boolean overwrite, String priority, byte[] buffer) throws IOException
      {
    	    checkAndHandleOnlineStatus();
    	    try
    	    {
    	    		return mRemoteClient.sendToPlayback(tm, username, destination, overwrite, priority, buffer);
    	    }
    	    catch (IOException jioe) {
    	    		this.handleIOException(jioe);
    	    		throw jioe;
    	    }
      }      

      public int getFromIngestFile( Client.TransferManagerAddress tm, String username, String source, String destination, String workspace, byte[] buffer ) throws IOException, Client.ServerException
      {
        checkAndHandleOnlineStatus();
        try
        {
            return mRemoteClient.getFromIngestFile(tm, username, source, destination, workspace, buffer);
        }
        catch( IOException jioe )
        {
            this.handleIOException(jioe);
            throw jioe;
        }
      }

      public String getTransactionStatus( Client.TransferManagerAddress tm, String transaction_id ) throws IOException, Client.ServerException
	{
		checkAndHandleOnlineStatus();
		try
		{
			return mRemoteClient.getTransactionStatus(tm, transaction_id);
		}
		catch( IOException jioe )
		{
			this.handleIOException(jioe);
			throw jioe;
		}
	}

	public TMJobInfo getTMJobInfo( Client.TransferManagerAddress tm, String transaction_id ) throws IOException, Client.ServerException
	{
		checkAndHandleOnlineStatus();
		try
		{
			return mRemoteClient.getTMJobInfo(tm, transaction_id);
		}
		catch( IOException jioe )
		{
			this.handleIOException(jioe);
			throw jioe;
		}
	}      
      
      public int getFromIngest( Client.TransferManagerAddress tm, String username,
              String source,
              String destination,
              String workspace,
              String project,
              byte[] buffer ) throws IOException, Client.ServerException
	{
		checkAndHandleOnlineStatus();
		try
		{
			return mRemoteClient.getFromIngest(tm, username, source, destination, workspace, project, buffer);
		}
		catch( IOException jioe )
		{
			this.handleIOException(jioe);
			throw jioe;
		}
	}
      
      public List getTransactionStatusList( Client.TransferManagerAddress tma, Date modifiedSince ) throws IOException, Client.ServerException
	{
		checkAndHandleOnlineStatus();
		try
		{
			return mRemoteClient.getTransactionStatusList(tma, modifiedSince);
		}
		catch( IOException jioe )
		{
			this.handleIOException(jioe);
			throw jioe;
		}
	}

	public TxResponse getCachedTransactionStatusList( Client.TransferManagerAddress tma, Date modifiedSince )	throws IOException, Client.ServerException, CacheClient.ConnectionException
	{
		checkAndHandleOnlineStatus();
		try
		{
			return mRemoteClient.getCachedTransactionStatusList(tma, modifiedSince);
		}
		catch( IOException jioe )
		{
			this.handleIOException(jioe);
			throw jioe;
		}
	}

	public Client.DeviceCapabilities getDeviceCapabilities( Client.TransferManagerAddress tm, String device_name ) throws IOException, Client.ServerException
	{
		checkAndHandleOnlineStatus();
		try
		{
			return mRemoteClient.getDeviceCapabilities(tm, device_name);
		}
		catch( IOException jioe )
		{
			this.handleIOException(jioe);
			throw jioe;
		}
	}

	public String getTMParm(Client.TransferManagerAddress tm, String parm_id ) throws IOException, Client.ServerException
	{
		checkAndHandleOnlineStatus();
		try
		{
			return mRemoteClient.getTMParm(tm, parm_id);
		}
		catch( IOException jioe )
		{
			this.handleIOException(jioe);
			throw jioe;
		}
	}

      
      //******************************************************************************************************************
      //******************************************************************************************************************
      //******************************************************************************************************************


	/**
	 * Warns the caller to be aware of connections issues.
	 * 
	 * @throws CacheClient.ConnectionException
	 */
	protected void checkAndHandleOnlineStatus() throws CacheClient.ConnectionException
      {
            // mRemoteClient stays null until a lookup succeeds. Every remote call checks this
            // first and throws ConnectionException instead of using the field.
            if( !isOnline() )
            {
		throw new CacheClient.ConnectionException(LocalizationHelper.formatMessage("Unable to connect to host: {0}", mRmihost));
            }
      }


	/** 
	 * Attempt to reconnect to the Cache in a different thread, unless the exception
	 * came from the server side.  This will not block the calling thread.
	 * 
	 * @param jioe
	 */
	protected void handleIOException( IOException jioe ) throws IOException
	{
		// A java.rmi.ServerException carries an exception thrown by the remote method itself, so
		// the connection is still usable and no reconnect is started. Any other IOException, such
		// as a lost connection, starts a new connect round unless one is already running. Either
		// way the caller still receives the original exception.
		if ( !( jioe instanceof java.rmi.ServerException	) )
		{
			launchConnectionThread();
		}
	}
		
      
      //******************************************************************************************************************
	//******************************************************************************************************************
	//******************************************************************************************************************



      /**
       * Attempt to connect to the Cache's RMI registry at the given port, running as a separate thread,
       * and examine the status of the operation.  The results are posted to the appropriate status
       * and then the thread dies.
       *
       * @param startingRmiPort
       */
      protected void establishConnection( int startingRmiPort )
      {
		int status = CONNECT_OK;
	        int rmiPort = startingRmiPort;
            boolean connected = false;
            boolean aborted = false;
		String threadname = Thread.currentThread().getName();

		status = CONNECT_OK;

		try
		{
			System.out.println(threadname + ": Attempting to find TM Cache RMI registry");
			// The field is assigned before the status lock is taken. A caller that sees CONNECT_OK
			// through isOnline therefore also sees the looked-up stub.
			mRemoteClient = (RemoteClient)Naming.lookup( "rmi://" + mRmihost + ":" + rmiPort + "/remotetmclient" );
			status = CONNECT_OK;
			connected = true;
			System.out.println(threadname + ": Connected to TM Cache RMI registry on port: " + rmiPort );
		}
		catch( MalformedURLException mue )
		{
			System.out.println(threadname + ": Unable to connect to TM Cache RMI registry... " + mue.getClass().getName() );
			System.out.println(threadname + ": " + mue.getMessage() );
			status = CONNECT_FAIL;		// Do Not retry this, since the registry lookup URL is bad
			aborted = true;
		}
		catch( UnknownHostException uhe )	 // no host contact, give up entirely
		{
			System.out.println(threadname + ": Unable to connect to TM Cache RMI registry... " + uhe.getClass().getName() );
			System.out.println(threadname + ": " + uhe.getMessage() );
			status = CONNECT_FAIL;		// Do Not retry this, since we could not resolve the host name
			aborted = true;
		}
		catch( Throwable t )		// There was a problem getting a client connection
		{
			// Anything else, such as no registry listening on this port or no "remotetmclient"
			// binding, is treated as a miss on this port only.
			System.out.println(threadname + ": Unable to connect to TM Cache RMI registry... " + t.getClass().getName() );
			System.out.println(threadname + ": " + t.getMessage() );
			status = CONNECT_RETRY;		// Mark it to retry
		}

		// Only a success or a definite failure is reported back; a retry status is left to the
		// other ports' attempts, and connectToCache decides when all of them are done.
		synchronized( mStatusLock )
		{
			System.out.println(threadname + " exiting");
			if( status == CONNECT_OK || status == CONNECT_FAIL )
			{
				// mRMIPort records which port produced the reported result.
				mStatus = status;
				mRMIPort = rmiPort;
			}
			// Every attempt decrements, whatever its outcome, so a count of zero in connectToCache
			// means every port of the round has answered.
			mConnectCount--;				// Decrement at the end of each try
		}
	}



	/**
	 * Return an indication of whether a connection to the Workgroup has been established or not --
	 * allowing the user to determine if items queried are saved or not.
	 * 
	 * @return
	 */
	protected boolean isOnline()
	{
		boolean status = false;
		synchronized( mStatusLock )
		{
			status = (mStatus == CONNECT_OK);
		}
		return( status );
	}


	/**
	 * Return a Boolean indication of whether the connection attempt to the Workgroup host
	 * has failed.
	 * 
	 * @return
	 */
	protected boolean failed()
	{
		boolean status = false;
		synchronized( mStatusLock )
		{
			status = (mStatus == CONNECT_FAIL);
		}
		return( status );
	}


	/**
	 *  Determine if one should be launched and then if so launch it.
	 */
	protected void launchConnectionThread()
	{
		// Launch a thread to connect to the TM Cache.  This sets/resets the Adapter mStatus
		{
			synchronized( mStatusLock )
			{
				// CONNECT_RETRY means a connect round is already running, so a second one is not
				// started. CONNECT_FAIL is final: after a bad URL or an unknown host, no further
				// connect thread is launched from here.
				if( mStatus == CONNECT_RETRY || mStatus == CONNECT_FAIL )
				{
					// Currently trying to connect, or the attempt has failed
					return;
				}
				// Setting CONNECT_RETRY under the lock before the thread starts makes isOnline
				// false at once. Calls then fail fast with ConnectionException until the new round
				// reports.
				mStatus = CONNECT_RETRY;

				int rmiPort = 1099;

				Thread t = new Thread( new Runnable(){ public void run(){connectToCache();	}} );
				t.setName("CacheConnector-" + mRmihost);
				// Daemon threads, so pending connect attempts never keep the JVM running.
				t.setDaemon(true);
				t.start();
			}
		}
	

	}


	private void connectToCache()
	{
		boolean done = false;

		while( !done )
		{
			System.out.println("RemoteClientAdapter.connectToCache, Launching connect threads.");
			launchConnectThreads();

			boolean stilltrying = true;

			while( stilltrying  )
			{
				synchronized(mStatusLock)
				{
					if( mStatus == CONNECT_OK  || mStatus == CONNECT_FAIL )
					{
						done = true;
						stilltrying = false;
						mConnectCount = 20;
					}
					else if( mConnectCount <=0 )
					{
						stilltrying = false;	// try again
						mConnectCount = 20;
						// With reconnect disabled, a round in which every port gave CONNECT_RETRY
						// ends here and mStatus is set to CONNECT_FAIL. launchConnectionThread
						// then returns at once on every later call, so this adapter stays offline.
						if( !mShouldReconnect )
						{
							done = true;
							mStatus = CONNECT_FAIL;
						}
					}
				}

				if( stilltrying  )
				{
					try
					{
						Thread.sleep(100);
					}
					catch( Throwable t )
					{
					}
				}
			}	// while( StillTrying

			// Rounds are 5 s apart, while the inner loop polls every 100 ms. For example, a failed
			// round of 20 ports lasts until all 20 lookups return, and the next round starts 5 s
			// after that.
			if( !done && mShouldReconnect )
			{
				try
				{
					Thread.sleep(5000);
				}
				catch( Throwable t )
				{
				}
			}
		} // while( !done )

		System.out.println("RemoteClientAdapter.connectToCache, done.");
	}


	/**
	 * Launch a thread to try connecting over each potential RMI port.
	 */	
	private void launchConnectThreads()
	{
		int rmiPort = 1099;
		// One thread per port, all running in parallel. mConnectCount is set to 20 at the start of
		// each round, so 20 lookups start at 1099, the default RMI
		// registry port, each next port coming from RemoteClientImpl.getNextRMIPort.
		synchronized( mStatusLock )
		{
			mConnectCount = 20;
		}
		for( int i = 20; i > 0; i-- )
		{
			Thread t = new Thread( new CacheConnector(rmiPort) );
			t.setName("CacheConnector-" + mRmihost + "-port-" + rmiPort);
			t.setDaemon(true);
			t.start();


			// get the next RMI port number	
			rmiPort = RemoteClientImpl.getNextRMIPort(rmiPort);
		}
	}

	public static void main( String [] argv )
	{
		String hostname = "tm-host.example";

		RemoteClientAdapter rca = new RemoteClientAdapter( hostname, true );
		// With reconnect enabled, a host that never answers leaves the status at CONNECT_RETRY, so
		// this loop keeps polling once a second with no end.
		while( !rca.isOnline() && !rca.failed() )
		{
			try
			{
				Thread.sleep(1000);
			}
			catch( Throwable t )
			{
			}
		}
		if( rca.isOnline() )
			System.out.println("Host: " + hostname + ", CONNECTED" );
		else if( rca.failed() )
			System.out.println("Host: " + hostname + ", CONNECTION FAILED" );
		else
			System.out.println("Host: " + hostname + ", NOT CONNECTED" );
		
	}
}
