/*
 * Turns a project node's workspace-permission map into a list of name and permission pairs. A
 * caller gets an instance from create(), may call setServerName, then calls execute with a node.
 * execute first turns a null node into a "not connected" failure through AvUtil.checkNode. It then
 * requires a ProjectNode and copies each map entry into a Result.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.Node;
import net.nxn.JXDK.OperationVetoException;
import net.nxn.JXDK.ProjectNode;
import net.nxn.JXDK.ResponseHandler;

/**
 * Lists the workspaces of a workspace server ("" for the engine's own) with the logged-in user's
 * permission on each.
 */
public class AvGetWorkspaceListCmd implements AvCommand<List<AvGetWorkspaceListCmd.Result>> {

    /**
     * Passed to getWorkspacePermissions on every execute and kept until set again, so one command
     * object can be run many times.
     */
    private String m_serverName = "";

    /**
     * Instances come only from create().
     */
    private AvGetWorkspaceListCmd() {
    }

    public static AvGetWorkspaceListCmd create() {
        return new AvGetWorkspaceListCmd();
    }

    public void setServerName(String serverName) {
        m_serverName = serverName;
    }

    @Override
    public List<Result> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // checkNode runs before the type test, so a null node fails with checkNode's message
        // rather than the project-node one.
        if (!(AvUtil.checkNode(node) instanceof ProjectNode)) {
            throw new CommandFailedException("The workspace list is read from a project node");
        }
        List<Result> result = new ArrayList<>();
        // The list follows the iteration order of the returned map.
        for (Map.Entry<String, Integer> ws : ((ProjectNode) node).getWorkspacePermissions(m_serverName).entrySet()) {
            result.add(new Result(ws.getKey(), ws.getValue()));
        }
        return result;
    }

    public static class Result {

        private final String m_workspaceName;
        private final int m_permission;

        Result(String workspaceName, int permission) {
            m_workspaceName = workspaceName;
            m_permission = permission;
        }

        public String getWorkspaceName() {
            return m_workspaceName;
        }

        public int getPermission() {
            return m_permission;
        }

        /**
         * For example, workspace "main" with permission 3 prints as "main=3".
         */
        @Override
        public String toString() {
            return m_workspaceName + "=" + m_permission;
        }
    }
}
