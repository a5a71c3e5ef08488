package com.dratetro.dms.upgrade;

/**
 * A version that compares as a whole and part by part (see Version).
 */
public interface Versioning<T> extends Comparable<T> {
	int compareToMajorVersion(T v);
	int compareToMinorVersion(T v);
	int compareToMicroVersion(T v);
}
