/*
 * Holds one sample rate in hertz for an output profile as a boxed integer, together with an
 * enabled flag. JAXB and XStream both map it to an audioSampleRate element whose text is the rate
 * and whose optional enabled attribute carries the flag. The four rate constants are excluded from
 * both mappings and are only values to pass in. Unlike the format class, a new instance has no
 * rate until one is set; OutputAudioProfile supplies AUDIO_RATE_48 itself.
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
 * <b>File:</b> OutputAudioProfileSampleRate.java <br>
 * This class encapsulates AudioOptions sample rate for an Output Profile.<br>
 */

@XmlRootElement(name = "audioSampleRate")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "audioSampleRate")
@XStreamAlias("audioSampleRate")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = "value")
public class OutputAudioProfileSampleRate
{

    /**
     * 48000 Hz
     */
    @XmlTransient
    @XStreamOmitField
    public static final int AUDIO_RATE_48 = 48000;

    /**
     * 44100 Hz
     */
    @XmlTransient
    @XStreamOmitField
    public static final int AUDIO_RATE_441 = 44100;

    /**
     * 32000 Hz
     */
    @XmlTransient
    @XStreamOmitField
    public static final int AUDIO_RATE_32 = 32000;

    /**
     * 96000 Hz
     */
    @XmlTransient
    @XStreamOmitField
    public static final int AUDIO_RATE_96 = 96000;

    /**
     * Defaults to true, so when JAXB reads an audioSampleRate element that omits the optional
     * attribute, the rate is treated as enabled.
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
     * Boxed so that "no rate" can be held as null, which is the state after the no-argument
     * constructor. It is written as the element text by both mappings. Neither the setter nor the
     * constructors check the value against the four constants.
     */
    @XmlValue
    private Integer value = null;

    /**
     * @return the value used in the field a sample rate of the AudioOptions
     */
    public Integer getValue()
    {
        return value;
    }

    /**
     * @param valueToSet
     *            the sample rate of the value to set
     */
    public void setValue(Integer valueToSet)
    {
        value = valueToSet;
    }

    /**
     * Needed by JAXB to unmarshal; value stays null and enabled stays true.
     */
    public OutputAudioProfileSampleRate()
    {
        super();
    }

    /**
     * Sets only the rate; for example, Integer.valueOf(AUDIO_RATE_441) gives 44100 with enabled
     * left true.
     */
    public OutputAudioProfileSampleRate(Integer value)
    {
        super();
        this.value = value;
    }

    /**
     * Passing (96000, false) gives element text 96000 and the attribute enabled="false".
     */
    public OutputAudioProfileSampleRate(Integer value, boolean enabled)
    {
        super();
        this.value = value;
        this.enabled = enabled;
    }
}
