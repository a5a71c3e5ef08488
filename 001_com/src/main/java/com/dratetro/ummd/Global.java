/*
 * Derives a content hash for quality descriptors; the 16 MD5 bytes fit the UMMDQID(byte[])
 * constructor.
 */
package com.dratetro.ummd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Global {

	/**
	 * The content hash of a descriptor: MD5 over what its writeExternal writes.
	 */
	public static byte[] getDataAlias(IUMMDQualityDescriptor descriptor) throws IOException, DigestException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		descriptor.writeExternal(out);
		// Closing flushes the stream's buffered block data; without it the bytes read below could
		// be incomplete and the hash would differ.
		out.close();
		try {
			return MessageDigest.getInstance("MD5").digest(bytes.toByteArray());
		} catch (NoSuchAlgorithmException e) {
			throw new DigestException(e.getMessage());
		}
	}
}
