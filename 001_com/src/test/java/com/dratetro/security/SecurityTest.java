/*
 * Security.getInstance(null) must refuse every licence check it exposes and leave the transcode,
 * archive, copy and move flags all false.
 */
package com.dratetro.security;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SecurityTest {

	@Test
	public void refusesEveryLicenceWithoutTheDongleLibrary() {
		Security security = Security.getInstance(null);
		assertFalse(security.IsStateOK());
		assertFalse(security.IsValidBroker());
		assertFalse(security.IsValidProvider());
		assertFalse(security.IsValidProEncodeProvider());
		assertFalse(security.IsValidDMSBrokerSoftwareLicense());
		assertFalse(Security._transcodeOK || Security._archiveOK || Security._copyOK || Security._moveOK);
	}
}
