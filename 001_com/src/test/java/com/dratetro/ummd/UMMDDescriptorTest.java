/*
 * Writes a UMMDAudioQualityDescriptor with writeExternal, reads it into an empty one with
 * readExternal, and checks that description and id survive and that ids differ by bit depth.
 */
package com.dratetro.ummd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class UMMDDescriptorTest {

	@Test
	public void audioDescriptorRoundTripsThroughItsExternalForm() throws Exception {
		UMMDAudioQualityDescriptor written = new UMMDAudioQualityDescriptor(new Rate(48000, 1), 24, 1,
				new Rate(30000, 1001), (short) 2, (short) 1, new Rate(44100, 1), 16, 5);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		written.writeExternal(out);
		out.close();

		UMMDAudioQualityDescriptor read = new UMMDAudioQualityDescriptor();
		read.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		// The rate 30000/1001 prints as 29.97, and the from values 44100Hz and 16bits come from
		// the seventh and eighth constructor arguments.
		assertEquals("48000Hz (from 44100Hz) 24bits(from 16bits) fps=29.97 flags=5", read.getDescription(0));
		assertEquals(written.getId(), read.getId());
		UMMDAudioQualityDescriptor other = new UMMDAudioQualityDescriptor(new Rate(48000, 1), 16, 1,
				new Rate(30000, 1001), (short) 2, (short) 1, new Rate(44100, 1), 16, 5);
		assertNotEquals(written.getId(), other.getId());
	}
}
