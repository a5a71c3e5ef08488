package com.dratetro.ummd;

import java.io.Serializable;

/**
 * The optimisations known for one media clip, as flags.
 */
public class UMMDMediaClipOptimizations implements Serializable, Cloneable {
	static final long serialVersionUID = 1L;

	public int m_flags;

	public UMMDMediaClipOptimizations(int flags) {
		m_flags = flags;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Adds the other clip's optimisations to these.
	 * @return true if any flag was added
	 */
	public boolean updateWith(UMMDMediaClipOptimizations other) {
		if (other == null) return false;
		int merged = m_flags | other.m_flags;
		boolean changed = merged != m_flags;
		m_flags = merged;
		return changed;
	}
}
