/*
 * Describes an audio stream's quality (sample rate, bit depth, format, video frame rate,
 * precision, flags, and the lowest sample rate and bit depth) and converts it to and from a binary
 * field sequence. writeExternal emits the base fields, then a magic marker, a version and the
 * lowest-rate fields, and readExternal mirrors that order. Streams that end after the flags are
 * still accepted. getId derives an id from Global.getDataAlias(this) once and caches it.
 */
package com.dratetro.ummd;

import java.io.DataInput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.DigestException;

/**
 * Description of a media sample (audio).
 * 
 **/
public class UMMDAudioQualityDescriptor implements Externalizable, IUMMDQualityDescriptor
{
    private static final long serialVersionUID = 1103745189427277978L;

    /** Flag indicating whether the audio signal is compressed */
    public static final int FLAG_AUDIO_COMPRESSED = 1 << 1;

    /**
     * Sits between the base fields and the extension block; readExternal throws IOException for
     * any other value there.
     */
    private final int MAGIC_NUMBER = 0xAAAA0042;
    /**
     * Written both as the leading int and after the marker; readExternal reads the lowest-rate
     * fields only when the second copy is at least 2.
     */
    private final int CURRENT_VERSION = 2;
    private Rate    m_sampleRate;
    private int     m_bitDepth;
    private int     m_format;
    private Rate	m_videoFrameRate;
    private short   m_precision;
    private short   m_precisionMode;
    private int     m_flags;
    private Rate       m_lowestSampleRate;
    private int        m_lowestBitDepth;
    /**
     * Starts equal to NULL_ID, which getId treats as "not yet computed".
     */
    private UMMDQID	id	= new UMMDQID(0L, 0L);
    
    private static final UMMDQID NULL_ID	= new UMMDQID(0L, 0L);
    
    public UMMDAudioQualityDescriptor(Rate sampleRate, int bitDepth, int format, Rate videoFrameRate, short precision, short precisionMode, Rate lowestSampleRate, int lowestBitDepth, int flags )
    {
        m_sampleRate = sampleRate;
        m_bitDepth = bitDepth;
        m_format = format;
        m_videoFrameRate = videoFrameRate;
        m_precision = precision;
        m_precisionMode = precisionMode;
        m_lowestSampleRate = lowestSampleRate;
        m_lowestBitDepth = lowestBitDepth;
        m_flags = flags;
    }
    
    public UMMDAudioQualityDescriptor() {}

    public int getType() {
		return 2;
	}

    public UMMDQID getId() throws IOException, DigestException {
    	// The id is computed on the first call only, so changes made to the fields afterwards do
    	// not alter the returned id.
    	if ( NULL_ID.equals(id)) {
    		id = new UMMDQID(Global.getDataAlias(this));
    	}
		return id;
	}

    public Rate getSampleRate() {
		return m_sampleRate;
	}
    
    public Rate getLowestSampleRate() {
		return m_lowestSampleRate;
	}

    public int getFlags() {
		return m_flags;
	}

    public short getPrecision() {
		return m_precision;
	}

    public short getPrecisionMode() {
		return m_precisionMode;
	}

	/**
	 * The planes argument is not used. For bit depth 24 with lowest 16, the bit part reads
	 * "24bits(from 16bits)", with no space before the parenthesis.
	 */
	public String getDescription(long planes) {
    	StringBuffer buffer = new StringBuffer(128);
    	buffer.append(m_sampleRate).append("Hz ");
    	// We have more than one distinct rate if lowestSampleRate is
    	// set (and different to SampleRate)
    	if (m_lowestSampleRate.intValue() != m_sampleRate.intValue())
    		buffer.append("(from ").append(m_lowestSampleRate).append("Hz) ");
    	buffer.append(m_bitDepth).append("bits");
    	if (m_lowestBitDepth != m_bitDepth)
    		buffer.append("(from ").append(m_lowestBitDepth).append("bits)");
    	// A frame rate of zero or below means no video rate, so the fps part is left out.
    	double rate = m_videoFrameRate.doubleValue();
    	if (rate > 0)
    		buffer.append(" fps=").append(m_videoFrameRate.toString());
    	if (m_flags!=0) {
    	    buffer.append(" flags=");
    	    buffer.append(m_flags);
    	}
    	return buffer.toString();
	}

    public int getBitDepth() {
        return m_bitDepth;
    }

    public int getLowestBitDepth() {
        return m_lowestBitDepth;
    }
    
    public int getWaveFormat() {
        return m_format;
    }
    
    public Rate getVideoFrameRate() {
        return m_videoFrameRate;
    }

    /**
     * Reads the lowest rate and depth straight after the flags, with no marker or version between
     * them, and discards the leading int. This layout differs from the one writeExternal produces.
     */
    public void read(DataInput in) throws IOException
    {
        in.readInt(); // TODO: Figure out what to do with this;
        m_sampleRate = new Rate(in);
        m_bitDepth = in.readInt();
        m_format = in.readInt();
        m_videoFrameRate = new Rate(in);
        m_precision = in.readShort();
        m_precisionMode = in.readShort();
        m_flags = in.readInt();
        m_lowestSampleRate = new Rate(in);
        m_lowestBitDepth = in.readInt();
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        in.readInt();
        m_sampleRate = new Rate(in);
        m_bitDepth = in.readInt();
        m_format = in.readInt();
        m_videoFrameRate = new Rate(in);
        m_precision = in.readShort();
        m_precisionMode = in.readShort();
        m_flags = in.readInt();
        // Read the second lot of fields only if present
        int magic = 0;
        // A stream that ends after the flags raises IOException here. The lowest values then copy
        // the main ones, so getDescription shows no "(from" parts.
        try {
        	magic = in.readInt();
        }
        catch (IOException ex) {
        	m_lowestSampleRate = new Rate(m_sampleRate);
        	m_lowestBitDepth = m_bitDepth;
        	return;
        }
        if (magic != MAGIC_NUMBER)
        	throw new IOException("Unexpected magic number: "+magic);
        int version = in.readInt();
        // Versions below 2 carry no lowest-rate fields, so nothing more is read for them.
        if (version >= 2) {
        	m_lowestSampleRate = new Rate(in);
            m_lowestBitDepth = in.readInt();
        }
    }

    /**
     * Field order must match readExternal exactly; any change to this order breaks reading of
     * streams already written.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(CURRENT_VERSION);
        m_sampleRate.write(out);
        out.writeInt(m_bitDepth);
        out.writeInt(m_format);
        m_videoFrameRate.write(out);
        out.writeShort(m_precision);
        out.writeShort(m_precisionMode);
        out.writeInt(m_flags);
        out.writeInt(MAGIC_NUMBER);
        out.writeInt(CURRENT_VERSION); // Write the current version
        m_lowestSampleRate.write(out);
        out.writeInt(m_lowestBitDepth);
    }
}
