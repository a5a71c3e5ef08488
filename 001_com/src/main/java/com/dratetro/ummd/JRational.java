/*
 * Holds an int fraction as two fields. Equality, hash and the "n/d" text all work on the raw pair,
 * which is never reduced.
 */
package com.dratetro.ummd;

import java.io.DataInput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A fraction used for box coordinates. read fills the object in place, in the layout
 * writeExternal writes: numerator then denominator, two ints.
 */
public class JRational implements Externalizable {
	static final long serialVersionUID = 1L;

	private int m_numerator;
	/**
	 * Defaults to 1, so the no-argument constructor that Externalizable needs gives 0/1.
	 */
	private int m_denominator = 1;

	public JRational() {
	}

	public JRational(int numerator, int denominator) {
		m_numerator = numerator;
		m_denominator = denominator;
	}

	public void read(DataInput in) throws IOException {
		m_numerator = in.readInt();
		m_denominator = in.readInt();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(m_numerator);
		out.writeInt(m_denominator);
	}

	public void readExternal(ObjectInput in) throws IOException {
		// ObjectInput extends DataInput, so the same reader serves both paths.
		read(in);
	}

	public boolean equals(Object o) {
		// Compares the raw fields, so 1/2 and 2/4 are not equal.
		return o instanceof JRational && ((JRational) o).m_numerator == m_numerator
				&& ((JRational) o).m_denominator == m_denominator;
	}

	public int hashCode() {
		return m_numerator * 31 + m_denominator;
	}

	public String toString() {
		return m_numerator + "/" + m_denominator;
	}
}
