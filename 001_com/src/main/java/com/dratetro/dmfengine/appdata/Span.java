package com.dratetro.dmfengine.appdata;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A Span represents a portion of time within a clip, given by a start and a duration.
 */
@XmlRootElement(name = "Span")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Span")
@XStreamAlias("Span")
public class Span
{
    /**
     * Default constructor
     */
    public Span()
    {
    }

    /**
     * Only this class builds populated Spans, through valueOf and copy. Arguments are stored as
     * given, with no null check.
     */
    private Span(String clipID, String start, String duration, String name, 
            String VCID, String audioBitRate, String sampleRate, String path)
    {
        this.clipID = clipID;
        this.start = start;
        this.duration = duration;
        this.name = name;
        this.VCID = VCID;
        this.audioBitRate = audioBitRate;
        this.sampleRate = sampleRate;
        aafPath = path;
    }
    
    /**
     * Simple static constructor to create a Span from a clip ID, start and duration
     * @param clipID
     * @param start
     * @param duration
     * @return the new Span
     */
    public static Span valueOf(String clipID, String start, String duration)
    {
        // The short form fills name, VCID, audioBitRate, sampleRate and path with empty strings
        // rather than nulls.
        return new Span(clipID, start, duration, "", "", "", "", "");
    }
    public static Span valueOf(String clipID, String start, String duration, String name, 
            String VCID, String audioBitRate, String sampleRate, String path)
    {
        return new Span(clipID, start, duration, name, VCID, audioBitRate, sampleRate, path);
    }
    
    @Override
    public String toString()
    {
        // Lists every field, including the transient ones, so the log output shows more than the
        // XML holds.
        return "Span{" +
                "clipID=" + clipID +
                ", start=" + start +
                ", duration=" + duration +
                ", aafPath=" + aafPath +
                ", name=" + name +
                ", VCID=" + VCID +
                ", offsetToSource=" + offsetToSource +
                ", audioVCID=" + audioVCID +
                ", audioBitRate=" + audioBitRate +
                ", sampleRate=" + sampleRate +
                ", trackInfoList=" + trackInfoList +
                '}';
    }

    /**
     * Only clipID, start and duration are written by JAXB or XStream. The fields marked transient
     * are lost on a round trip and come back as their defaults.
     */
    @XmlElement(name = "clipID", required = true)
    @XStreamAlias("clipID")
    private String clipID                   = "";
    @XmlElement(name = "start", required = true)
    @XStreamAlias("start")
    private String start                    = "";
    @XmlElement(name = "duration", required = true)
    @XStreamAlias("duration")
    private String duration                 = "";
    /**
     * aafPath exists only in memory. A Span read back from XML has an empty aafPath until
     * setAafPath is called.
     */
    @XmlTransient
    @XStreamOmitField
    private String aafPath                  = "";
    /**
     * @return the aafPath
     */
    public String getAafPath() {
        return aafPath;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    @XmlTransient
    @XStreamOmitField
    private String name                     = "";

    /**
     * @param aafPath the aafPath to set
     */
    public void setAafPath(String aafPath) {
        this.aafPath = aafPath;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    @XmlTransient
    @XStreamOmitField
    private String VCID                     = "";
    /**
     * @return the VCID
     */
    public String getVCID() {
        return VCID;
    }
    /**
     * Stays 0 unless setOffsetToSource is called. Neither constructor sets it.
     */
    @XmlTransient
    @XStreamOmitField
    private long offsetToSource             = 0;
    /**
     * @param offsetToSource the offsetToSource to set
     */
    public void setOffsetToSource(long offsetToSource) {
        this.offsetToSource = offsetToSource;
    }
    /**
     * @return the offsetToSource
     */
    public long getOffsetToSource() {
        return offsetToSource;
    }
    @XmlTransient
    @XStreamOmitField
    private String audioVCID                = "";
    /**
     * @param audioVCID the audioVCID to set
     */
    public void setAudioVCID(String audioVCID) {
        this.audioVCID = audioVCID;
    }
    /**
     * @return the audioVCID
     */
    public String getAudioVCID() {
        return audioVCID;
    }
    /**
     * @return the audioBitRate
     */
    public String getAudioBitRate() {
        return audioBitRate;
    }
    @XmlTransient
    @XStreamOmitField
    private String audioBitRate             = "";
    @XmlTransient
    @XStreamOmitField
    private String sampleRate               = "";
    /**
     * Null until setTrackInfoList is called, so getTrackInfoList may return null.
     */
    @XmlTransient
    @XStreamOmitField
    private List<QMTrackInfo> trackInfoList = null;
    /**
     * @param sampleRate the sampleRate to set
     */
    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }
    /**
     * @return the sampleRate
     */
    public String getSampleRate() {
        return sampleRate;
    }
    /**
     * @param trackInfoList the trackInfoList to set
     */
    public void setTrackInfoList(List<QMTrackInfo> trackInfoList) {
        // Keeps the caller's list reference. Later changes to that list show through this Span.
        this.trackInfoList = trackInfoList;
    }
    /**
     * @return the trackInfoList
     */
    public List<QMTrackInfo> getTrackInfoList() {
        return trackInfoList;
    }    

    
    
    public void setVCID(String VCID)
    {
        this.VCID = VCID;
    }
    
    public void setAudioBitRate(String audioBitRate)
    {
        this.audioBitRate = audioBitRate;
    }

    /**
     * @return the clipID
     */
    public String getClipID() {
        return clipID;
    }

    /**
     * @return the duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * @return the start
     */
    public String getStart() {
        return start;
    }

    /**
     * @param clipID the clipID to set
     */
    public void setClipID(String clipID) {
        this.clipID = clipID;
    }


    /**
     * @param duration the duration to set
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @param start the start to set
     */
    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public boolean equals(Object obj) {
        // Two Spans are equal when start, clipID and duration match as strings. Name, paths, rates
        // and track info are ignored.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Span)) {
            return false;
        }
        Span span = (Span)obj;
        if ( (this.start.equals(span.start) &&
            this.clipID.equals(span.clipID) &&
            this.duration.equals(span.duration) )) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, clipID, duration);
    }
    
    /**
     * The copy carries clipID, start, duration, name, VCID, audioBitRate, sampleRate and aafPath.
     * offsetToSource, audioVCID and trackInfoList are left at their defaults in the copy.
     */
    public Span copy() {
    	return new Span(this.clipID, this.start, this.duration, this.name, VCID, this.audioBitRate, this.sampleRate, this.aafPath);
    }
}
