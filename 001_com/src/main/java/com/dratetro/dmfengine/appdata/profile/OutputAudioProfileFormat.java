/*
 * Holds one audio format choice for an output profile: a string value plus an enabled flag. JAXB
 * and XStream both map it to the same XML shape, an audioFormat element whose text is the value
 * and whose optional enabled attribute carries the flag. The string constants are excluded from
 * both mappings and serve only as values callers pass in. A new instance holds PCM and is enabled
 * until a constructor or setter changes it.
 */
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
 * <b>File:</b> OutputAudioProfileFormat.java <br>
 * This class encapsulates AudioOptions format for an Output Profile.<br>
 */

@XmlRootElement(name = "audioFormat")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "audioFormat")
@XStreamAlias("audioFormat")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = "value")
public class OutputAudioProfileFormat
{

    /**
     * PCM
     */
    @XmlTransient
    @XStreamOmitField
    public static final String AUDIO_FORMAT_PCM = "PCM";

    /**
     * AAC
     */
    @XmlTransient
    @XStreamOmitField
    public static final String AUDIO_FORMAT_AAC = "AAC";

    /**
     * MPEG-1 Layer 2 (MP2)
     */
    @XmlTransient
    @XStreamOmitField
    public static final String AUDIO_FORMAT_MP2 = "MPEG-1Layer2";

    /**
     * Starts true, so when JAXB reads an audioFormat element without the optional enabled
     * attribute, the format stays enabled.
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

    @XmlValue
    private String value = AUDIO_FORMAT_PCM;

    /**
     * @return the value used in the field a type of the AudioOptions
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @param valueToSet
     *            the value of the type to set
     */
    public void setValue(String valueToSet)
    {
        value = valueToSet;
    }

    /**
     * JAXB needs this no-argument constructor to unmarshal; the instance keeps PCM and enabled.
     */
    public OutputAudioProfileFormat()
    {
        super();
    }

    /**
     * Sets only the value, so enabled stays true; passing AUDIO_FORMAT_AAC gives AAC, enabled.
     */
    public OutputAudioProfileFormat(String value)
    {
        super();
        this.value = value;
    }

    /**
     * Passing (AUDIO_FORMAT_MP2, false) stores "MPEG-1Layer2" as the text, and the attribute is
     * written as enabled="false".
     */
    public OutputAudioProfileFormat(String value, boolean enabled)
    {
        super();
        this.value = value;
        this.enabled = enabled;
    }
}
