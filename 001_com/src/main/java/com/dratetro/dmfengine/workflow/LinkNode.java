/*
 * A workflow node that extracts AAF files from the incoming UNC path through the workflow job's
 * AMA host. A path that is a regular file goes through extractAAFFromFile; any other path goes
 * through extractAAFFromVolume. Output is written to a per-job directory under the shared temp AAF
 * root, and that directory is created while holding a class-wide lock. The options string passed
 * to the host is the job profile's settings XML, or an empty fallback, with the autoCheckin flag
 * appended. The extracted file names become the outgoing AMA AAF list; a reported extraction
 * failure throws IllegalStateException.
 */
package com.dratetro.dmfengine.workflow;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.profile.ProfileSettings;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "linkNode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "linkNode")
public class LinkNode extends BaseWorkflowNode {
    private static final java.util.logging.Logger logger =
        java.util.logging.Logger.getLogger(LinkNode.class.getName());
    /**
     * Static, so all LinkNode instances share it: the exists/mkdir checks for the root and per-job
     * directories cannot interleave across threads.
     */
    private static final Object linkLock = new Object();
    @XmlElement(name = "profileSettings", required = false)
    private ProfileSettings profileSettings = null;
    /**
     * Not serialized, so a node rebuilt by JAXB has false until setAutoCheckin is called.
     */
    @XmlTransient
    private boolean autoCheckin = false;

    @Override
    public int getPercentComplete() {
        // Progress is 0 or 100 only; a node whose directory creation failed stays at 0 because it
        // is never marked executed.
        return wasExecuted() ? 100 : 0;
    }

    public LinkNode() {
    }

    public LinkNode(final IWorkflow workflow) {
        super(workflow);
    }

    public LinkNode(final IWorkflow workflow, final ProfileSettings profileSettings,
        final boolean autoCheckin) {
        super(workflow);
        this.profileSettings = profileSettings;
        this.autoCheckin = autoCheckin;
    }

    @Override
    public boolean executeSlice() {
        final String pathClipName = null != getJobInfo()
            ? getJobInfo().getFullPathClipName()
            : outFlowParameters.getUncPath();
        logger.log(Level.INFO, "calling LinkNode.executeSlice() for \"{0}\"", pathClipName);
        // create output tmp dir
        String outputDir = "";
        /* Synchronize on the link lock to allow only one thread at a time to attempt to create the
         * directory.
         */
        synchronized (linkLock) {
            // Uses mkdir, not mkdirs, so the root's parent must already exist; a failure here is
            // only logged, and the per-job mkdir below then fails too.
            File tempDir = new File(WorkflowUtils.tempAAFDirectoryPath);
            if (!tempDir.exists()) {
                final boolean mkdir = tempDir.mkdir();
                if (!mkdir) {
                    logger.log(Level.SEVERE, "cannot create temp output root directory {0}",
                        WorkflowUtils.tempAAFDirectoryPath);
                }
            }
            // For example, root "/tmp/aaf" and originating ID "42" give "/tmp/aaf/42/" on a "/"
            // separator system, with a trailing separator.
            outputDir = WorkflowUtils.tempAAFDirectoryPath + File.separator
                + getWorkflow().getJobInfo().getOriginatingID() + File.separator;
            final File outputDirFile = new File(outputDir);
            // An existing directory is reused; if creation fails the method returns true without
            // setExecuted, so the node reports success but stays unexecuted.
            if (!outputDirFile.exists() && !outputDirFile.mkdir()) {
                logger.log(Level.SEVERE, "cannot create output temp directory {0}", outputDir);
                return true;
            }
        }
        // The options come from the workflow job's profile, not from this node's profileSettings
        // field.
        String xmlOptions = getWorkflow().getJobInfo().getProfile().getProfileSettings().JAXBSerialize();
        if (null == xmlOptions) {
            xmlOptions = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><profileSettings/>";
            logger.log(Level.WARNING,
                "null profileSettings xml serialization, metadata may be incorrect after link operation");
        }
        // The flag is appended after the whole XML document, giving, for example,
        // "...<profileSettings/><autoCheckin>false</autoCheckin>".
        xmlOptions += "<autoCheckin>" + isAutoCheckin() + "</autoCheckin>";
        logger.log(Level.FINER, "extractAAFFromFile xmlOptions is {0}", xmlOptions);
        final File inputFile = new File(inFlowParameters.getUncPath());
        // isFile is false both for directories and for paths that do not exist, so both take the
        // volume branch.
        if (inputFile.isFile()) {
            logger.log(Level.INFO, "AMA link to file: {0}", inFlowParameters.getUncPath());
            /* if it's a file use it for ama link. */
            final String[] result = getWorkflow().getJobInfo().getAMAHost().extractAAFFromFile(
                inFlowParameters.getUncPath(), outputDir, xmlOptions);
            // result[0] holds the extracted file name and result[1] the error text; an empty name
            // means failure.
            if (result[0].length() < 1) {
                logger.log(Level.SEVERE, "could not extract a clip from file {0}",
                    inFlowParameters.getUncPath());
                throw new IllegalStateException(String.format(
                    "AMA Link operation failed for file '%s' : %s", inFlowParameters.getUncPath(),
                    result[1]));
            }
            logger.log(Level.INFO, "extracted clip in file {0} from file {1}",
                new Object[] {result[0], inFlowParameters.getUncPath()});
            // A single-element list, so later nodes read the file result and the volume result the
            // same way.
            outFlowParameters.setAmaAAFs(Collections.singletonList(result[0]));
        } else {
            logger.log(Level.INFO, "AMA link to volume: {0}", inFlowParameters.getUncPath());
            final List<String> response = getWorkflow().getJobInfo().getAMAHost()
                .extractAAFFromVolume(inFlowParameters.getUncPath(), outputDir, xmlOptions);
            // The response must hold at least one entry, the trailing error slot; an empty list
            // would make get(resSize - 1) throw.
            final int resSize = response.size();
            // the last entry holds the error message, empty on success
            if (!response.get(resSize - 1).isEmpty()) {
                logger.log(Level.SEVERE, "could not extract clips from volume {0}",
                    inFlowParameters.getUncPath());
                throw new IllegalStateException(String.format(
                    "AMA Link operation failed for folder '%s' : %s",
                    inFlowParameters.getUncPath(), response.get(resSize - 1)));
            }
            // subList is a view backed by response; for example, ["a.aaf", "b.aaf", ""] yields
            // ["a.aaf", "b.aaf"].
            final List<String> filenamesOnly = response.subList(0, resSize - 1);
            for (String oneFile : filenamesOnly) {
                logger.log(Level.INFO, "extracted clip in file {0} from volume {1}",
                    new Object[] {oneFile, inFlowParameters.getUncPath()});
            }
            /* if it's a volume use it for ama link */
            outFlowParameters.setAmaAAFs(filenamesOnly);
        }
        // The node is marked executed only on the success paths; either IllegalStateException
        // leaves it unexecuted.
        setExecuted(true);
        return true;
    }

    @Override
    public IJob.State getCurrentState() {
        return IJob.State.LINK_AMA;
    }

    public ProfileSettings getProfileSettings() {
        return profileSettings;
    }

    public void setProfileSettings(final ProfileSettings profileSettings) {
        this.profileSettings = profileSettings;
    }

    /**
     * This value is read when the options string is built, so it must be set before executeSlice
     * runs.
     */
    public boolean isAutoCheckin() {
        return autoCheckin;
    }

    public void setAutoCheckin(final boolean autoCheckin) {
        this.autoCheckin = autoCheckin;
    }
}
