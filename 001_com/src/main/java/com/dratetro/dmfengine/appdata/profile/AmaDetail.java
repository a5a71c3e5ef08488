/*
 * Holds video and audio link policy choices plus specific video and audio targets for AMA linking.
 * JAXB and XStream map it to an amaDetail element whose four children are all optional. Each
 * setter stores its argument as given, with no check against the policy constants and no tie
 * between a policy field and its specific field.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class provides AMA Linking Detail for this activity.
 * 
 */

@XmlRootElement(name="amaDetail")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="amaDetail")
@XStreamAlias("amaDetail")
public class AmaDetail {
    
    // AMA link policy values
    public static final String LINK_POLICY_MOST_COMPRESSED = "MOSTCOMPRESSED";
    /**
     * The policy fields are plain strings, so a value outside these constants is stored and
     * written unchanged.
     */
    public static final String LINK_POLICY_HIGHEST_QUALITY = "HIGHESTQUALITY";
    public static final String LINK_POLICY_SPECIFIC_QUALITY = "SPECIFICQUALITY";
    public static final String LINK_POLICY_CLOSEST = "CLOSEST";
    
// -- AMA Detail (Linking) --
    
    @XmlElement(name="amaLinkPolicyVideo", required=false)
    @XStreamAlias("amaLinkPolicyVideo")    
    private String amaLinkPolicyVideo = null;

    /**
     * @return the amaLinkPolicyVideo
     */
    public String getAmaLinkPolicyVideo() {
        // Returns null until a value is set or read from XML, since the field starts null and its
        // element is optional.
        return amaLinkPolicyVideo;
    }

    /**
     * @param amaLinkPolicyVideo the amaLinkPolicyVideo to set
     */
    public void setAmaLinkPolicyVideo(String amaLinkPolicyVideo) {
        this.amaLinkPolicyVideo = amaLinkPolicyVideo;
    }
    
    @XmlElement(name="amaLinkPolicyAudio", required=false)
    @XStreamAlias("amaLinkPolicyAudio")    
    private String amaLinkPolicyAudio = null;

    /**
     * @return the amaLinkPolicyAudio
     */
    public String getAmaLinkPolicyAudio() {
        // Null until set, like the video policy; in that case the amaLinkPolicyAudio element is
        // left out of the XML.
        return amaLinkPolicyAudio;
    }

    /**
     * @param amaLinkPolicyAudio the amaLinkPolicyAudio to set
     */
    public void setAmaLinkPolicyAudio(String amaLinkPolicyAudio) {
        this.amaLinkPolicyAudio = amaLinkPolicyAudio;
    }
    
    @XmlElement(name="amaLinkSpecificVideo", required=false)
    @XStreamAlias("amaLinkSpecificVideo")    
    private String amaLinkSpecificVideo = null;

    /**
     * @return the amaLinkSpecificVideo
     */
    public String getAmaLinkSpecificVideo() {
        return amaLinkSpecificVideo;
    }

    /**
     * @param amaLinkSpecificVideo the amaLinkSpecificVideo to set
     */
    public void setAmaLinkSpecificVideo(String amaLinkSpecificVideo) {
        this.amaLinkSpecificVideo = amaLinkSpecificVideo;
    }
    
    /**
     * Unlike the other three fields, this is a nested OutputAudioProfile, so it marshals as a
     * child element structure rather than as text. It stays absent from the XML while null.
     */
    @XmlElement(name="amaLinkSpecificAudio", required=false)
    @XStreamAlias("amaLinkSpecificAudio")    
    private OutputAudioProfile amaLinkSpecificAudio = null;

    /**
     * @return the amaLinkSpecificAudio
     */
    public OutputAudioProfile getAmaLinkSpecificAudio() {
        return amaLinkSpecificAudio;
    }

    /**
     * @param amaLinkSpecificAudio the amaLinkSpecificAudio to set
     */
    public void setAmaLinkSpecificAudio(OutputAudioProfile amaLinkSpecificAudio) {
        // Stores the reference itself, so later changes to the passed profile show through the
        // getter.
        this.amaLinkSpecificAudio = amaLinkSpecificAudio;
    }
   
}
