/*
 * Holds the timing, geometry, compression and pixel-format settings of one video stream and moves
 * them between objects and binary streams. The fields are filled by a constructor or read back
 * from a stream. writeExternal emits only the scalar fields, and readExternal reads that same
 * layout through readV1Fields. read(DataInput) reads the same scalar block and then three
 * BoundsBox records through readV2Fields. getId derives an identifier from the whole object on
 * first use and caches it, and getDescription builds a one-line text summary.
 */
package com.dratetro.ummd;

import java.io.DataInput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.DigestException;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

public class UMMDVideoQualityDescriptor implements Externalizable,
		IUMMDQualityDescriptor {
	static final long serialVersionUID = 8115225639130212216L;

	/**
	 * Cached identifier; it equals NULL_ID until getId first replaces it with one derived from the
	 * object's data.
	 */
	private UMMDQID id;

	public final static int TOP_FIELD_UNKNOWN = 0;

	public final static int TOP_FIELD_FIRST = 1;

	public final static int TOP_FIELD_SECOND = 2;

	public final static int TOP_FIELD_NONE = 3;

	/**
	 * This is bit 16 (1 << 16), and the next flag is bit 17, so the two can be ORed together in
	 * m_flags.
	 */
	public final static int FLAG_ALPHA_IS_PREMULTIPLIED = 65536;

	public final static int FLAG_HAS_ANCILLARY_DATA = 131072;

	private final static UMMDQID NULL_ID = new UMMDQID(0L, 0L);

	public final static int MAGIC_NUMBER = -1431699390;

	public final static int CURRENT_VERSION = 2;

	private Rate m_sampleRate;

	private double m_essenceX;

	private double m_essenceY;

	private double m_essenceW;

	private double m_essenceH;

	private double m_sourceX;

	private double m_sourceY;

	private double m_sourceW;

	private double m_sourceH;

	private double m_validX;

	private double m_validY;

	private double m_validW;

	private double m_validH;

	private int m_sampledW;

	private int m_sampledH;

	private int m_compFamily;

	private double m_compDefault;

	private int m_compFlags;

	private int m_vcid;

	private int m_fieldTopness;

	private Uuid m_imageFormat;

	private short m_precision;

	private short m_precisionMode;

	private int m_flags;

	private BoundsBox m_validBox;

	private BoundsBox m_essenceBox;

	private BoundsBox m_sourceBox;

	public UMMDVideoQualityDescriptor() {
		id = new UMMDQID(0L, 0L);
		m_validBox = new BoundsBox();
		m_essenceBox = new BoundsBox();
		m_sourceBox = new BoundsBox();
	}

	/**
	 * The given Uuid and BoundsBox objects are stored as references, without copies, so later
	 * changes made by the caller through those references show up here.
	 */
	public UMMDVideoQualityDescriptor(Rate sampleRate, double essenceX,
			double essenceY, double essenceW, double essenceH, double sourceX,
			double sourceY, double sourceW, double sourceH, double validX,
			double validY, double validW, double validH, int sampledW,
			int sampledH, int compFamily, double compDefault, int compFlags,
			int vcid, int fieldTopness, Uuid imageFormat, short precision,
			short precisionMode, int flags, BoundsBox validBox,
			BoundsBox essenceBox, BoundsBox sourceBox) {
		this.id = new UMMDQID(0L, 0L);
		m_sampleRate = sampleRate;
		m_essenceX = essenceX;
		m_essenceY = essenceY;
		m_essenceW = essenceW;
		m_essenceH = essenceH;
		m_sourceX = sourceX;
		m_sourceY = sourceY;
		m_sourceW = sourceW;
		m_sourceH = sourceH;
		m_validX = validX;
		m_validY = validY;
		m_validW = validW;
		m_validH = validH;
		m_sampledW = sampledW;
		m_sampledH = sampledH;
		m_compFamily = compFamily;
		m_compDefault = compDefault;
		m_compFlags = compFlags;
		m_vcid = vcid;
		m_fieldTopness = fieldTopness;
		m_imageFormat = imageFormat;
		m_precision = precision;
		m_precisionMode = precisionMode;
		m_flags = flags;
		m_validBox = validBox;
		m_essenceBox = essenceBox;
		m_sourceBox = sourceBox;
	}

	/**
	 * Delegates with three fresh, empty BoundsBox instances so that the box getters never return
	 * null for objects built this way.
	 */
	@Deprecated
	public UMMDVideoQualityDescriptor(Rate sampleRate, double essenceX,
			double essenceY, double essenceW, double essenceH, double sourceX,
			double sourceY, double sourceW, double sourceH, double validX,
			double validY, double validW, double validH, int sampledW,
			int sampledH, int compFamily, double compDefault, int compFlags,
			int vcid, int fieldTopness, Uuid imageFormat, short precision,
			short precisionMode, int flags) {
		this(sampleRate, essenceX, essenceY, essenceW, essenceH, sourceX,
				sourceY, sourceW, sourceH, validX, validY, validW, validH,
				sampledW, sampledH, compFamily, compDefault, compFlags, vcid,
				fieldTopness, imageFormat, precision, precisionMode, flags,
				new BoundsBox(), new BoundsBox(), new BoundsBox());
	}
	
	/**
	 * Fixed kind code for this descriptor; it always returns 1.
	 */
	public int getType(){
		return 1;
	}

	/**
	 * The first call hashes the object through Global.getDataAlias and stores the result. If that
	 * call throws, id keeps its NULL_ID value and the next call tries again.
	 */
	public UMMDQID getId() throws IOException, DigestException {
		if (NULL_ID.equals(id))
			id = new UMMDQID(Global.getDataAlias(this));
		return id;
	}

	public Rate getSampleRate() {
		return m_sampleRate;
	}

	/**
	 * Both m_sampleRate and the image format are dereferenced, so they must be set before this is
	 * called. planes is printed in hex, for example 255 becomes "ff". Compression flags are
	 * printed in binary, for example 5 becomes "101".
	 */
	public String getDescription(long planes) {
		StringBuffer buffer = new StringBuffer(512);
		buffer.append("VcID=");
		buffer.append(m_vcid);
		buffer.append(' ');
		buffer.append(m_sampledW);
		buffer.append('x');
		buffer.append(m_sampledH);
		buffer.append('x');
		buffer.append(m_sampleRate.toString());
		buffer.append(' ');
		buffer.append(getFieldDominanceString());
		buffer.append("   Planes=");
		buffer.append(Long.toHexString(planes));
		buffer.append("   Image format=");
		buffer.append(getImageFormat().toString());
		buffer.append(" CompInfo=");
		buffer.append("   - family=");
		buffer.append(m_compFamily);
		buffer.append("   - default=");
		buffer.append(m_compDefault);
		buffer.append("   - flags=");
		buffer.append(Integer.toBinaryString(m_compFlags));
		buffer.append("   - essenceBounds={").append(m_essenceBox).append("}");
		return buffer.toString();
	}

	/**
	 * Maps TOP_FIELD_FIRST to "Even", TOP_FIELD_SECOND to "Odd" and TOP_FIELD_NONE to "None". Any
	 * other value, TOP_FIELD_UNKNOWN included, falls through to "Unknown".
	 */
	private String getFieldDominanceString() {
		switch (m_fieldTopness) {
		case TOP_FIELD_FIRST:
			return "Even";
		case TOP_FIELD_SECOND:
			return "Odd";
		case TOP_FIELD_NONE:
			return "None";
		default:
			break;
		}
		return "Unknown";
	}

	public int getSampledHeight() {
		return m_sampledH;
	}

	public int getSampledWidth() {
		return m_sampledW;
	}

	public int getFieldTopness() {
		return m_fieldTopness;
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

	public Uuid getImageFormat() {
		return m_imageFormat;
	}

	public int getVcid() {
		return m_vcid;
	}

	public int getCompressionFamily() {
		return m_compFamily;
	}

	public double getCompressionDefault() {
		return m_compDefault;
	}

	public int getCompressionFlags() {
		return m_compFlags;
	}

	public double getEssenceX() {
		return m_essenceX;
	}

	public double getEssenceY() {
		return m_essenceY;
	}

	public double getEssenceWidth() {
		return m_essenceW;
	}

	public double getEssenceHeight() {
		return m_essenceH;
	}

	public double getSourceX() {
		return m_sourceX;
	}

	public double getSourceY() {
		return m_sourceY;
	}

	public double getSourceWidth() {
		return m_sourceW;
	}

	public double getSourceHeight() {
		return m_sourceH;
	}

	public double getValidX() {
		return m_validX;
	}

	public double getValidY() {
		return m_validY;
	}

	public double getValidWidth() {
		return m_validW;
	}

	public double getValidHeight() {
		return m_validH;
	}

	public BoundsBox getValidBox() {
		return m_validBox;
	}

	public BoundsBox getEssenceBox() {
		return m_essenceBox;
	}

	public BoundsBox getSourceBox() {
		return m_sourceBox;
	}

	/**
	 * Externalizable restores an object by calling the public no-arg constructor first, so the
	 * boxes stay the empty ones created there; only the scalar block is read here.
	 */
	public void readExternal(ObjectInput re) throws IOException,
			ClassNotFoundException {
		readV1Fields(re);
	}

	public void read(DataInput re) throws IOException {
		readV1Fields(re);
		// BoundsBox.read fills an existing instance, so new boxes are made first. Otherwise a box
		// handed in through the constructor, and possibly shared, would be overwritten by the
		// stream's data.
		m_validBox = new BoundsBox();
		m_essenceBox = new BoundsBox();
		m_sourceBox = new BoundsBox();
		readV2Fields(re);
	}

	/**
	 * The read order must match writeExternal field for field; a single mismatch shifts every
	 * later value.
	 */
	private void readV1Fields(DataInput re) throws IOException {
		// version number, not checked
		re.readInt();
		// Rate parses its own encoding from the stream, the counterpart of m_sampleRate.write in
		// writeExternal.
		m_sampleRate = new Rate(re);
		m_essenceX = re.readDouble();
		m_essenceY = re.readDouble();
		m_essenceW = re.readDouble();
		m_essenceH = re.readDouble();
		m_sourceX = re.readDouble();
		m_sourceY = re.readDouble();
		m_sourceW = re.readDouble();
		m_sourceH = re.readDouble();
		m_validX = re.readDouble();
		m_validY = re.readDouble();
		m_validW = re.readDouble();
		m_validH = re.readDouble();
		m_sampledW = re.readInt();
		m_sampledH = re.readInt();
		m_compFamily = re.readInt();
		m_compDefault = re.readDouble();
		m_compFlags = re.readInt();
		m_vcid = re.readInt();
		m_fieldTopness = re.readInt();
		long msb = re.readLong();
		long lsb = re.readLong();
		m_precision = re.readShort();
		m_precisionMode = re.readShort();
		m_flags = re.readInt();
		// The format Uuid is rebuilt from its most and least significant halves, in the order
		// writeExternal writes them.
		m_imageFormat = UuidFactory.create(msb, lsb);
	}

	private void readV2Fields(DataInput re) throws IOException {
		m_validBox.read(re);
		m_essenceBox.read(re);
		m_sourceBox.read(re);
	}

	/**
	 * The version word is written as 1, and the three boxes are not written. The output matches
	 * only what readV1Fields consumes, not the extra box records that read(DataInput) expects
	 * after it.
	 */
	public void writeExternal(ObjectOutput wr) throws IOException {
		wr.writeInt(1);
		m_sampleRate.write(wr);
		wr.writeDouble(m_essenceX);
		wr.writeDouble(m_essenceY);
		wr.writeDouble(m_essenceW);
		wr.writeDouble(m_essenceH);
		wr.writeDouble(m_sourceX);
		wr.writeDouble(m_sourceY);
		wr.writeDouble(m_sourceW);
		wr.writeDouble(m_sourceH);
		wr.writeDouble(m_validX);
		wr.writeDouble(m_validY);
		wr.writeDouble(m_validW);
		wr.writeDouble(m_validH);
		wr.writeInt(m_sampledW);
		wr.writeInt(m_sampledH);
		wr.writeInt(m_compFamily);
		wr.writeDouble(m_compDefault);
		wr.writeInt(m_compFlags);
		wr.writeInt(m_vcid);
		wr.writeInt(m_fieldTopness);
		wr.writeLong(m_imageFormat.getMostSignificantBits());
		wr.writeLong(m_imageFormat.getLeastSignificantBits());
		wr.writeShort(m_precision);
		wr.writeShort(m_precisionMode);
		wr.writeInt(m_flags);
	}

	/**
	 * This is the only mutator. It does not reset the cached id, so an id already computed by
	 * getId keeps reflecting the old compression values.
	 */
	public void setCompressionInfo(int in_compFamily, double in_compDefault,
			int in_compFlags) {
		m_compFamily = in_compFamily;
		m_compDefault = in_compDefault;
		m_compFlags = in_compFlags;
	}
}
