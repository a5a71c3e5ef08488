package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds transcode video settings. OutputDetail uses it directly, and OutputConsolidateVideoProfile
 * uses it as transcodeOptions. The schema type name differs from the root element name, so
 * renaming one does not rename the other.
 */
@XmlRootElement(name = "outputTranscodeVideoProfile")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FbxOutputTranscodeVideoProfileType")
@XStreamAlias("outputTranscodeVideoProfile")
public class OutputTranscodeVideoProfile
{

    /**
     * Marked required but starts null. Only the two-argument constructor or the setter fills it.
     */
    @XmlElement(name = "videoCompressionType", required = true)
    @XStreamAlias("videoCompressionType")
    private VideoCompressionType videoCompressionType = null;

    /**
     * @return the videoCompressionType applied for an output profile
     */
    public VideoCompressionType getVideoCompressionType()
    {
        return videoCompressionType;
    }

    /**
     * @param videoCompressionTypeToSet
     *            the videoCompressionType to set
     */
    public void setVideoCompressionType(VideoCompressionType videoCompressionTypeToSet)
    {
        videoCompressionType = videoCompressionTypeToSet;
    }

    /**
     * The project type, color space and raster are free strings with no validation. Null values
     * are left out of the XML.
     */
    @XmlElement(name = "videoProjectType", required = false)
    @XStreamAlias("videoProjectType")
    private String videoProjectType = null;

    /**
     * @return the videoProjectType applied for an output profile
     */
    public String getVideoProjectType()
    {
        return videoProjectType;
    }

    /**
     * @param videoProjectTypeToSet
     *            the videoProjectType to set
     */
    public void setVideoProjectType(String videoProjectTypeToSet)
    {
        videoProjectType = videoProjectTypeToSet;
    }

    @XmlElement(name = "videoColorSpace", required = false)
    @XStreamAlias("videoColorSpace")
    private String videoColorSpace = null;

    /**
     * @return the videoColorSpace applied for an output profile
     */
    public String getVideoColorSpace()
    {
        return videoColorSpace;
    }

    /**
     * @param videoColorSpaceToSet
     *            the videoColorSpace to set
     */
    public void setVideoColorSpace(String videoColorSpaceToSet)
    {
        videoColorSpace = videoColorSpaceToSet;
    }

    @XmlElement(name = "videoRaster", required = false)
    @XStreamAlias("videoRaster")
    private String videoRaster = null;

    /**
     * @return the videoRaster applied for an output profile
     */
    public String getVideoRaster()
    {
        return videoRaster;
    }

    /**
     * @param videoRasterToSet
     *            the videoRaster to set
     */
    public void setVideoRaster(String videoRasterToSet)
    {
        videoRaster = videoRasterToSet;
    }

    /**
     * This is a primitive int, so it is always written, as 0 when never set.
     */
    @XmlElement(name = "videoDebayerSetting", required = false)
    @XStreamAlias("videoDebayerSetting")
    private int videoDebayerSetting = 0;

    /**
     * @return the videoDebayerSetting applied for an output profile
     */
    public int getVideoDebayerSetting()
    {
        return videoDebayerSetting;
    }

    /**
     * @param videoDebayerSettingToSet
     *            the videoDebayerSetting to set
     */
    public void setVideoDebayerSetting(int videoDebayerSettingToSet)
    {
        videoDebayerSetting = videoDebayerSettingToSet;
    }

    /**
     * Has no required flag, but as a primitive it is still always written, false by default.
     */
    @XmlElement(name = "videoIncludeReformattedContent")
    @XStreamAlias("videoIncludeReformattedContent")
    private boolean videoIncludeReformattedContent = false;

    /**
     * @return the videoIncludeReformattedContent applied for an output profile
     */
    public boolean isVideoIncludeReformattedContent()
    {
        return videoIncludeReformattedContent;
    }

    /**
     * @param videoIncludeReformattedContentToSet
     *            the videoIncludeReformattedContent to set
     */
    public void setVideoIncludeReformattedContent(boolean videoIncludeReformattedContentToSet)
    {
        videoIncludeReformattedContent = videoIncludeReformattedContentToSet;
    }

    /**
     * Apply color transformations applied for an output profile
     */
    @XmlElement(name = "applyColorTransformations")
    @XStreamAlias("applyColorTransformations")
    private boolean applyColorTransformations = false;

    /**
     * Reads the flag, which stays false unless set.
     */
    public boolean isApplyColorTransformations()
    {
        return applyColorTransformations;
    }

    public void setApplyColorTransformations(boolean applyColorTransformationsToSet)
    {
        applyColorTransformations = applyColorTransformationsToSet;
    }

    public OutputTranscodeVideoProfile()
    {
        super();
    }

    /**
     * The remaining fields keep their defaults: null strings, debayer setting 0, and no color
     * transformations.
     */
    public OutputTranscodeVideoProfile(
            VideoCompressionType videoCompressionType,
            boolean videoIncludeReformattedContent)
    {
        super();
        this.videoCompressionType = videoCompressionType;
        this.videoIncludeReformattedContent = videoIncludeReformattedContent;
    }
}
