package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.nxn.JXDK.AbstractAssetFileNode;
import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.Node;
import net.nxn.JXDK.OperationVetoException;
import net.nxn.JXDK.ResponseHandler;

/**
 * A command run against a node of the asset server.
 *
 * @param <R> what the command returns
 */
public interface AvCommand<R> {

    /**
     * @param handler receives the engine's progress; may be null
     * @param node the node the command works on
     */
    R execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException;

    static void setUserProperty(AbstractAssetFileNode node, String key, String value)
            throws CommandFailedException, OperationVetoException {
        AvUtil.checkNode(node).setUserProperty(key, value);
    }
}
