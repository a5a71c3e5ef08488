package com.dratetro.dms.broker_interface;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.UserInfo;

import java.util.Vector;

/**
 * The broker's users.
 */
public class UserList extends BrokerBean
{
	private BrokerInterfaceStatus _lastStatus = null;

	public Vector<UserInfo> GetUserList()
	{
		Vector<UserInfo> users = new Vector<UserInfo>();
		_Broker.ListUsersInfo(_cID, users);
		return users;
	}

	/**
	 * @return the user's details (Params; "Administrator" is "Yes" or "No"), or null when the
	 * broker does not give them
	 */
	public Vector<Params> GetUserDetails(String userName)
	{
		UserInfo info = new UserInfo();
		DMSResult result = _Broker.GetUserInfo(_cID, userName, info);
		_lastStatus = new BrokerInterfaceStatus("Get User Details", userName, result);
		if (_lastStatus.IsError())
			return null;
		Vector<Params> details = new Vector<Params>();
		details.add(new Params("User Name", info.getUserName()));
		details.add(new Params("Real Name", info.getRealName()));
		details.add(new Params("E-Mail Address", info.getEMailAddress()));
		details.add(new Params("Phone", info.getPhone()));
		details.add(new Params("Administrator", info.isAdmin() ? "Yes" : "No"));
		return details;
	}

	public BrokerInterfaceStatus AddUser(UserInfo info)
	{
		// stored as given and compared with the encrypted login password, so encrypted when plain
		if (info.getPassword() != null)
			info.getPassword().encryptPassword();
		DMSResult result = _Broker.AddUser(_cID, info.getUserName(), info.getPassword(), info);
		return new BrokerInterfaceStatus("Add User", info.getUserName(), result);
	}

	/**
	 * @return false on failure; GetLastStatus tells why
	 */
	public boolean SetUserDetails(UserInfo info)
	{
		if (info.getPassword() != null)
			info.getPassword().encryptPassword();
		DMSResult result = _Broker.SetUserInfo(_cID, info.getUserName(), info);
		_lastStatus = new BrokerInterfaceStatus("Edit User", info.getUserName(), result);
		return !_lastStatus.IsError();
	}

	/**
	 * @return the last failure as text for the user
	 */
	public String GetLastStatus()
	{
		return _lastStatus == null ? "" : _lastStatus.GetLclAct() + ": " + _lastStatus.GetLclResult();
	}

	public BrokerInterfaceStatus DeleteUser(String userName)
	{
		return new BrokerInterfaceStatus("Delete User", userName, _Broker.DeleteUser(_cID, userName));
	}
}
