package com.dratetro.ummd;

import java.io.Serializable;

/**
 * Handles source data for media clips.
 * 
 **/
@SuppressWarnings("javadoc")
public class UMMDDataSource implements Serializable, Cloneable {
    static final long serialVersionUID = 242476618609239409L;

    // Planes values
    public static final long PLANE_VIDEO_IMAGE = 0x00000001L;
    public static final long PLANE_VIDEO_MASK = 0x00000002L;
    public static final long PLANE_VIDEO_ALPHA = 0x00000004L;
    public static final long PLANE_RT_FORMAT = 0x00800000L;
    public static final long PLANE_VIDEO_STILL = 0x01000000L;
    public static final long PLANE_TC_DROPFRAME = 0x02000000L; // TRUE=DropFrame
    /**
     * Equals PLANE_VIDEO_STILL | PLANE_TC_DROPFRAME: 0x01000000 | 0x02000000 = 0x03000000.
     */
    public static final long PLANE_HACK_MASK = 0x03000000L;
    public static final long PLANE_BEING_WRITTEN = 0x04000000L;
    public static final long PLANE_MEDIA_PULLDOWN = 0x10000000L; // TRUE=Pulldown
    public static final long PLANE_STG_NEARLINE = 0x08000000L;

    // Domain values
    public static final long DOMAIN_VIDEO_UNKNOWN = 0x00000000L;
    public static final long DOMAIN_VIDEO_OMF = 0x00000001L;
    public static final long DOMAIN_VIDEO_MXF = 0x00000002L;

    /**
     * Every audio domain carries the 0x10000000 bit and every data domain the 0x20000000 bit;
     * isAudio and isData test only that bit.
     */
    public static final long DOMAIN_AUDIO_UNKNOWN = 0x10000000L;
    public static final long DOMAIN_AUDIO_WAV = 0x10000001L;
    public static final long DOMAIN_AUDIO_AIF = 0x10000002L;
    public static final long DOMAIN_AUDIO_MXF_PCM = 0x10000004L;
    public static final long DOMAIN_AUDIO_PCM = 0x10000008L;

    public static final long DOMAIN_DATA_UNKNOWN = 0x20000000L;
    public static final long DOMAIN_DATA_MXF = 0x20000001L;

    public String m_clipname; // ";" separated when an alpha source is merged
    public long m_planes;
    public UMMDQID m_qid;
    public long m_start;
    public long m_duration;
    public long m_offset;
    public long m_createtime;
    public long m_clipsize;
    public long m_domain;
    public UMID m_fmobid;
    public String m_owner;
    public UMID m_originalFMobID;
    public UMMDMediaClipOptimizations m_ops;

    /**
     * Shallow copy except m_ops, which is cloned so updateWith on the copy cannot change the
     * original's optimizations. m_qid and the UMID fields stay shared.
     */
    public Object clone() throws CloneNotSupportedException
    {
        final UMMDDataSource dsrc = (UMMDDataSource) super.clone();

        if (this.m_ops != null) {
            dsrc.m_ops = (UMMDMediaClipOptimizations) this.m_ops.clone();
        }
        return dsrc;
    }

    public boolean isAlpha() {
        return isAlpha(this.m_planes);
    }

    public static boolean isAlpha(final long planes)
    {
        return (planes & UMMDDataSource.PLANE_VIDEO_ALPHA) == UMMDDataSource.PLANE_VIDEO_ALPHA;
    }

    public boolean isMask() {
        return isMask(this.m_planes);
    }

    public static boolean isMask(final long planes)
    {
        return (planes & UMMDDataSource.PLANE_VIDEO_MASK) == UMMDDataSource.PLANE_VIDEO_MASK;
    }

    public boolean isVideo() {
        return isVideo(this.m_planes);
    }

    public static boolean isVideo(final long planes)
    {
        return (planes & UMMDDataSource.PLANE_VIDEO_IMAGE) == UMMDDataSource.PLANE_VIDEO_IMAGE;
    }

    public boolean isStillImage()
    {
        return (this.m_planes & UMMDDataSource.PLANE_VIDEO_STILL) == UMMDDataSource.PLANE_VIDEO_STILL;
    }

    public boolean isBeingWritten() {
        return isBeingWritten(this.m_planes);
    }

    public static boolean isBeingWritten(final long planes)
    {
        return (planes & UMMDDataSource.PLANE_BEING_WRITTEN) == UMMDDataSource.PLANE_BEING_WRITTEN;
    }

    public boolean isAudio()
    {
        // For example, DOMAIN_AUDIO_WAV 0x10000001 & 0x10000000 keeps the bit, so it is true.
        // Video domains never match. A domain with both high bits set counts as audio and as data.
        return (this.m_domain & UMMDDataSource.DOMAIN_AUDIO_UNKNOWN) == UMMDDataSource.DOMAIN_AUDIO_UNKNOWN;
    }

    public boolean isData()
    {
        return (this.m_domain & UMMDDataSource.DOMAIN_DATA_UNKNOWN) == UMMDDataSource.DOMAIN_DATA_UNKNOWN;
    }

    public boolean isPulldown() {
        return isPulldown(this.m_planes);
    }

    public boolean isRealTimeFormat() {
        return isRealTimeFormat(this.m_planes);
    }

    public static boolean isRealTimeFormat(final long planes)
    {
        return (planes & UMMDDataSource.PLANE_RT_FORMAT) == UMMDDataSource.PLANE_RT_FORMAT;
    }

    /**
     * Returns TRUE if the source is on near-line storage.
     * 
     * @return TRUE if source "near-line" field is set.
     */
    public boolean isNearlineStorage() {
        return isNearlineStorage(this.m_planes);
    }

    public static boolean isNearlineStorage(final long planes)
    {
        return (planes & UMMDDataSource.PLANE_STG_NEARLINE) == UMMDDataSource.PLANE_STG_NEARLINE;
    }

    /**
     * Returns TRUE if the source is drop-frame timecode.
     * 
     * @return TRUE if source is "Drop Frame Timecode", else FALSE if "Non-Drop Frame Timecode"
     **/
    public boolean isDropFrameTimecode() {
        return isDropFrameTimecode(this.m_planes);
    }

    public static boolean isDropFrameTimecode(final long planes) {
        return (planes & UMMDDataSource.PLANE_TC_DROPFRAME) == UMMDDataSource.PLANE_TC_DROPFRAME;
    }

    /**
     * Merge given alpha source containing only alpha information with current video source.
     * 
     * @param dsrc
     * @return true on success
     **/
    public boolean mergeAlphaDataSource(final UMMDDataSource dsrc)
    {
        // The merge needs an alpha-only source, a video source without alpha, and equal start and
        // duration; any mismatch leaves both untouched.
        if (!dsrc.isAlpha() || dsrc.isVideo()) {
            // can't merge alpha channel with video channel
            return false;
        }
        if (isAlpha() || !isVideo()) {
            // alpha channel already merged or there is no video channel to
            // merge with
            return false;
        }
        if (dsrc.m_start != this.m_start) {
            return false;
        }
        if (dsrc.m_duration != this.m_duration) {
            return false;
        }
        // merge in the alpha channel
        final StringBuffer buffer = new StringBuffer(this.m_clipname);
        buffer.append(';');
        buffer.append(dsrc.m_clipname);
        this.m_clipname = buffer.toString();
        // With the alpha bit set, any further merge into this source returns false.
        this.m_planes |= UMMDDataSource.PLANE_VIDEO_ALPHA;
        return true;
    }

    /**
     * Update this data source using the values in the @dsrc object.
     * 
     * @param dsrc
     * @return true if any fields of the data source were changed.
     * 
     **/
    public boolean updateWith(final UMMDDataSource dsrc)
    {
        boolean updated = false;

        // Optimizations merge only when this source already has some; otherwise dsrc.m_ops is not
        // taken over.
        if (this.m_ops != null) {
            updated = this.m_ops.updateWith(dsrc.m_ops);
        }
        // The owner is filled in only when missing and is never overwritten.
        if ((this.m_owner == null) && (dsrc.m_owner != null)) {
            this.m_owner = dsrc.m_owner;
            updated = true;
        }
        // Keeps the earlier of the two creation times.
        if (this.m_createtime > dsrc.m_createtime) {
            this.m_createtime = dsrc.m_createtime;
            updated = true;
        }
        // Planes, duration and clip size are taken from dsrc whenever they differ. Start, offset,
        // clip name and ids are left alone.
        if (this.m_planes != dsrc.m_planes) {
            this.m_planes = dsrc.m_planes;
            updated = true;
        }
        if (this.m_duration != dsrc.m_duration) {
            this.m_duration = dsrc.m_duration;
            updated = true;
        }
        if (this.m_clipsize != dsrc.m_clipsize) {
            this.m_clipsize = dsrc.m_clipsize;
            updated = true;
        }
        return updated;
    }

    /**
     * Null when no clip name is set. A merged source shows both names joined by ';'.
     */
    public String toString() {
        return this.m_clipname;
    }

    /**
     * Returns the source domain.
     * 
     * @return the domain field.
     */
    public long getDomain() {
        return this.m_domain;
    }

    /**
     * Returns TRUE if the Pulldown planes bit is set.
     * 
     * @param planes the planes bit field
     * @return TRUE if "source is pulldown" else FALSE
     **/
    public static boolean isPulldown(final long planes) {
        return (planes & UMMDDataSource.PLANE_MEDIA_PULLDOWN) == UMMDDataSource.PLANE_MEDIA_PULLDOWN;
    }

}
