package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <b>File:</b> OutputConsolidateVideoProfile.java <br>
 * This class encapsulates VideoOptions consolidate options for an Output Profile.<br>
 */
@XmlRootElement(name = "outputConsolidateVideoProfile")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputConsolidateVideoProfile")
@XStreamAlias("outputConsolidateVideoProfile")
public class OutputConsolidateVideoProfile
{

    /**
     * This is a primitive boolean, so it is always written, as false when never set.
     */
    @XmlElement(name = "videoSkipOnTarget", required = false)
    @XStreamAlias("videoSkipOnTarget")
    private boolean videoSkipOnTarget = false;

    /**
     * @return the videoSkipOnTarget applied for an output profile
     */
    public boolean isVideoSkipOnTarget()
    {
        return videoSkipOnTarget;
    }

    /**
     * @param videoSkipOnTargetToSet
     *            the videoSkipOnTarget value to set
     */
    public void setVideoSkipOnTarget(boolean videoSkipOnTargetToSet)
    {
        videoSkipOnTarget = videoSkipOnTargetToSet;
    }

    /**
     * Defaults to false and is a primitive, so it is always present in the XML.
     */
    @XmlElement(name = "videoRelinkSkippedToTarget", required = false)
    @XStreamAlias("videoRelinkSkippedToTarget")
    private boolean videoRelinkSkippedToTarget = false;

    /**
     * @return the videoRelinkSkippedToTarget applied for an output profile
     */
    public boolean isVideoRelinkSkippedToTarget()
    {
        return videoRelinkSkippedToTarget;
    }

    /**
     * @param videoRelinkSkippedToTargetToSet
     *            the videoRelinkSkippedToTarget value to set
     */
    public void setVideoRelinkSkippedToTarget(boolean videoRelinkSkippedToTargetToSet)
    {
        videoRelinkSkippedToTarget = videoRelinkSkippedToTargetToSet;
    }

    /**
     * Defaults to false. Setting this to true does not create transcodeOptions; the two are set
     * separately.
     */
    @XmlElement(name = "performTranscodeIfConsolidateFails", required = false)
    @XStreamAlias("performTranscodeIfConsolidateFails")
    private boolean performTranscodeIfConsolidateFails = false;

    /**
     * @return true using transcode if consolidate fails
     */
    public boolean isPerformTranscodeIfConsolidateFails()
    {
        return performTranscodeIfConsolidateFails;
    }

    /**
     * @param performTranscodeIfConsolidateFailsToSet
     *            the performTranscodeIfConsolidateFails value to set
     */
    public void setPerformTranscodeIfConsolidateFails(boolean performTranscodeIfConsolidateFailsToSet)
    {
        performTranscodeIfConsolidateFails = performTranscodeIfConsolidateFailsToSet;
    }

    /**
     * Reuses the transcode profile type under the element name transcodeOptions. It is null by
     * default and left out of the XML while null, so callers of the getter must handle null even
     * when performTranscodeIfConsolidateFails is true.
     */
    @XmlElement(name = "transcodeOptions", required = false)
    @XStreamAlias("transcodeOptions")
    private OutputTranscodeVideoProfile transcodeOptions = null;

    /**
     * @return the transcode options
     */
    public OutputTranscodeVideoProfile getTranscodeOptions()
    {
        return transcodeOptions;
    }

    /**
     * @param transcodeOptionsToSet
     *            the transcodeOptions to set
     */
    public void setTranscodeOptions(OutputTranscodeVideoProfile transcodeOptionsToSet)
    {
        transcodeOptions = transcodeOptionsToSet;
    }

    public OutputConsolidateVideoProfile()
    {
        super();
    }

    /**
     * Sets only the skip and relink flags. The transcode fallback stays false and its options stay
     * null.
     */
    public OutputConsolidateVideoProfile(boolean videoSkipOnTarget,
            boolean videoRelinkSkippedToTarget)
    {
        super();
        this.videoSkipOnTarget = videoSkipOnTarget;
        this.videoRelinkSkippedToTarget = videoRelinkSkippedToTarget;
    }
}
