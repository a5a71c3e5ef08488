package com.dratetro.workgroup.abplugins.hm;

import com.dratetro.workgroup.abplugins.util.AvConnection;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;

import net.nxn.JXDK.AbstractAssetFileNode;
import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.OperationVetoException;

/**
 * The folder tree of a connection's project.
 */
public class AvFolder {

    private final AvConnection m_connection;

    public AvFolder(AvConnection connection) {
        m_connection = connection;
    }

    /**
     * The asset files of the project named name (e.g. a mob ID).
     */
    public ArrayList<AbstractAssetFileNode> findAssetFiles(String name) throws CommandFailedException, OperationVetoException {
        return AvUtil.findAssetFiles(m_connection.getProjectNode(), name);
    }
}
