/*
 * A checkout command configured through setters and then run with execute on a node. execute finds
 * the asset through findAsset, picks the target file, checks the asset out to it and records the
 * path written. getOutputFile then reports that path.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.File;
import java.util.List;

import net.nxn.JXDK.AbstractAssetFileNode;
import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.LinkNode;
import net.nxn.JXDK.Node;
import net.nxn.JXDK.OperationVetoException;
import net.nxn.JXDK.ProjectNode;
import net.nxn.JXDK.ResponseHandler;

/**
 * Checks an asset file out of the project into a local file. The asset is named by moniker or, when
 * no moniker is set, by ID (the asset's name). The file is the output file if set, else
 * &lt;output dir&gt;/&lt;asset name without extension&gt;.&lt;type&gt;.
 */
public class AvCheckoutCmd implements AvCommand<AbstractAssetFileNode> {

    private String m_moniker;
    private String m_id;
    private String m_type;
    private String m_outputDir;
    private String m_outputFile;
    /**
     * The path actually written by the last execute. setOutputFile clears it, so a newly set file
     * is reported until the next run.
     */
    private String m_lastOutputFile;

    public AvCheckoutCmd() {
    }

    public void setMoniker(String moniker) {
        m_moniker = moniker;
    }

    public void setId(String id) {
        m_id = id;
    }

    public void setType(String type) {
        m_type = type;
    }

    public void setOutputDir(String outputDir) {
        m_outputDir = outputDir;
    }

    public void setOutputFile(String outputFile) {
        m_outputFile = outputFile;
        m_lastOutputFile = null;
    }

    /**
     * @return the file written by the last execute, or the one set
     */
    public String getOutputFile() {
        return m_lastOutputFile != null ? m_lastOutputFile : m_outputFile;
    }

    @Override
    public AbstractAssetFileNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        AbstractAssetFileNode asset = findAsset(AvUtil.checkNode(node));
        File target;
        // An empty output file counts as unset.
        if (m_outputFile != null && m_outputFile.length() > 0) {
            target = new File(m_outputFile);
        } else {
            String name = asset.getName();
            if (m_type != null && m_type.length() > 0) {
                int dot = name.lastIndexOf('.');
                // Asset "clip.mxf" with type "wav" gives "clip.wav", and "clip" also gives
                // "clip.wav". ".hidden" has its dot at 0, so it stays whole and becomes
                // ".hidden.wav".
                name = (dot > 0 ? name.substring(0, dot) : name) + "." + m_type;
            }
            // No output dir means the current directory.
            target = new File(m_outputDir == null ? "." : m_outputDir, name);
        }
        asset.checkOut(target);
        // Set only after checkOut returns, so a failed checkout leaves the previous value.
        m_lastOutputFile = target.getPath();
        return asset;
    }

    private AbstractAssetFileNode findAsset(Node node) throws CommandFailedException {
        // A moniker wins over an ID when both are set.
        if (m_moniker != null) {
            // Monikers resolve only from a project node; any other node fails.
            if (!(node instanceof ProjectNode)) {
                throw new CommandFailedException("A moniker is resolved on a project node");
            }
            Node found = AvUtil.getNodeFromMoniker((ProjectNode) node, m_moniker);
            if (found instanceof LinkNode) {
                // A moniker naming a link is followed to its target before the type check.
                found = ((LinkNode) found).getTarget();
            }
            if (!(found instanceof AbstractAssetFileNode)) {
                throw new CommandFailedException(m_moniker + " is not an asset file");
            }
            return (AbstractAssetFileNode) found;
        }
        if (m_id == null) {
            throw new CommandFailedException("No moniker or ID to check out");
        }
        List<AbstractAssetFileNode> found = AvUtil.findAssetFiles(node, m_id);
        if (found.isEmpty()) {
            throw new CommandFailedException("No asset with ID " + m_id);
        }
        // Several matches are possible; the first in the returned list is taken.
        return found.get(0);
    }
}
