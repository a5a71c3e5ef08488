/*
 * Declares the operations every transfer manager client offers, with the value types they
 * exchange: an address made of host and port, an exception that keeps the server's response, a
 * fixed set of device kinds, and holders for device capabilities. Every operation takes the
 * transfer manager's address first. The transaction commands also take a user name and an integer
 * transaction id, and the submit operations take a byte buffer and return an int. ServerException
 * is a subclass of IOException, so a caller that catches IOException also catches a refused
 * request.
 */
package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.tm.datamodel.TMJobInfo;
import com.dratetro.workgroup.tm.net.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The operations of a transfer manager client, whether it talks to the transfer manager itself
 * (SocketClient) or through a TM cache server (RemoteClientAdapter).
 */
public interface Client {

	/**
	 * Host and port of a transfer manager. Two addresses are equal when their hosts are equal
	 * (case ignored) and their ports are equal.
	 */
	public static class TransferManagerAddress implements Serializable {
		/** Port of the transfer manager unless the system property com.dratetro.workgroup.tm.port says otherwise. */
		public static final int DEFAULT_PORT = 6540;

		/**
		 * Public and mutable, yet equals and hashCode are built on these two fields. Changing
		 * either after the address has become a hash map key, as in CachingClient's entry map,
		 * leaves the entry under its old hash, where lookups no longer find it.
		 */
		public String mHost;
		public int mPort;

		public TransferManagerAddress(String host) {
			// Integer.getInteger falls back to DEFAULT_PORT when the system property is missing or
			// is not a decimal integer.
			this(host, Integer.getInteger("com.dratetro.workgroup.tm.port", DEFAULT_PORT).intValue());
		}

		public TransferManagerAddress(String host, int port) {
			mHost = host;
			mPort = port;
		}

		public boolean equals(Object o) {
			if (!(o instanceof TransferManagerAddress)) {
				return false;
			}
			TransferManagerAddress other = (TransferManagerAddress) o;
			// A null host matches only another null host. "TM1" and "tm1" on the same port are
			// equal, while the same host on two ports is not.
			return mPort == other.mPort && (mHost == null ? other.mHost == null : mHost.equalsIgnoreCase(other.mHost));
		}

		public int hashCode() {
			// The host is lowercased before hashing so that hosts equal under equalsIgnoreCase
			// hash alike. For example, "TM1" and "tm1" on port 6540 both give hash("tm1") * 31 +
			// 6540.
			return (mHost == null ? 0 : mHost.toLowerCase().hashCode()) * 31 + mPort;
		}

		public String toString() {
			// Only the host is printed, so two addresses that differ only in port look the same in
			// log lines.
			return mHost;
		}
	}

	/**
	 * A transfer manager answered with a status other than 200.
	 */
	public static class ServerException extends IOException {
		private Response mResponse;

		public ServerException(Response response) {
			// The message is the status, a space and the server's message text, e.g. status 500
			// with text X gives "500 X". A null response fails here with a NullPointerException.
			super(response.getStatus() + " " + response.getMessage());
			mResponse = response;
		}

		/**
		 * Gives callers the whole response, beyond the flattened message text.
		 */
		public Response getServerResponse() {
			return mResponse;
		}
	}

	/**
	 * Kind of device a device list is asked for; its name is sent as the List-Type.
	 */
	public static class DeviceType implements Serializable {
		/**
		 * The constructor is private, so these three are the only instances this code creates.
		 * Copies made by deserialization still compare equal because equals looks at the name.
		 */
		public static final DeviceType PLAYBACK = new DeviceType("PLAYBACK");
		public static final DeviceType INGEST = new DeviceType("INGEST");
		public static final DeviceType WORKGROUP = new DeviceType("WORKGROUP");

		private String mName;

		private DeviceType(String name) {
			mName = name;
		}

		public boolean equals(Object o) {
			// Compares names rather than identity, which keeps deserialized DeviceType values
			// usable as map keys and in equals checks.
			return (o instanceof DeviceType) && ((DeviceType) o).mName.equals(mName);
		}

		public int hashCode() {
			return mName.hashCode();
		}

		public String toString() {
			return mName;
		}
	}

	/**
	 * Base holder for a device's capabilities; it carries only the device type string, and
	 * subclasses add more.
	 */
	public static class DeviceCapabilities implements Serializable {
		private String mDeviceType;

		public void setDeviceType(String deviceType) {
			mDeviceType = deviceType;
		}

		public String getDeviceType() {
			return mDeviceType;
		}
	}

	/**
	 * Adds the device description as an XML string; the setter's name is used by callers exactly
	 * as spelled.
	 */
	public static class PlayBackDeviceCapabilities extends DeviceCapabilities {
		private String mDeviceXML;

		public void setDviceXML(String deviceXML) {
			mDeviceXML = deviceXML;
		}

		public String getDeviceXML() {
			return mDeviceXML;
		}
	}

	public List getTransactionStatusList(TransferManagerAddress tm) throws IOException, ServerException;

	/**
	 * modifiedSince narrows the list to changed transactions. CachingClient passes both list
	 * variants straight to its worker instead of answering from its cache.
	 */
	public List getTransactionStatusList(TransferManagerAddress tm, Date modifiedSince) throws IOException, ServerException;

	/**
	 * The transaction commands identify a transaction by its int id and name the user on whose
	 * behalf it is sent.
	 */
	public void cancelTransaction(TransferManagerAddress tm, String username, int transaction_id) throws IOException, ServerException;

	public void retryTransaction(TransferManagerAddress tm, String username, int transaction_id) throws IOException, ServerException;

	public void pauseTransaction(TransferManagerAddress tm, String username, int transaction_id) throws IOException, ServerException;

	public void resumeTransaction(TransferManagerAddress tm, String username, int transaction_id) throws IOException, ServerException;

	public void sendTransactionToHistory(TransferManagerAddress tm, String username, int transaction_id) throws IOException, ServerException;

	public List getDeviceList(TransferManagerAddress tm, DeviceType type) throws IOException, ServerException;

	public int sendToWorkgroup(TransferManagerAddress tm, String username, String destination, String workspace, byte[] buffer) throws IOException, ServerException;

	public int sendToPlayback(TransferManagerAddress tm, String username, String destination, Boolean overwrite, String priority, byte[] buffer) throws IOException, ServerException;

	public int getFromIngestFile(TransferManagerAddress tm, String username, String source, String destination, String workspace, byte[] buffer) throws IOException, ServerException;

	public int getFromIngest(TransferManagerAddress tm, String username, String source, String destination, String workspace, String project, byte[] buffer) throws IOException, ServerException;

	/**
	 * Unlike the commands above, these two lookups take the transaction id as a String.
	 */
	public String getTransactionStatus(TransferManagerAddress tm, String transactionID) throws IOException, ServerException;

	public TMJobInfo getTMJobInfo(TransferManagerAddress tm, String transactionID) throws IOException, ServerException;

	public DeviceCapabilities getDeviceCapabilities(TransferManagerAddress tm, String deviceName) throws IOException, ServerException;

	public String getTMParm(TransferManagerAddress tm, String parmName) throws IOException, ServerException;
}
