package com.dratetro.inews.nsml;

/**
 * A colour as held in the rgb attribute of a bg element, written "#rrggbb".
 */
public class RGB {
	private final String mValue;

	/**
	 * @param aAttributeValue the attribute text, "#rrggbb" (hexadecimal)
	 */
	public RGB(String aAttributeValue) {
		if (aAttributeValue == null || !aAttributeValue.matches("#?[0-9a-fA-F]{6}")) {
			throw new IllegalArgumentException(aAttributeValue + " is not a valid RGB value.");
		}
		mValue = aAttributeValue;
	}

	public RGB(int aRed, int aGreen, int aBlue) {
		this(String.format("#%02x%02x%02x", aRed & 0xff, aGreen & 0xff, aBlue & 0xff));
	}

	public int getRed() {
		return component(0);
	}

	public int getGreen() {
		return component(1);
	}

	public int getBlue() {
		return component(2);
	}

	private int component(int aIndex) {
		int start = mValue.length() - 6 + aIndex * 2;
		return Integer.parseInt(mValue.substring(start, start + 2), 16);
	}

	/**
	 * Returns the attribute text this colour was made from.
	 */
	@Override
	public String toString() {
		return mValue;
	}
}
