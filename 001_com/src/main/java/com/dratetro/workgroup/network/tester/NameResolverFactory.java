/*
 * Process-wide singleton that keeps one resolver per name server reference, creating a
 * DefaultNameResolver on first request and returning the cached one afterwards.
 */
package com.dratetro.workgroup.network.tester;

import java.util.HashMap;
import java.util.Map;

public class NameResolverFactory {

	public static NameResolverFactory getInstance() {
		return s_instance;
	}
	
	public INameResolver getResolver(NameServerReference reference) {
		// Lookup uses NameServerReference equality, so references built from equal bytes share a
		// resolver.
		INameResolver resolver = m_resolversPool.get(reference); 
		if (resolver == null) {
			resolver = new DefaultNameResolver(reference);
			m_resolversPool.put(reference, resolver);
		}
		return resolver;
	}
	
	private final Map<NameServerReference, INameResolver> m_resolversPool = new HashMap<NameServerReference, INameResolver>();
	private static final NameResolverFactory s_instance = new NameResolverFactory();
}
