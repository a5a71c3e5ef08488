package com.dratetro.dmfengine.appdata;

import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.natives.IAMAHost;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Datatype describing the JobInfo as submitted to Archive. Two jobKinds are supported:
 * <ul>
 * <li>"manual" – a manually triggered Archive job
 * <li>"automated" – an automatically instigated Archive job
 * </ul>
 * It also contains the following fields:
 * <ul>
 * <li><b>clipName</b> - name of internal clip
 * <li><b>completed</b> - indicates if Archive job has completed
 * <li><b>outputAMAFiles</b> - list of output files created by the profile
 * <li><b>profile</b> - profile information matching the profileID
 * <li><b>id</b> - job id, can be used for job specific logging
 * <li><b>originatingID</b> - ID of the originating request
 * </ul>
 */
@XmlRootElement(name = "jobInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jobInfo")
@XStreamAlias("jobInfo")
public class JobInfo {
    protected static final Logger s_Logger
            = Logger.getLogger(JobInfo.class.getPackage().getName());

    public static final String KIND_AUTOMATED = "automated";

    public static final String KIND_MANUAL = "manual";

    /**
     * unique job ID
     */
    @XmlElement(name = "id", required = false)
    @XStreamAlias("id")
    private UUID id = UUID.randomUUID();

    /**
     * the kind of job – either manual or automated
     */
    @XmlElement(name = "kind", required = false)
    @XStreamAlias("kind")
    private String kind = "";

    /**
     * the fully qualified paths to the files to be uploaded
     */
    @XmlElement(name = "path", required = true)
    @XStreamImplicit(itemFieldName = "path")
    private List<String> paths = new LinkedList<>();

    /**
     * UUID to group multiple jobs together
     */
    @XmlElement(name = "groupID", required = false)
    @XStreamAlias("groupID")
    private UUID groupID = null;

    /**
     * name of the group multiple jobs belong to.
     */
    @XmlElement(name = "groupName", required = false)
    @XStreamAlias("groupName")
    private String groupName = "";

    /**
     * ID of the profile to apply
     */
    @XmlElement(name = "profileID", required = false)
    @XStreamAlias("profileID")
    private UUID profileID = null;

    /**
     * priority of the job
     */
    @XmlElement(name = "priority", required = false)
    @XStreamAlias("priority")
    private String priority = "";


    /**
     * name of internal clip
     */
    @XmlElement(name = "clipName", required = false)
    @XStreamAlias("clipName")
    private String clipName = "";

    /**
     * AMA files to be associated with this clip
     */

    @XmlElement(name = "outputAMAFiles", required = false)
    @XStreamAlias("outputAMAFiles")
    private OutputAMAFiles outputAMAFiles = null;

    /**
     * flag indicating if job is completed or not
     */
    @XmlTransient
    @XStreamOmitField
    private boolean completed = false;

    /**
     * reference to profile matching profileID
     */
    @XmlTransient
    @XStreamOmitField
    private ProfileInfo profile = null;

    /**
     * to be used as correlation ID to trace back requests
     */
    @XmlTransient
    @XStreamOmitField
    private UUID originatingID = null;

    /**
     * AMA host used for this job
     */
    @XmlTransient
    @XStreamOmitField
    private IAMAHost amaHost;

    /**
     * full path of the clip
     */
    @XmlElement(name = "fullPathClipName", required = false)
    @XStreamAlias("fullPathClipName")
    private String fullPathClipName = "";


    /**
     * The id is assigned again here. Priority becomes "50" in place of the empty field
     * initializer.
     */
    public JobInfo() {
        id = UUID.randomUUID();
        priority = "50";
    }

    @Override
    public String toString() {
        // Shows the first path, or null when there are no paths yet.
        return "JobInfo{" + "id=" + id + ", kind=" + kind + ", path=" + ((null == paths || paths.isEmpty()) ? null : paths.get(0)) + ", groupID=" + groupID + ", groupName=" + groupName + ", profileID=" + profileID + ", priority=" + getPriority() + ", completed=" + completed + '}';
    }

    /**
     * Two jobs are equal when profileID, kind, groupID, id and groupName all match, with null
     * matching only null. Paths, priority, clip name and the transient fields are ignored. Because
     * id is random by default, separately built jobs are only equal if their ids are set to the
     * same value.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JobInfo)) {
            return false;
        }
        JobInfo incoming = (JobInfo) obj;
        // UUIDs are compared through their string forms. Objects.toString(x, null) keeps a null
        // UUID as null, so isEquals can treat null as matching only null.
        if (!(isEquals(Objects.toString(profileID, null), Objects.toString(incoming.profileID, null))
                && isEquals(kind, incoming.kind)
                && isEquals(Objects.toString(groupID, null), Objects.toString(incoming.groupID, null))
                && isEquals(Objects.toString(id, null), Objects.toString(incoming.id, null)) && isEquals(groupName, incoming.groupName))) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same five fields as equals, so equal jobs hash the same.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.id);
        hash = 59 * hash + Objects.hashCode(this.kind);
        hash = 59 * hash + Objects.hashCode(this.groupID);
        hash = 59 * hash + Objects.hashCode(this.groupName);
        hash = 59 * hash + Objects.hashCode(this.profileID);
        return hash;
    }

    /**
     * Null-safe string comparison: two nulls are equal, and null is never equal to a non-null
     * value.
     */
    private boolean isEquals(String first, String second) {
        if (null == first) {
            if (null != second) {
                return false;
            }
        } else {
            if (!first.equals(second)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new JobInfo filled by Copy(JobInfo), which also carries over this job's id. Call
     * makeUnique on the result to give it a fresh id.
     */
    public JobInfo Copy() {
        JobInfo result = new JobInfo();
        result.setId(UUID.randomUUID());
        Copy(result);
        return result;
    }

    /**
     * Copies the identifying and routing fields into result and returns it. Clip name, output AMA
     * files, completed and the AMA host are not copied. The paths list is assigned by reference,
     * so both jobs share one list.
     */
    public JobInfo Copy(JobInfo result) {
        result.setId(this.getId());
        result.setGroupID(this.getGroupID());
        result.setGroupName(this.getGroupName());
        result.setProfileID(this.getProfileID());
        // With no cached profile, the profile is looked up by profileID through the profile
        // manager.
        if (null == this.getProfile()) {
            result.setProfile(WorkflowUtils.getProfileManager().getProfile(this.getProfileID()));
        } else {
            result.setProfile(this.getProfile());
        }
        result.setPaths(this.getPaths());
        result.setKind(this.getKind());
        result.setOriginatingID(this.getOriginatingID());
        result.setPriority(this.getPriority());
        result.setFullPathClipName(this.getFullPathClipName());
        return result;
    }

    /**
     * Changes the passed instance itself and returns it; no copy is made.
     */
    public static JobInfo makeUnique(JobInfo jobInfo) {
        jobInfo.setId(UUID.randomUUID());
        return jobInfo;
    }

    /**
     * Returns normally when the job is usable. Throws IllegalArgumentException when profileID is
     * null or when there are no paths.
     */
    public void isValid() throws IllegalArgumentException {
        if (null == profileID) {
            throw new IllegalArgumentException("The target hostname or username is not supplied.");
        }
        if (paths.size() < 1) {
            throw new IllegalArgumentException("There are no paths");
        }
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public UUID getGroupID() {
        return groupID;
    }

    public void setGroupID(UUID groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public UUID getProfileID() {
        return profileID;
    }

    public void setProfileID(UUID profileID) {
        this.profileID = profileID;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * @return the priority
     */
    public String getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * @return the profile
     */
    public ProfileInfo getProfile() {
        return profile;
    }

    /**
     * @param profile the profile to set
     */
    public void setProfile(ProfileInfo profile) {
        this.profile = profile;
    }

    /**
     * @return the originatingID
     */
    public UUID getOriginatingID() {
        return originatingID;
    }

    /**
     * @param originatingID the originatingID to set
     */
    public void setOriginatingID(UUID originatingID) {
        this.originatingID = originatingID;
    }

    /**
     * @return the clipName
     */
    public String getClipName() {
        return clipName;
    }

    /**
     * @param clipName the clipName to set
     */
    public void setClipName(String clipName) {
        this.clipName = clipName;
    }
    
    /**
     * Creates the container only when createIfNull is true. Otherwise the result can be null.
     */
    public OutputAMAFiles getOutputAMAFiles(boolean createIfNull) {
        if ((null == outputAMAFiles) && createIfNull) {
            outputAMAFiles = new OutputAMAFiles();
        }
        return outputAMAFiles;
    }

    public void setOutputAMAFiles(OutputAMAFiles outputAMAFiles) {
        this.outputAMAFiles = outputAMAFiles;
    }

    /**
     * Creates the container when needed. A file name already in the list is not added twice.
     */
    public void addOutputAMAFile(String fileName) {
        if (null == outputAMAFiles) {
            outputAMAFiles = new OutputAMAFiles();
        }
        outputAMAFiles.addOutputAMAFile(new OutputAMAFile(fileName));
    }
    
    public void setAMAHost(IAMAHost amaHost) {
        this.amaHost = amaHost;
    }

    public IAMAHost getAMAHost() {
        return amaHost;
    }

    /**
     * @return the fullPathClipName
     */
    public String getFullPathClipName() {
        return fullPathClipName;
    }

    /**
     * @param fullPathClipName the fullPathClipName to set
     */
    public void setFullPathClipName(String fullPathClipName) {
        this.fullPathClipName = fullPathClipName;
    }

}
