package com.dratetro.workgroup.abplugins.util;

import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.OperationVetoException;
import net.nxn.JXDK.Project;
import net.nxn.JXDK.ProjectNode;
import net.nxn.JXDK.UserAuthentification;

/**
 * One connection to an asset-server engine: init names the host and project, login opens the
 * session whose project node the commands run on.
 */
public class AvConnection {

    private Project m_project;
    private ProjectNode m_projectNode;

    public AvConnection() {
    }

    /**
     * Connects to the engine.
     *
     * @param host the engine host
     * @param projectName the project on it, or null for the engine's own
     */
    public void init(String host, String projectName) throws CommandFailedException {
        if (host == null || host.length() == 0) {
            throw new CommandFailedException("No engine host given");
        }
        Project project = new Project(null, host, projectName);
        project.connect();
        m_project = project;
    }

    /**
     * Logs in with a password in the given scheme; a previous session of this connection is
     * logged out first.
     */
    public void login(String user, String password, String scheme) throws CommandFailedException {
        if (m_project == null) {
            throw new CommandFailedException("Connection not initialised");
        }
        logout();
        ProjectNode node = new ProjectNode(m_project, UserAuthentification.fromEncryptedPassword(user, password, scheme), null);
        try {
            node.login();
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e.getMessage(), e);
        }
        m_projectNode = node;
    }

    public void logout() {
        if (m_projectNode != null) {
            m_projectNode.logout();
            m_projectNode = null;
        }
    }

    /**
     * @return the logged-in project node, or null before login
     */
    public ProjectNode getProjectNode() {
        return m_projectNode;
    }
}
