/*
 * Holds link settings for an output: a multichannel audio setting, an optional audio start time
 * option and an optional preferred plugin. JAXB and XStream map it to a linkDetail element. The
 * three-argument constructor fills every field at once, while the setters change them one at a
 * time. JAXBSerialize turns the object, including its nested plugin detail, into a formatted XML
 * string, or null on failure.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class provides Linking Detail for an output.
 */

@XmlRootElement(name = "linkDetail")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "linkDetail")
@XStreamAlias("linkDetail")
public class LinkDetail {
    
    // Serialization Support
    private static final Logger logger = Logger.getLogger(LinkDetail.class.getName());
    
    // -- Constants --

    // Audio start time option for AMA linking
    public static final String AUDIO_START_TIME_OPTION_23_98 = "23.98";
    /**
     * These option strings contain spaces and decimal points and are stored and written exactly as
     * given. The field also accepts any other string.
     */
    public static final String AUDIO_START_TIME_OPTION_24 = "24";
    public static final String AUDIO_START_TIME_OPTION_25 = "25";
    public static final String AUDIO_START_TIME_OPTION_29_97_DF = "29.97 DF";
    public static final String AUDIO_START_TIME_OPTION_29_97_NDF = "29.97 NDF";
    public static final String AUDIO_START_TIME_OPTION_30_DF = "30 DF";
    public static final String AUDIO_START_TIME_OPTION_30_NDF = "30 NDF";

    /**
     * Leaves every field null, so only elements set later appear in the XML. JAXB relies on this
     * constructor when unmarshalling.
     */
    public LinkDetail() {

    }

    /**
     * The audio start time is the second parameter here but a separate optional element in the
     * XML. The plugin detail is kept by reference, not copied, so later changes to it show here.
     */
    public LinkDetail(String multichannelAudio, String amaAudioStartTimeOption,
            AmaPreferredPluginDetail amaPreferredPluginDetail) {

        this.multichannelAudio = multichannelAudio;
        this.amaAudioStartTimeOption = amaAudioStartTimeOption;
        this.amaPreferredPluginDetail = amaPreferredPluginDetail;

    }

    /**
     * Marked required, yet it starts null and is never checked. A default-built instance therefore
     * marshals without this element.
     */
    @XmlElement(name = "multichannelAudio", required = true)
    @XStreamAlias("multichannelAudio")
    private String multichannelAudio = null;

    /**
     * @return the multichannelAudio
     */
    public String getMultichannelAudio() {
        return multichannelAudio;
    }

    /**
     * @param multichannelAudio the multichannelAudio to set
     */
    public void setMultichannelAudio(String multichannelAudio) {
        this.multichannelAudio = multichannelAudio;
    }

    // --- AMA Preferred Plugin Detail ----
    @XmlElement(name = "amaPreferredPluginDetail", required = false)
    @XStreamAlias("amaPreferredPluginDetail")
    private AmaPreferredPluginDetail amaPreferredPluginDetail = null;

    /**
     * @return the amaPreferredPluginDetail
     */
    public AmaPreferredPluginDetail getAmaPreferredPluginDetail() {
        return amaPreferredPluginDetail;
    }

    /**
     * @param amaPreferredPluginDetail the amaPreferredPluginDetail to set
     */
    public void setAmaPreferredPluginDetail(AmaPreferredPluginDetail amaPreferredPluginDetail) {
        this.amaPreferredPluginDetail = amaPreferredPluginDetail;
    }

    /**
     * Optional and null by default; setting it to one of the constants above or to any other
     * string writes that text verbatim.
     */
    @XmlElement(name = "amaAudioStartTimeOption", required = false)
    @XStreamAlias("amaAudioStartTimeOption")
    private String amaAudioStartTimeOption = null;

    /**
     * @return the amaAudioStartTimeOption
     */
    public String getAmaAudioStartTimeOption() {
        return amaAudioStartTimeOption;
    }

    /**
     * @param amaAudioStartTimeOption the amaAudioStartTimeOption to set
     */
    public void setAmaAudioStartTimeOption(String amaAudioStartTimeOption) {
        this.amaAudioStartTimeOption = amaAudioStartTimeOption;
    }

    /**
     * Used to serialize this class to XML
     */
    public String JAXBSerialize() {

        String result = null;

        try {
            // Binding only LinkDetail is enough, because JAXB follows the amaPreferredPluginDetail
            // field type to its class.
            JAXBContext context = JAXBContext.newInstance(LinkDetail.class);
            Marshaller m = context.createMarshaller();

            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            result = stringWriter.toString();
        }
        catch (JAXBException ex) {
            // Logs the full exception at SEVERE with no message text and does not rethrow it. The
            // null result is the only failure signal to callers.
            logger.log(Level.SEVERE, null, ex);
            result = null;
        }

        return result;
    }

}
