/*
 * Turns any text into a fixed-length id made of the 36 lowercase letters and digits.
 */
package com.miletor.diagrafo.util;

public class ShortId {
	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyz";

	/**
	 * A short id of exactly length characters, the same for the same text, for log output.
	 */
	public static String simpleHash(String text, int length) {
		// String.valueOf turns a null text into "null", so null also gets an id instead of
		// failing.
		long hash = String.valueOf(text).hashCode();
		StringBuilder result = new StringBuilder();
		// A length of 0 or less gives an empty id.
		for (int i = 0; i < length; i++) {
			// a step of a linear congruential generator spreads the bits over every character
			hash = hash * 6364136223846793005L + 1442695040888963407L;
			// The unsigned shift keeps the top 31 bits, which are never negative, so the modulo
			// always gives an index from 0 to 35.
			result.append(DIGITS.charAt((int) ((hash >>> 33) % DIGITS.length())));
		}
		return result.toString();
	}
}
