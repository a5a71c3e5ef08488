package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <b>File:</b> OutputDetail.java <br>
 * This class encapsulates volumes to use for an Output Profile.<br>
 */

@XmlRootElement(name = "outputDetail")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FbxProfileOutputDetailType")
@XStreamAlias("outputDetail")
public class OutputDetail
{

    /**
     * Unlike the audio volume, this element has no required flag, so the video volume may be
     * absent from the XML.
     */
    @XmlElement(name = "filesystemVideoVolume")
    @XStreamAlias("filesystemVideoVolume")
    private String filesystemVideoVolume = null;

    /**
     * @return the filesystemVideoVolume for an output profile
     */
    public String getFilesystemVideoVolume()
    {
        return filesystemVideoVolume;
    }

    /**
     * @param filesystemVideoVolumeToSet
     *            the filesystemVideoVolume to set
     */
    public void setFilesystemVideoVolume(String filesystemVideoVolumeToSet)
    {
        filesystemVideoVolume = filesystemVideoVolumeToSet;
    }

    /**
     * Marked required but null by default, and this class enforces no value. The constructor or
     * setter has to supply one for the element to be written.
     */
    @XmlElement(name = "filesystemAudioVolume", required = true)
    @XStreamAlias("filesystemAudioVolume")
    private String filesystemAudioVolume = null;

    /**
     * @return the filesystemAudioVolume for an output profile
     */
    public String getFilesystemAudioVolume()
    {
        return filesystemAudioVolume;
    }

    /**
     * @param filesystemAudioVolumeToSet
     *            the filesystemAudioVolume to set
     */
    public void setFilesystemAudioVolume(String filesystemAudioVolumeToSet)
    {
        filesystemAudioVolume = filesystemAudioVolumeToSet;
    }

    /**
     * All three child profiles start null and are left out of the XML while null. Their getters
     * can return null, so callers need to check.
     */
    @XmlElement(name = "outputTranscodeVideoProfile", required = false)
    @XStreamAlias("outputTranscodeVideoProfile")
    private OutputTranscodeVideoProfile outputTranscodeVideoProfile = null;

    /**
     * @return the outputTranscodeVideoProfile for an output profile
     */
    public OutputTranscodeVideoProfile getOutputTranscodeVideoProfile()
    {
        return outputTranscodeVideoProfile;
    }

    /**
     * @param outputTranscodeVideoProfileToSet
     *            the outputTranscodeVideoProfile to set
     */
    public void setOutputTranscodeVideoProfile(
            OutputTranscodeVideoProfile outputTranscodeVideoProfileToSet)
    {
        outputTranscodeVideoProfile = outputTranscodeVideoProfileToSet;
    }

    /**
     * This can be set together with the transcode profile; this class does not make the two
     * mutually exclusive.
     */
    @XmlElement(name = "outputConsolidateVideoProfile", required = false)
    @XStreamAlias("outputConsolidateVideoProfile")
    private OutputConsolidateVideoProfile outputConsolidateVideoProfile = null;

    /**
     * @return the outputConsolidateVideoProfile for an output profile
     */
    public OutputConsolidateVideoProfile getOutputConsolidateVideoProfile()
    {
        return outputConsolidateVideoProfile;
    }

    /**
     * @param outputConsolidateVideoProfileToSet
     *            the outputConsolidateVideoProfile to set
     */
    public void setOutputConsolidateVideoProfile(
            OutputConsolidateVideoProfile outputConsolidateVideoProfileToSet)
    {
        outputConsolidateVideoProfile = outputConsolidateVideoProfileToSet;
    }

    /**
     * A null here means no audio profile at all. That differs from a new OutputAudioProfile, which
     * carries PCM, 48000 Hz and 16-bit defaults.
     */
    @XmlElement(name = "outputAudioProfile", required = false)
    @XStreamAlias("outputAudioProfile")
    private OutputAudioProfile outputAudioProfile = null;

    /**
     * @return the {@link OutputAudioProfile} to be applied for an Output Profile
     */
    public OutputAudioProfile getOutputAudioProfile()
    {
        return outputAudioProfile;
    }

    /**
     * @param outputAudioProfileToSet
     *            the {@link OutputAudioProfile} to set
     */
    public void setOutputAudioProfile(OutputAudioProfile outputAudioProfileToSet)
    {
        outputAudioProfile = outputAudioProfileToSet;
    }

    public OutputDetail()
    {
        super();
    }

    /**
     * Sets only the two volumes; the transcode, consolidate and audio profiles stay null.
     */
    public OutputDetail(String filesystemVideoVolume, String filesystemAudioVolume)
    {
        super();
        this.filesystemVideoVolume = filesystemVideoVolume;
        this.filesystemAudioVolume = filesystemAudioVolume;
    }
}
