/*
 * Declares the broker's calls for connections, users and messages. Each returns a DMSResult
 * status, so any answer comes back through the Vector, map or info object passed in. Every method
 * except GetBrokerSettings and the two UI listener methods takes a ConnectionID first, naming the
 * caller's connection.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.Version;
import java.util.HashMap;
import java.util.Vector;

/**
 * Connections to the broker, its users, the messages between them and the UI listeners.
 * Implemented by Broker.
 */
public interface IConnections
{
	/**
	 * Pairs the caller's ConnectionID with a ConnectionInfo, whose type tells the broker what kind
	 * of connection it is, as BrokerStartup's setType(0) shows.
	 */
	DMSResult Connect(ConnectionID id, ConnectionInfo ci);
	DMSResult Disconnect(ConnectionID id);
	DMSResult Heartbeat(ConnectionID id);
	DMSResult GetConnectionInfo(ConnectionID myID, ConnectionID reqID, ConnectionInfo myCI);
	DMSResult GetVersion(ConnectionID id, Version version);
	DMSResult GetBrokerSettings(HashMap<String, String> properties);
	DMSResult ListUsersInfo(ConnectionID connectID, Vector<UserInfo> users);
	DMSResult ListUsers(ConnectionID connectID, Vector<String> users);
	DMSResult ListConnectedUsers(ConnectionID connectID, Vector<String> users);
	DMSResult GetUserInfo(ConnectionID connectID, String name, UserInfo info);
	DMSResult SetUserInfo(ConnectionID connectID, String name, UserInfo info);
	DMSResult AddUser(ConnectionID connectID, String user, Password password, UserInfo info);
	DMSResult DeleteUser(ConnectionID connectID, String name);
	DMSResult ChangePassword(ConnectionID connectID, String name, Password password);
	/**
	 * SubmitMessage addresses a new message to a Recipient, while SubmitReply ties the reply to
	 * the existing MessageID it answers.
	 */
	DMSResult SubmitMessage(ConnectionID connectionID, Recipient recipient, MessageInfo info);
	DMSResult SubmitReply(ConnectionID connectionID, MessageID messageID, MessageInfo infoReply);
	DMSResult ListMessages(ConnectionID connectionID, MessageInfo query, Vector<MessageID> list);
	DMSResult ListMyMessages(ConnectionID connectionID, Vector<MessageID> list);
	DMSResult AcceptMessage(ConnectionID connectionID, MessageID msgID, MessageInfo returnInfo);
	DMSResult GetMessageInfo(ConnectionID connectionID, MessageID messageID, MessageInfo info);
	DMSResult DeleteMessage(ConnectionID connectionID, MessageID messageID);
	/**
	 * The name registered here is the key that RemoveUIListener takes to drop this listener.
	 */
	void AddUIListener(IUIUpdates source, String name);
	void RemoveUIListener(String name);
}
