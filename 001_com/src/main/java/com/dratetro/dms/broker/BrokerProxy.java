/*
 * Turns each broker interface method into one HTTP POST to the broker servlet through call, then
 * copies the broker's edited arguments back into the caller's objects, so out-parameters behave as
 * if the broker were local. Remote arguments such as UI and provider listeners are swapped for RMI
 * stubs before sending and are exported on first use. The proxy keeps only the URL, the
 * ConnectionID of the last Connect and the current UI callback. SetUICallBack registers the
 * callback under the ID of the last Connect, or under a null name before any Connect.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.broker.rmi.BrokerResponse;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.Version;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The broker as seen by a client in another process. Each call is sent to the broker's web
 * server (com.dratetro.dms.broker.soap.brokerSoapServlet on /Broker) as an HTTP POST holding the
 * serialized method name and arguments; the answer is a BrokerResponse with the result and the
 * arguments as the broker left them, which are copied back into the caller's objects, so
 * out-parameters are filled as by the local Broker. Callbacks (IUIUpdates, Notifiable) are
 * exported over RMI and the broker calls them back through their stubs.
 */
public class BrokerProxy implements IConnections, IJobs, IProfiles, IServices, IProviders, ICapabilities
{
	private static final Logger s_logger = Logger.getLogger(BrokerProxy.class.getName());

	/** Port and path of the broker's servlet when the URL names none. */
	private static final int DEFAULT_PORT = 8080;
	private static final String DEFAULT_PATH = "/Broker";

	/**
	 * Built once in the constructor with an explicit port and path, and opened afresh for every
	 * call.
	 */
	private final URL m_url;

	/** The caller's ConnectionID given to the last Connect; its ID names the UI callback. */
	private ConnectionID m_connectionID = null;

	/**
	 * The registered callback, kept so it can be unexported once it is replaced or removed.
	 */
	private IUIUpdates m_uiCallBack = null;

	/**
	 * @param url "http://host", "http://host:port" or the full "http://host:8080/Broker"
	 */
	public BrokerProxy(String url) throws MalformedURLException
	{
		// A bad string throws MalformedURLException here. Only the protocol, host, port and path
		// are kept, so any query or fragment is dropped.
		URL u = new URL(url);
		int port = u.getPort() == -1 ? DEFAULT_PORT : u.getPort();
		String path = (u.getPath().length() == 0 || u.getPath().equals("/")) ? DEFAULT_PATH : u.getPath();
		m_url = new URL(u.getProtocol(), u.getHost(), port, path);
	}

	/**
	 * Registers the callback that receives the broker's job, provider, service and user updates
	 * for the connection of the last Connect; null removes it.
	 */
	public void SetUICallBack(IUIUpdates callBack)
	{
		// Before any Connect the ID is null, and the listener is added or removed under a null
		// name.
		String id = m_connectionID == null ? null : m_connectionID.getID();
		if (callBack == null)
		{
			// The broker is told to drop the listener before the old object's export is withdrawn.
			RemoveUIListener(id);
			if (m_uiCallBack != null)
				unexport(m_uiCallBack);
		}
		else
		{
			// The new callback is registered, and exported inside call, before the old one is
			// unexported. Passing the current callback again registers it again and leaves it
			// exported.
			AddUIListener(callBack, id);
			if (m_uiCallBack != null && m_uiCallBack != callBack)
				unexport(m_uiCallBack);
		}
		m_uiCallBack = callBack;
	}

	public DMSResult Connect(ConnectionID id, ConnectionInfo ci)
	{
		// The ID is stored before the call, so it names the UI callback even when the connect
		// fails.
		m_connectionID = id;
		// The result is the broker's code, or the transport error codes that call substitutes.
		return call("Connect", id, ci);
	}

	/**
	 * Sends one call to the broker and copies the arguments the broker changed back into the
	 * caller's objects.
	 */
	private DMSResult call(String method, Object... args)
	{
		// sent swaps each Remote for its stub, while args keeps the caller's own objects as
		// targets for copyBack.
		Object[] sent = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			sent[i] = args[i] instanceof Remote ? export((Remote) args[i]) : args[i];

		BrokerResponse response;
		HttpURLConnection connection = null;
		try
		{
			// A new HttpURLConnection is opened for every call, and no connection state is kept
			// here between calls.
			connection = (HttpURLConnection) m_url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
			ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
			// The method name is written before the argument array, so the servlet must read them
			// in that order from one Java serialization stream.
			out.writeObject(method);
			out.writeObject(sent);
			// Closing the stream completes the request body before the response code is read.
			out.close();
			// Any status other than 200 maps to errUnknown with no copy-back, so out-parameters
			// keep what the caller passed.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				s_logger.severe(method + " failed at the broker " + m_url + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
				connection.disconnect();
				return DMSResult.errUnknown;
			}
			ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
			// The body holds one serialized BrokerResponse with the result code and the arguments
			// as the broker left them.
			response = (BrokerResponse) in.readObject();
			in.close();
		}
		catch (IOException | ClassNotFoundException e)
		{
			// Network, stream and unknown-class failures all report errConnectionTimedOut and
			// leave every out-parameter untouched.
			s_logger.log(Level.SEVERE, method + " could not reach the broker " + m_url, e);
			if (connection != null)
				connection.disconnect();
			return DMSResult.errConnectionTimedOut;
		}

		Object[] returned = response.getArguments();
		// Arguments are matched by position, so the broker must return them in the order they were
		// sent; a null array skips the copy-back entirely.
		for (int i = 0; returned != null && i < args.length; i++)
			copyBack(args[i], returned[i]);
		return response.getDMSResult();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void copyBack(Object to, Object from)
	{
		// A null on either side, or the very same object, leaves the caller's argument as it was.
		if (to == null || from == null || to == from)
			return;
		// Only DMSBase objects, Vectors and Maps are updated in place. Strings, boxed numbers and
		// other values cannot change, so those parameters are input only through this proxy.
		if (to instanceof DMSBase && from instanceof DMSBase)
		{
			((DMSBase) to).copy((DMSBase) from);
		}
		else if (to instanceof Vector && from instanceof Vector)
		{
			((Vector) to).clear();
			((Vector) to).addAll((Vector) from);
		}
		else if (to instanceof Map && from instanceof Map)
		{
			((Map) to).clear();
			((Map) to).putAll((Map) from);
		}
	}

	/** The RMI stub of a callback, exporting it on a free port the first time. */
	private static Remote export(Remote callBack)
	{
		// toStub throws NoSuchObjectException for an object not yet exported, which is how a first
		// use is told from a later one; later calls reuse the existing stub.
		try
		{
			return RemoteObject.toStub(callBack);
		}
		catch (NoSuchObjectException notExported)
		{
			try
			{
				// Port 0 lets RMI choose an anonymous port, and the object stays exported until
				// unexport.
				return UnicastRemoteObject.exportObject(callBack, 0);
			}
			catch (RemoteException e)
			{
				// A failed export aborts the whole call with an unchecked exception instead of a
				// DMSResult.
				throw new IllegalStateException("Cannot export the callback " + callBack, e);
			}
		}
	}

	private static void unexport(Remote callBack)
	{
		try
		{
			// force true withdraws the object even while a callback into it is running.
			UnicastRemoteObject.unexportObject(callBack, true);
		}
		catch (NoSuchObjectException e)
		{
			// was not exported
		}
	}

	// IConnections

	public DMSResult Disconnect(ConnectionID id)
	{
		// Disconnect leaves m_connectionID and the UI callback as they were; SetUICallBack(null)
		// is what removes the callback.
		return call("Disconnect", id);
	}

	public DMSResult Heartbeat(ConnectionID id)
	{
		return call("Heartbeat", id);
	}

	public DMSResult GetConnectionInfo(ConnectionID myID, ConnectionID reqID, ConnectionInfo myCI)
	{
		return call("GetConnectionInfo", myID, reqID, myCI);
	}

	public DMSResult GetVersion(ConnectionID id, Version version)
	{
		return call("GetVersion", id, version);
	}

	public DMSResult GetBrokerSettings(HashMap<String, String> properties)
	{
		// The caller's map is cleared and refilled from the broker's map by copyBack.
		return call("GetBrokerSettings", properties);
	}

	public DMSResult ListUsersInfo(ConnectionID connectID, Vector<UserInfo> users)
	{
		// users is cleared and refilled with the broker's list when the call gets through.
		return call("ListUsersInfo", connectID, users);
	}

	public DMSResult ListUsers(ConnectionID connectID, Vector<String> users)
	{
		return call("ListUsers", connectID, users);
	}

	public DMSResult ListConnectedUsers(ConnectionID connectID, Vector<String> users)
	{
		return call("ListConnectedUsers", connectID, users);
	}

	public DMSResult GetUserInfo(ConnectionID connectID, String name, UserInfo info)
	{
		// Only info can be updated by the reply; name is input only.
		return call("GetUserInfo", connectID, name, info);
	}

	public DMSResult SetUserInfo(ConnectionID connectID, String name, UserInfo info)
	{
		return call("SetUserInfo", connectID, name, info);
	}

	public DMSResult AddUser(ConnectionID connectID, String user, Password password, UserInfo info)
	{
		return call("AddUser", connectID, user, password, info);
	}

	public DMSResult DeleteUser(ConnectionID connectID, String name)
	{
		return call("DeleteUser", connectID, name);
	}

	public DMSResult ChangePassword(ConnectionID connectID, String name, Password password)
	{
		return call("ChangePassword", connectID, name, password);
	}

	public DMSResult SubmitMessage(ConnectionID connectionID, Recipient recipient, MessageInfo info)
	{
		return call("SubmitMessage", connectionID, recipient, info);
	}

	public DMSResult SubmitReply(ConnectionID connectionID, MessageID messageID, MessageInfo infoReply)
	{
		return call("SubmitReply", connectionID, messageID, infoReply);
	}

	public DMSResult ListMessages(ConnectionID connectionID, MessageInfo query, Vector<MessageID> list)
	{
		return call("ListMessages", connectionID, query, list);
	}

	public DMSResult ListMyMessages(ConnectionID connectionID, Vector<MessageID> list)
	{
		return call("ListMyMessages", connectionID, list);
	}

	public DMSResult AcceptMessage(ConnectionID connectionID, MessageID msgID, MessageInfo returnInfo)
	{
		return call("AcceptMessage", connectionID, msgID, returnInfo);
	}

	public DMSResult GetMessageInfo(ConnectionID connectionID, MessageID messageID, MessageInfo info)
	{
		return call("GetMessageInfo", connectionID, messageID, info);
	}

	public DMSResult DeleteMessage(ConnectionID connectionID, MessageID messageID)
	{
		return call("DeleteMessage", connectionID, messageID);
	}

	public void AddUIListener(IUIUpdates source, String name)
	{
		// The DMSResult is discarded, so a failed registration shows only in the log.
		call("AddUIListener", source, name);
	}

	public void RemoveUIListener(String name)
	{
		call("RemoveUIListener", name);
	}

	// IJobs

	public DMSResult SubmitJob(ConnectionID id, String sService, JobInfo info, JobParameterList param, JobID jobID)
	{
		return call("SubmitJob", id, sService, info, param, jobID);
	}

	public DMSResult SubmitBatch(ConnectionID id, String sProfileName, JobStuffList infos, NotifyInfo notify, Vector<JobID> childJobIDs, JobID batchID)
	{
		return call("SubmitBatch", id, sProfileName, infos, notify, childJobIDs, batchID);
	}

	public DMSResult AllocateJob(ConnectionID id, String sService, JobInfo info, int nSubJobs, JobID jobID)
	{
		// nSubJobs is boxed to an Integer, which copyBack never touches, so it is input only.
		return call("AllocateJob", id, sService, info, nSubJobs, jobID);
	}

	public DMSResult AddToJobInfo(ConnectionID id, JobID jobID, JobInfo info)
	{
		return call("AddToJobInfo", id, jobID, info);
	}

	public DMSResult AddJobParameters(ConnectionID id, JobID jobId, JobParameterList param)
	{
		return call("AddJobParameters", id, jobId, param);
	}

	public DMSResult KickOffJob(ConnectionID id, JobID jobId)
	{
		return call("KickOffJob", id, jobId);
	}

	public DMSResult GetJobInfo(ConnectionID id, JobID jid, JobInfo ji)
	{
		// ji receives the job's information through copyBack once the reply arrives.
		return call("GetJobInfo", id, jid, ji);
	}

	public DMSResult SetJobInfo(ConnectionID id, JobID jid, JobInfo ji)
	{
		return call("SetJobInfo", id, jid, ji);
	}

	public DMSResult GetJobsInfo(ConnectionID id, Vector<String> jids, HashMap<String, JobInfo> jis)
	{
		// jids is sent as is, and jis is cleared and refilled with the broker's map.
		return call("GetJobsInfo", id, jids, jis);
	}

	public DMSResult GetJobParams(ConnectionID id, JobID jid, JobParameterList jpl)
	{
		return call("GetJobParams", id, jid, jpl);
	}

	public DMSResult SetJobParams(ConnectionID id, JobID jid, JobParameterList jpl)
	{
		return call("SetJobParams", id, jid, jpl);
	}

	public DMSResult GetJobResults(ConnectionID id, JobID jid, JobParameterList results)
	{
		return call("GetJobResults", id, jid, results);
	}

	public DMSResult ListRequests(ConnectionID connID, Vector<JobID> requests)
	{
		return call("ListRequests", connID, requests);
	}

	public DMSResult ListRequests(ConnectionID connID, Vector<JobID> requests, String sLimit)
	{
		// This overload sends the same method name with three arguments instead of two; only the
		// array's length differs.
		return call("ListRequests", connID, requests, sLimit);
	}

	public DMSResult AcceptRequests(ConnectionID id, JobID jobID, JobInfo jobInfo, JobParameterList jobParameterList)
	{
		return call("AcceptRequests", id, jobID, jobInfo, jobParameterList);
	}

	public DMSResult SubmitResults(ConnectionID id, JobID jobID, JobInfo updateData, JobParameterList jobParameterList)
	{
		return call("SubmitResults", id, jobID, updateData, jobParameterList);
	}

	public DMSResult ListResults(ConnectionID connectionID, Vector<JobID> jobIDs)
	{
		return call("ListResults", connectionID, jobIDs);
	}

	public DMSResult AcceptResults(ConnectionID connectionID, JobID jobID, JobInfo res, JobParameterList jobParameterList)
	{
		return call("AcceptResults", connectionID, jobID, res, jobParameterList);
	}

	public DMSResult ListJobStates(ConnectionID connectionID, Vector<String> jobIDs, HashMap<String, String> jobStates)
	{
		// jobIDs is sent, and jobStates is cleared and refilled with the broker's map.
		return call("ListJobStates", connectionID, jobIDs, jobStates);
	}

	public DMSResult ListJobs(ConnectionID connectionID, JobInfo searchParameters, Vector<JobID> JobsListed)
	{
		return call("ListJobs", connectionID, searchParameters, JobsListed);
	}

	public DMSResult ListJobsInfo(ConnectionID connectionID, JobInfo searchParameters, Vector<JobInfo> jobsInfoFound)
	{
		return call("ListJobsInfo", connectionID, searchParameters, jobsInfoFound);
	}

	public DMSResult ListJobsInfoSmall(ConnectionID connectionID, JobInfo searchParameters, String sz_jobState, String sz_rangeMin, String sz_rangeMax, Vector<String> resultTotRec, Vector<JobInfo> jobsInfoFound)
	{
		// The state and range strings are input only; resultTotRec and jobsInfoFound are cleared
		// and refilled from the reply.
		return call("ListJobsInfoSmall", connectionID, searchParameters, sz_jobState, sz_rangeMin, sz_rangeMax, resultTotRec, jobsInfoFound);
	}

	public DMSResult CancelJob(ConnectionID connectionID, JobID jobID)
	{
		return call("CancelJob", connectionID, jobID);
	}

	public DMSResult CancelJobs(ConnectionID connectionID, Vector<String> jobIDs, HashMap<String, DMSResult> results)
	{
		// results is cleared and refilled with the broker's map of per-job results.
		return call("CancelJobs", connectionID, jobIDs, results);
	}

	public DMSResult RestartJob(ConnectionID connectionID, JobID jobID)
	{
		return call("RestartJob", connectionID, jobID);
	}

	public DMSResult PauseJob(ConnectionID connectionID, JobID jobID)
	{
		return call("PauseJob", connectionID, jobID);
	}

	public DMSResult ResumeJob(ConnectionID connectionID, JobID jobID)
	{
		return call("ResumeJob", connectionID, jobID);
	}

	public DMSResult DeleteJob(ConnectionID connectionID, JobID jobID)
	{
		return call("DeleteJob", connectionID, jobID);
	}

	public DMSResult DeleteJobs(ConnectionID connectionID, Vector<String> JobIDs, HashMap<String, DMSResult> results)
	{
		return call("DeleteJobs", connectionID, JobIDs, results);
	}

	public DMSResult PurgeJobs(ConnectionID connectionID, String user, String service, int purgeMaskParameter)
	{
		return call("PurgeJobs", connectionID, user, service, purgeMaskParameter);
	}

	// IProfiles

	public DMSResult ListProfiles(ConnectionID connectionID, String serviceID, Vector<String> list)
	{
		// list is cleared and refilled with the broker's names, and is left as passed on any
		// transport failure.
		return call("ListProfiles", connectionID, serviceID, list);
	}

	public DMSResult ListProfilesInfo(ConnectionID connectionID, String serviceID, Vector<Profile> list)
	{
		return call("ListProfilesInfo", connectionID, serviceID, list);
	}

	public DMSResult GetProfile(ConnectionID connectionID, String serviceID, String profileName, Profile theProfile)
	{
		return call("GetProfile", connectionID, serviceID, profileName, theProfile);
	}

	public DMSResult AddProfile(ConnectionID connectionID, String serviceName, String profileName, Profile pinfo)
	{
		return call("AddProfile", connectionID, serviceName, profileName, pinfo);
	}

	public DMSResult UpdateProfile(ConnectionID cID, String serviceName, String profileName, Profile newProfile)
	{
		return call("UpdateProfile", cID, serviceName, profileName, newProfile);
	}

	public DMSResult DeleteProfile(ConnectionID cID, String serviceName, String profileName)
	{
		return call("DeleteProfile", cID, serviceName, profileName);
	}

	// IServices

	public DMSResult ListServices(ConnectionID cID, Vector<String> serviceList)
	{
		return call("ListServices", cID, serviceList);
	}

	public DMSResult ListServicesInfo(ConnectionID cID, Vector<ServiceInfo> serviceList)
	{
		return call("ListServicesInfo", cID, serviceList);
	}

	public DMSResult ListConnectedServices(ConnectionID cID, Vector<String> serviceList)
	{
		return call("ListConnectedServices", cID, serviceList);
	}

	public DMSResult GetServiceInfo(ConnectionID cID, String serviceName, ServiceInfo serviceInfo)
	{
		return call("GetServiceInfo", cID, serviceName, serviceInfo);
	}

	public DMSResult SetServiceInfo(ConnectionID cID, String serviceName, ServiceInfo serviceInfo)
	{
		return call("SetServiceInfo", cID, serviceName, serviceInfo);
	}

	public DMSResult AddServiceFromXMLString(ConnectionID cID, String sdfString)
	{
		// The whole service definition travels as one serialized String argument.
		return call("AddServiceFromXMLString", cID, sdfString);
	}

	public DMSResult AddService(ConnectionID cID, String service, ServiceInfo serviceInfo)
	{
		return call("AddService", cID, service, serviceInfo);
	}

	public DMSResult DeleteService(ConnectionID cID, String service)
	{
		return call("DeleteService", cID, service);
	}

	public DMSResult GetRawServiceInputParameterList(ConnectionID connectID, String serviceName, ServiceParameterList serviceParams)
	{
		return call("GetRawServiceInputParameterList", connectID, serviceName, serviceParams);
	}

	public DMSResult GetServiceInputParameterList(ConnectionID connectID, String serviceName, ServiceParameterList serviceParams)
	{
		return call("GetServiceInputParameterList", connectID, serviceName, serviceParams);
	}

	public DMSResult GetOfflineServiceInputParameterList(ConnectionID connectID, String serviceName, ServiceParameterList serviceParams)
	{
		return call("GetOfflineServiceInputParameterList", connectID, serviceName, serviceParams);
	}

	public DMSResult GetServiceOutputParameterList(ConnectionID connectID, String serviceName, ServiceParameterList serviceParams)
	{
		return call("GetServiceOutputParameterList", connectID, serviceName, serviceParams);
	}

	public DMSResult SetServiceParameterList(ConnectionID connectID, String serviceName, ServiceParameterList inputParams, ServiceParameterList outputParams)
	{
		return call("SetServiceParameterList", connectID, serviceName, inputParams, outputParams);
	}

	// IProviders

	public DMSResult ListProviders(ConnectionID cID, String serviceName, Vector<String> providerList)
	{
		return call("ListProviders", cID, serviceName, providerList);
	}

	public DMSResult ListConnectedProviders(ConnectionID cID, String serviceName, Vector<String> providerList)
	{
		return call("ListConnectedProviders", cID, serviceName, providerList);
	}

	public DMSResult GetProviderInfo(ConnectionID cID, String serviceName, String providerName, ProviderInfo providerInfo)
	{
		return call("GetProviderInfo", cID, serviceName, providerName, providerInfo);
	}

	public DMSResult SetProviderInfo(ConnectionID cID, String serviceName, String thisProviderName, ProviderInfo pInfo)
	{
		return call("SetProviderInfo", cID, serviceName, thisProviderName, pInfo);
	}

	public DMSResult AddProvider(ConnectionID cID, String serviceName, String providerName, String machineName, String applicationName, ProviderInfo pInfo)
	{
		// Only pInfo can be updated by the reply; the four name strings are input only.
		return call("AddProvider", cID, serviceName, providerName, machineName, applicationName, pInfo);
	}

	public DMSResult DeleteProvider(ConnectionID cID, String serviceName, String providerName)
	{
		return call("DeleteProvider", cID, serviceName, providerName);
	}

	public void AddProviderListener(Notifiable source, String uid, String serviceName)
	{
		// source is sent as an RMI stub when it is a Remote and is exported on first use like the
		// UI callback, but this class never unexports it.
		call("AddProviderListener", source, uid, serviceName);
	}

	public void RemoveProviderListener(String id)
	{
		// The listener object itself stays exported after it is removed.
		call("RemoveProviderListener", id);
	}

	// ICapabilities

	public DMSResult SetCapabilities(ConnectionID cID, String providerName, String serviceName, CapabilitiesParameterList list)
	{
		return call("SetCapabilities", cID, providerName, serviceName, list);
	}

	public DMSResult GetCapabilities(ConnectionID cID, String providerName, String serviceName, CapabilitiesParameterList capabilities)
	{
		// capabilities is the out-parameter and is filled by copyBack from the reply.
		return call("GetCapabilities", cID, providerName, serviceName, capabilities);
	}
}
