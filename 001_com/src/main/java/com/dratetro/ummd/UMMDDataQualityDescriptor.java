package com.dratetro.ummd;

import java.io.DataInput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.DigestException;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * The characteristics of a data stream.
 * 
 **/
public class UMMDDataQualityDescriptor implements Externalizable, IUMMDQualityDescriptor {

    /**
     * Same serialVersionUID and stream layout as UMMDDataDescriptor.
     */
    private static final long   serialVersionUID = 1190671723001950385L;
    private static final int    MAGIC_NUMBER     = 0xAAAA0042;
    private Rate                m_sampleRate;
    private Uuid                m_dataType;
    private short               m_precision;
    private short               m_precisionMode;
    private int                 m_flags;

    /**
     * NULL_ID marks an id not yet computed; getId replaces it on the first call.
     */
    private UMMDQID             id               = new UMMDQID(0L, 0L);
    private static final UMMDQID NULL_ID          = new UMMDQID(0L, 0L);
    private static final int    CURRENT_VERSION = 2;

    /**
     * Create a data descriptor with the given the parameters.
     * 
     * @param sampleRate
     *            The (data) sample rate
     * @param dataType
     *            GUID identifying the data type
     * @param precision
     *            bits per sample (0 implies no defined sample size)
     * @param precisionMode
     *            mode indicator for the precision value
     * @param flags
     *            additional information about the data stream
     */
    public UMMDDataQualityDescriptor(final Rate sampleRate, final Uuid dataType, final short precision, final short precisionMode, final int flags) {
        m_sampleRate = sampleRate;
        m_dataType = dataType;
        m_precision = precision;
        m_precisionMode = precisionMode;
        m_flags = flags;
    }

    public UMMDDataQualityDescriptor() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.ummd.IUMMDQualityDescriptor#getType()
     */
    @Override
    public int getType() {
        // Type code shared with UMMDDataDescriptor, and also written as the leading int of the
        // stream.
        return 256;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.ummd.IUMMDQualityDescriptor#getId()
     */
    @Override
    public UMMDQID getId() throws IOException, DigestException {
        // Unlike UMMDDataDescriptor, the id is cached after the first call, so a later read does
        // not change it.
        if (NULL_ID.equals(this.id)) {
            this.id = new UMMDQID(Global.getDataAlias(this));
        }
        return this.id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.ummd.IUMMDQualityDescriptor#getSampleRate()
     */
    @Override
    public Rate getSampleRate() {
        return this.m_sampleRate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.ummd.IUMMDQualityDescriptor#getFlags()
     */
    @Override
    public int getFlags() {
        return this.m_flags;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.ummd.IUMMDQualityDescriptor#getPrecision()
     */
    @Override
    public short getPrecision() {
        return this.m_precision;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.ummd.IUMMDQualityDescriptor#getPrecisionMode()
     */
    @Override
    public short getPrecisionMode() {
        return this.m_precisionMode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.ummd.IUMMDQualityDescriptor#getDescription(long)
     */
    @Override
    public String getDescription(@SuppressWarnings("unused") final long planes) {
        final StringBuffer buffer = new StringBuffer(64);
        buffer.append("fps=").append(this.m_sampleRate.toString());
        buffer.append(" type=").append(this.m_dataType.toString());
        return buffer.toString();
    }

    public Uuid getDataType() {
        return this.m_dataType;
    }

    /**
     * Layout: leading int (ignored), sample rate, data type as most- then least-significant
     * halves, precision, precision mode, flags. Must match writeExternal.
     */
    public void read(final DataInput in) throws IOException {
        in.readInt(); // TODO: Figure out what to do with this;
        this.m_sampleRate = new Rate(in);
        final long m = in.readLong();
        final long l = in.readLong();
        this.m_precision = in.readShort();
        this.m_precisionMode = in.readShort();
        this.m_flags = in.readInt();

        this.m_dataType = UuidFactory.create(m, l);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException {
        // ObjectInput extends DataInput, so this reads exactly what writeExternal wrote.
        read(in);
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        // No magic number or version follows, unlike the audio descriptor, so the layout cannot
        // grow without breaking read.
        out.writeInt(256);
        this.m_sampleRate.write(out);
        out.writeLong(this.m_dataType.getMostSignificantBits());
        out.writeLong(this.m_dataType.getLeastSignificantBits());
        out.writeShort(this.m_precision);
        out.writeShort(this.m_precisionMode);
        out.writeInt(this.m_flags);
    }
}
