/*
 * Repeats Client's operations as an RMI remote interface so they can be called from another JVM.
 * Every method declares RemoteException in place of IOException. The interface also carries
 * CacheClient's cached list call. Arguments and results cross the wire by serialization, which is
 * why TransferManagerAddress, DeviceType and DeviceCapabilities implement Serializable.
 * Client.ServerException is still declared, so a refusal from the transfer manager can reach the
 * caller as its own type.
 */
package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.tm.datamodel.TMJobInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

/**
 * The TM cache server's remote interface, bound as "remotetmclient" (RemoteClientImpl).
 */
public interface RemoteClient extends Remote {

	/**
	 * CachingClient forwards both plain list variants and every command below to the transfer
	 * manager rather than answering them from its cache.
	 */
	public List getTransactionStatusList(Client.TransferManagerAddress tm) throws RemoteException, Client.ServerException;

	public List getTransactionStatusList(Client.TransferManagerAddress tm, Date modifiedSince) throws RemoteException, Client.ServerException;

	/**
	 * A null modifiedSince returns every cached transaction. In CachingClient a date keeps only
	 * transactions whose timestamp is strictly after it, and the returned start time lets a caller
	 * see that the transfer manager restarted.
	 */
	public TxResponse getCachedTransactionStatusList(Client.TransferManagerAddress tm, Date modifiedSince) throws RemoteException, Client.ServerException;

	public void cancelTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws RemoteException, Client.ServerException;

	public void retryTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws RemoteException, Client.ServerException;

	public void pauseTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws RemoteException, Client.ServerException;

	public void resumeTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws RemoteException, Client.ServerException;

	public void sendTransactionToHistory(Client.TransferManagerAddress tm, String username, int transaction_id) throws RemoteException, Client.ServerException;

	public List getDeviceList(Client.TransferManagerAddress tm, Client.DeviceType type) throws RemoteException, Client.ServerException;

	/**
	 * The submit calls send the whole job buffer as a byte array argument, so its size travels in
	 * the RMI call.
	 */
	public int sendToWorkgroup(Client.TransferManagerAddress tm, String username, String destination, String workspace, byte[] buffer) throws RemoteException, Client.ServerException;

	public int sendToPlayback(Client.TransferManagerAddress tm, String username, String destination, Boolean overwrite, String priority, byte[] buffer) throws RemoteException, Client.ServerException;

	public int getFromIngestFile(Client.TransferManagerAddress tm, String username, String source, String destination, String workspace, byte[] buffer) throws RemoteException, Client.ServerException;

	public int getFromIngest(Client.TransferManagerAddress tm, String username, String source, String destination, String workspace, String project, byte[] buffer) throws RemoteException, Client.ServerException;

	public String getTransactionStatus(Client.TransferManagerAddress tm, String transactionID) throws RemoteException, Client.ServerException;

	public TMJobInfo getTMJobInfo(Client.TransferManagerAddress tm, String transactionID) throws RemoteException, Client.ServerException;

	public Client.DeviceCapabilities getDeviceCapabilities(Client.TransferManagerAddress tm, String deviceName) throws RemoteException, Client.ServerException;

	public String getTMParm(Client.TransferManagerAddress tm, String parmName) throws RemoteException, Client.ServerException;
}
