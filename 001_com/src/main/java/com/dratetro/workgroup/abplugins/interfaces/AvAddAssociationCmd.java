/*
 * A command that adds an "Association" link to the node it runs on.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.LinkNode;
import net.nxn.JXDK.Node;
import net.nxn.JXDK.OperationVetoException;
import net.nxn.JXDK.ResponseHandler;

/**
 * Adds an association (a link) to the node the command runs on.
 */
public class AvAddAssociationCmd implements AvCommand<LinkNode> {

    public AvAddAssociationCmd() {
    }

    @Override
    public LinkNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // The link goes on the node AvUtil.checkNode returns, with a null second argument to
        // addLink. The new LinkNode is the result.
        return AvUtil.checkNode(node).addLink("Association", null);
    }
}
