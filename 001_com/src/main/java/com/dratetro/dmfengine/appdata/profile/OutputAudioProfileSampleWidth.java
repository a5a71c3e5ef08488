package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <b>File:</b> OutputAudioProfileSampleWidth.java <br>
 * This class encapsulates AudioOptions sample width for an Output Profile.<br>
 */

@XmlRootElement(name = "audioSampleWidth")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "audioSampleWidth")
@XStreamAlias("audioSampleWidth")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = "value")
public class OutputAudioProfileSampleWidth
{

    /**
     * 16 bits
     */
    @XmlTransient
    @XStreamOmitField
    public static final int AUDIO_WIDTH_16 = 16;

    /**
     * 24 bits
     */
    @XmlTransient
    @XStreamOmitField
    public static final int AUDIO_WIDTH_24 = 24;

    /**
     * This is an optional attribute that defaults to true. JAXB keeps the true when the attribute
     * is absent.
     */
    @XmlAttribute(name = "enabled", required = false)
    @XStreamAlias("enabled")
    @XStreamAsAttribute
    private boolean enabled = true;

    /**
     * @return the enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @param enabledToSet
     *            the enabled to set
     */
    public void setEnabled(boolean enabledToSet)
    {
        enabled = enabledToSet;
    }

    /**
     * The field is an Integer, so an unset width stays null rather than 0. Only OutputAudioProfile
     * seeds it with 16.
     */
    @XmlValue
    private Integer value = null;

    /**
     * @return the value used in the field a sample width of the AudioOptions
     */
    public Integer getValue()
    {
        return value;
    }

    /**
     * @param valueToSet
     *            the sample width of the value to set
     */
    public void setValue(Integer valueToSet)
    {
        // The value is not checked against AUDIO_WIDTH_16 or AUDIO_WIDTH_24; any Integer,
        // including null, is stored.
        value = valueToSet;
    }

    public OutputAudioProfileSampleWidth()
    {
        super();
    }

    /**
     * Only the width is set here; enabled stays true.
     */
    public OutputAudioProfileSampleWidth(Integer value)
    {
        super();
        this.value = value;
    }

    public OutputAudioProfileSampleWidth(Integer value, boolean enabled)
    {
        super();
        this.value = value;
        this.enabled = enabled;
    }
}
