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
public class UMMDDataDescriptor implements Externalizable, IUMMDQualityDescriptor
{
    /**
     * Same serialVersionUID as UMMDDataQualityDescriptor, and the two write the same stream
     * layout.
     */
    private static final long serialVersionUID = 1190671723001950385L;
    private Rate      m_sampleRate;
    private Uuid      m_dataType;
    private short     m_precision;
    private short     m_precisionMode;
    private int       m_flags;

    /**
     * Create a data descriptor with the given the parameters.
     * 
     * @param sampleRate    The (data) sample rate
     * @param dataType      GUID identifying the data type
     * @param precision     bits per sample (0 implies no defined sample size)
     * @param precisionMode mode indicator for the precision value
     * @param flags         additional information about the data stream
     */
    public UMMDDataDescriptor(Rate sampleRate, Uuid dataType, short precision, short precisionMode, int flags ) 
    {
        m_sampleRate = sampleRate;
        m_dataType = dataType;
        m_precision = precision;
        m_precisionMode = precisionMode;
        m_flags = flags;
    }
    
    public UMMDDataDescriptor() {}
    
    /**
     * The same code is written as the leading int by writeExternal, and read discards it.
     */
    public int getType() {
        return 256;
    }
    
    /**
     * Not cached: every call derives a new id from the current fields.
     */
    public UMMDQID getId() throws IOException, DigestException {
        return new UMMDQID(Global.getDataAlias(this));
    }

    public Rate getSampleRate() {
        return m_sampleRate;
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

    public String getDescription(long planes) {
        StringBuffer buffer = new StringBuffer(64);
        buffer.append("fps=").append(m_sampleRate.toString());
        buffer.append( " type=").append( m_dataType.toString());
        return buffer.toString();
    }

    public Uuid getDataType() {
        return m_dataType;
    }

    /**
     * Layout: leading int (ignored), sample rate, data type as most- then least-significant 64-bit
     * halves, precision, precision mode, flags. Must stay in step with writeExternal.
     */
    public void read(DataInput in) throws IOException {
        in.readInt(); // TODO: Figure out what to do with this;
        m_sampleRate = new Rate(in);
        long m = in.readLong();
        long l = in.readLong();
        m_precision = in.readShort();
        m_precisionMode = in.readShort();
        m_flags = in.readInt();

        m_dataType = UuidFactory.create(m,l);
    }

    /**
     * ObjectInput is a DataInput, so both read paths share one layout.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        read(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(256);
        m_sampleRate.write(out);
        out.writeLong(m_dataType.getMostSignificantBits());
        out.writeLong(m_dataType.getLeastSignificantBits());
        out.writeShort(m_precision);
        out.writeShort(m_precisionMode);
        out.writeInt(m_flags);
    }
}
