/*
 * Static helpers for JXDK nodes. checkNode throws CommandFailedException for a null node and
 * returns a non-null one unchanged, typed as it came in. The other helpers and the commands call
 * it first. getNodeFromMoniker resolves a moniker string through a project node. findAssetFiles
 * walks the folder tree depth first, following each link one step to its target.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;

import net.nxn.JXDK.AbstractAssetFileNode;
import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.LinkNode;
import net.nxn.JXDK.Node;
import net.nxn.JXDK.ProjectNode;
import net.nxn.JXDK.ref.ObjectMoniker;

public final class AvUtil {

    private AvUtil() {
    }

    public static Node getNodeFromMoniker(ProjectNode projectNode, String moniker) throws CommandFailedException {
        // The string is wrapped in an ObjectMoniker for the lookup.
        return checkNode(projectNode).getNode(new ObjectMoniker(moniker));
    }

    /**
     * The asset files named name that the folders under node link to, in folder order.
     */
    public static ArrayList<AbstractAssetFileNode> findAssetFiles(Node node, String name) throws CommandFailedException {
        ArrayList<AbstractAssetFileNode> result = new ArrayList<>();
        // Only the start node is checked for null; the recursion walks its children.
        collectAssetFiles(checkNode(node), name, result);
        return result;
    }

    private static void collectAssetFiles(Node folder, String name, ArrayList<AbstractAssetFileNode> result)
            throws CommandFailedException {
        for (Node child : folder.getChildren()) {
            // A link stands for its target, so an asset file reached through a link counts like a
            // direct child.
            Node target = child instanceof LinkNode ? ((LinkNode) child).getTarget() : child;
            if (target instanceof AbstractAssetFileNode) {
                // contains compares by equals, so a file reached through several links is added
                // once, at its first place in the walk.
                if (target.getName().equals(name) && !result.contains(target)) {
                    result.add((AbstractAssetFileNode) target);
                }
            } else if (target == child) {
                collectAssetFiles(child, name, result);
            }
        }
    }

    /**
     * Commands run on the node of a logged-in connection; a connection that never logged in has
     * none.
     */
    public static <N extends Node> N checkNode(N node) throws CommandFailedException {
        // Generic so callers can chain on the same node type, as in
        // checkNode(node).setUserProperty(...).
        if (node == null) {
            throw new CommandFailedException("Not connected to an engine");
        }
        return node;
    }
}
