package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <b>File:</b> OutputAudioProfile.java <br>
 * This class encapsulates AudioOptions for an Output Profile.<br>
 * It is referenced in OutputDetail class<br>
 * and has the format, sample rate and sample width for the export audio.<br>
 */

@XmlRootElement(name = "outputAudioProfile")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputAudioProfile")
@XStreamAlias("outputAudioProfile")
public class OutputAudioProfile
{

    /**
     * Defaults to PCM, so a profile built with the no-argument constructor already carries a
     * format without any setter being called.
     */
    @XmlElement(name = "audioFormat", required = true)
    @XStreamAlias("audioFormat")
    private OutputAudioProfileFormat audioFormat = new OutputAudioProfileFormat(
            OutputAudioProfileFormat.AUDIO_FORMAT_PCM);

    /**
     * @return the audioFormat
     */
    public OutputAudioProfileFormat getAudioFormat()
    {
        return audioFormat;
    }

    /**
     * @param audioFormatToSet
     *            the audioFormat to set
     */
    public void setAudioFormat(OutputAudioProfileFormat audioFormatToSet)
    {
        // No null check is made. A null stored here is left out of the XML when written, even
        // though the mapping marks the element required.
        audioFormat = audioFormatToSet;
    }

    /**
     * The wrapper's own value starts as null. This initializer is what gives a fresh profile 48000
     * Hz.
     */
    @XmlElement(name = "audioSampleRate", required = true)
    @XStreamAlias("audioSampleRate")
    private OutputAudioProfileSampleRate audioSampleRate = new OutputAudioProfileSampleRate(
            Integer.valueOf(OutputAudioProfileSampleRate.AUDIO_RATE_48));

    /**
     * @return the audioSampleRate
     */
    public OutputAudioProfileSampleRate getAudioSampleRate()
    {
        return audioSampleRate;
    }

    /**
     * @param audioSampleRateToSet
     *            the audioSampleRate to set
     */
    public void setAudioSampleRate(OutputAudioProfileSampleRate audioSampleRateToSet)
    {
        audioSampleRate = audioSampleRateToSet;
    }

    /**
     * This follows the sample rate pattern: the wrapper starts empty, and this initializer seeds
     * 16 bits.
     */
    @XmlElement(name = "audioSampleWidth", required = true)
    @XStreamAlias("audioSampleWidth")
    private OutputAudioProfileSampleWidth audioSampleWidth = new OutputAudioProfileSampleWidth(
            Integer.valueOf(OutputAudioProfileSampleWidth.AUDIO_WIDTH_16));

    /**
     * @return the audioSampleWidth
     */
    public OutputAudioProfileSampleWidth getAudioSampleWidth()
    {
        return audioSampleWidth;
    }

    /**
     * @param audioSampleWidthToSet
     *            the audioSampleWidth to set
     */
    public void setAudioSampleWidth(OutputAudioProfileSampleWidth audioSampleWidthToSet)
    {
        audioSampleWidth = audioSampleWidthToSet;
    }

    public OutputAudioProfile()
    {
        super();
    }

    /**
     * The arguments replace the PCM, 48000 Hz and 16-bit defaults exactly as given, including
     * nulls.
     */
    public OutputAudioProfile(OutputAudioProfileFormat audioFormat,
            OutputAudioProfileSampleRate audioSampleRate,
            OutputAudioProfileSampleWidth audioSampleWidth)
    {
        super();
        this.audioFormat = audioFormat;
        this.audioSampleRate = audioSampleRate;
        this.audioSampleWidth = audioSampleWidth;
    }
}
