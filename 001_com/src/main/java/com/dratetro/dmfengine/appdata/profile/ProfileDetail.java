package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <b>File:</b> ProfileDetail.java <br>
 * This class encapsulates all the data related to the Profile.<br>
 */
@XmlRootElement(name = "profileDetail")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileDetail")
@XStreamAlias("profileDetail")
public class ProfileDetail
{

    /**
     * By default profile type=EDITOR.USERSPECIFIEDFOLDER
     */
    @XmlTransient
    @XStreamOmitField
    public static final String DMF_PROFILE_TYPE = "EDITOR.USERSPECIFIEDFOLDER";

    /**
     * All descriptive fields start null and are left out of the XML until set. Only profileType
     * has a default.
     */
    @XmlElement(name = "profileName", required = false)
    @XStreamAlias("profileName")
    private String profileName = null;

    /**
     * No GUID is generated here. A profile from either constructor has none until setProfileGUID
     * is called.
     */
    @XmlElement(name = "profileGUID", required = false)
    @XStreamAlias("profileGUID")
    private UUID profileGUID = null;

    @XmlElement(name = "profileTag", required = false)
    @XStreamAlias("profileTag")
    private String profileTag = null;

    @XmlElement(name = "profileShortDescription", required = false)
    @XStreamAlias("profileShortDescription")
    private String profileShortDescription = null;

    /**
     * Kept as a plain string; no timestamp format is parsed or checked.
     */
    @XmlElement(name = "profileCreatedTimestamp", required = false)
    @XStreamAlias("profileCreatedTimestamp")
    private String profileCreatedTimestamp = null;

    @XmlElement(name = "profileCreatorApplication", required = false)
    @XStreamAlias("profileCreatorApplication")
    private String profileCreatorApplication = null;

    /**
     * The value is assigned as given (by default set to EDITOR.USERSPECIFIEDFOLDER).
     */
    @XmlElement(name = "profileType", required = false)
    @XStreamAlias("profileType")
    private String profileType = DMF_PROFILE_TYPE;

    public ProfileDetail()
    {
        super();
    }

    /**
     * Sets only the name. GUID, tag, description, timestamp and creator stay null, and profileType
     * stays DMF_PROFILE_TYPE.
     */
    public ProfileDetail(String profileName)
    {
        super();
        this.profileName = profileName;
    }

    /**
     * @return the profileName of the profile
     */
    public String getProfileName()
    {
        return profileName;
    }

    /**
     * @param profileNameToSet
     *            the profileName to set
     */
    public void setProfileName(String profileNameToSet)
    {
        profileName = profileNameToSet;
    }

    /**
     * @return the profileGUID of the profile
     */
    public UUID getProfileGUID()
    {
        return profileGUID;
    }

    /**
     * @param uuid
     *            the {@link UUID} to set
     */
    public void setProfileGUID(UUID uuid)
    {
        // The UUID is stored as given; null clears it.
        profileGUID = uuid;
    }

    /**
     * @return the profileTag of the profile
     */
    public String getProfileTag()
    {
        return profileTag;
    }

    /**
     * @param profileTagToSet
     *            the profileTag to set
     */
    public void setProfileTag(String profileTagToSet)
    {
        profileTag = profileTagToSet;
    }

    /**
     * @return the profileDescription of the profile
     */
    public String getProfileShortDescription()
    {
        return profileShortDescription;
    }

    /**
     * @param profileDescriptionToSet
     *            the profileDescription to set
     */
    public void setProfileShortDescription(String profileDescriptionToSet)
    {
        profileShortDescription = profileDescriptionToSet;
    }

    /**
     * @return the profileCreatedTimestamp of the profile
     */
    public String getProfileCreatedTimestamp()
    {
        return profileCreatedTimestamp;
    }

    /**
     * @param profileCreatedTimestampToSet
     *            the profileCreatedTimestamp to set
     */
    public void setProfileCreatedTimestamp(String profileCreatedTimestampToSet)
    {
        profileCreatedTimestamp = profileCreatedTimestampToSet;
    }

    /**
     * @return the profileCreatorApplication of the profile
     */
    public String getProfileCreatorApplication()
    {
        return profileCreatorApplication;
    }

    /**
     * @param profileCreatorApplicationToSet
     *            the profileCreatorApplication to set
     */
    public void setProfileCreatorApplication(String profileCreatorApplicationToSet)
    {
        profileCreatorApplication = profileCreatorApplicationToSet;
    }

    /**
     * @return the profileType of the profile
     */
    public String getProfileType()
    {
        return profileType;
    }

    /**
     * @param profileTypeToSet
     *            the profileType to set
     */
    public void setProfileType(String profileTypeToSet)
    {
        // Any string is accepted, including null, which drops the default type from the XML.
        profileType = profileTypeToSet;
    }
}
