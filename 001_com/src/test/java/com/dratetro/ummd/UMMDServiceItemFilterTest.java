/*
 * Checks which Jini ServiceItems UMMDServiceItemFilter accepts for the name MediaIndexer.
 */
package com.dratetro.ummd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.remoting.entry.AvidName;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

import org.junit.Test;

public class UMMDServiceItemFilterTest {

	private static ServiceItem item(Entry... entries) {
		return new ServiceItem(null, new Object(), entries);
	}

	@Test
	public void matchesByProductNameAndServiceNamePrefix() {
		UMMDServiceItemFilter filter = new UMMDServiceItemFilter("MediaIndexer");
		// Accepted only when the AvidProductInfo product equals the name exactly and an AvidName
		// starts with it: MediaIndexer2 passes, while a product of MediaIndexerX, a name of Other
		// or no AvidName at all fails.
		assertTrue(filter.check(item(new AvidProductInfo("MediaIndexer", "1.0"), new AvidName("MediaIndexer2"))));
		assertFalse(filter.check(item(new AvidProductInfo("MediaIndexerX", "1.0"), new AvidName("MediaIndexer"))));
		assertFalse(filter.check(item(new AvidProductInfo("MediaIndexer", "1.0"), new AvidName("Other"))));
		assertFalse(filter.check(item(new AvidProductInfo("MediaIndexer", "1.0"))));
	}
}
