/*
 * Holds a frame or sample rate as an int fraction and exposes it as a Number. Equality compares
 * the raw pair, so 60/2 and 30/1 differ.
 */
package com.dratetro.ummd;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A sample or frame rate as a fraction, e.g. 48000/1 or 30000/1001. Stream layout: numerator
 * then denominator, two ints.
 */
public class Rate extends Number {
	static final long serialVersionUID = 1L;

	private int m_numerator;
	private int m_denominator;

	public Rate(int numerator, int denominator) {
		m_numerator = numerator;
		m_denominator = denominator;
	}

	public Rate(Rate other) {
		this(other.m_numerator, other.m_denominator);
	}

	public Rate(DataInput in) throws IOException {
		// Java evaluates arguments left to right, so the numerator is read first, matching the
		// order write uses.
		this(in.readInt(), in.readInt());
	}

	public void write(DataOutput out) throws IOException {
		out.writeInt(m_numerator);
		out.writeInt(m_denominator);
	}

	public int intValue() {
		// Integer division truncates: 30000/1001 gives 29. A zero denominator gives 0 instead of
		// throwing ArithmeticException.
		return m_denominator == 0 ? 0 : m_numerator / m_denominator;
	}

	public long longValue() {
		return intValue();
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public double doubleValue() {
		return m_denominator == 0 ? 0.0 : (double) m_numerator / m_denominator;
	}

	public boolean equals(Object o) {
		return o instanceof Rate && ((Rate) o).m_numerator == m_numerator && ((Rate) o).m_denominator == m_denominator;
	}

	public int hashCode() {
		return m_numerator * 31 + m_denominator;
	}

	/**
	 * "48000" for a whole rate, "29.97" style otherwise.
	 */
	public String toString() {
		// 48000/1 passes the remainder test and prints "48000". 30000/1001 goes to the format,
		// where 29.97002… prints "29.97". Locale.ROOT keeps the dot as the decimal separator.
		if (m_denominator != 0 && m_numerator % m_denominator == 0) return Integer.toString(intValue());
		return String.format(java.util.Locale.ROOT, "%.2f", doubleValue());
	}
}
