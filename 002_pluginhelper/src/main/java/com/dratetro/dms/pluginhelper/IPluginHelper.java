package com.dratetro.dms.pluginhelper;

import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.utils.DMSResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One session with the broker, for a client plug-in: log in, read the profiles of a service,
 * submit a batch of jobs and follow, cancel or delete them. Implemented by PluginHelper.
 */
public interface IPluginHelper {

    public void login(String appname, String host, String user, String password, Boolean pwdencrypted) throws Exception;

    public void logout() throws Exception;

    public boolean isLogin();

    public Vector getProfileNames(String serviceName) throws Exception;

    public Map getProfileParameters(String serviceName, String profileName) throws Exception;

    public String getProfileParameterValue(String serviceName, String profileName, String parameterName) throws Exception;

    public Vector<String> submitBatch(HashMap args) throws Exception;

    public void SetUICallBack(IUIUpdates callBack) throws IllegalStateException;

    public HashMap<String, String> getJobStates(Vector<String> jobIDList) throws Exception;

    public HashMap<String, DMSResult> deleteJobs(Vector<String> jobIDList) throws Exception;

    public HashMap<String, DMSResult> cancelJobs(Vector<String> jobIDList) throws Exception;
}
