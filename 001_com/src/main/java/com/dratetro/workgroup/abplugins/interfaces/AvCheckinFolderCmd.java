/*
 * A check-in command built through create(). setBinaryFile must name a local file path before
 * execute runs on a folder node.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.File;

import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.LinkNode;
import net.nxn.JXDK.Node;
import net.nxn.JXDK.OperationVetoException;
import net.nxn.JXDK.ResponseHandler;

/**
 * Checks a local file in to the folder the command runs on; returns the folder's new link to it.
 */
public class AvCheckinFolderCmd implements AvCommand<LinkNode> {

    private String m_binaryFile;

    private AvCheckinFolderCmd() {
    }

    public static AvCheckinFolderCmd create() {
        return new AvCheckinFolderCmd();
    }

    public void setBinaryFile(String binaryFile) {
        m_binaryFile = binaryFile;
    }

    @Override
    public LinkNode execute(ResponseHandler handler, Node folder) throws CommandFailedException, OperationVetoException {
        if (m_binaryFile == null) {
            // Fails before touching the folder when no file has been set.
            throw new CommandFailedException("No file to check in");
        }
        // The path string becomes a File as given, so a relative path resolves against the
        // process's working directory.
        return AvUtil.checkNode(folder).checkIn(new File(m_binaryFile));
    }
}
