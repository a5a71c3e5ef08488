package com.dratetro.dms.broker_interface;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

/**
 * The outcome of one request a bean sent to the broker: the action (e.g. "Cancel Job"), what it
 * was done to (e.g. the job ID) and the broker's result, raw and as text for the user.
 */
public class BrokerInterfaceStatus
{
	private String _action;
	private String _subject;
	private DMSResult _result;

	public BrokerInterfaceStatus(String action, String subject, DMSResult result)
	{
		_action = action;
		_subject = subject;
		_result = result == null ? DMSResult.errUnknown : result;
	}

	public boolean IsError()
	{
		return !_result.equals(DMSResult.errNone);
	}

	public String GetAct()
	{
		return _subject == null ? _action : _action + " " + _subject;
	}

	public String GetLclAct()
	{
		String action = LocalizationHelper.getString(_action);
		return _subject == null ? action : action + " " + _subject;
	}

	public String GetResult()
	{
		return _result.toString();
	}

	public String GetLclResult()
	{
		return _result.GetLclUIString();
	}
}
