package com.dratetro.ummd;

import java.io.Externalizable;
import java.io.IOException;
import java.security.DigestException;

/**
 * Describes the quality of one kind of media: getType gives Constants.MT_VIDEO, MT_AUDIO or
 * MT_DATA.
 */
public interface IUMMDQualityDescriptor extends Externalizable {

	int getType();

	UMMDQID getId() throws IOException, DigestException;

	Rate getSampleRate();

	int getFlags();

	short getPrecision();

	short getPrecisionMode();

	String getDescription(long planes);
}
