/*
 * Static string helpers: blank checks handed to Commons Lang, and removal of every non-digit
 * character.
 */
package com.lantanor.util;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isBlank(String value) {
		return org.apache.commons.lang3.StringUtils.isBlank(value);
	}

	public static boolean isNotBlank(String value) {
		return org.apache.commons.lang3.StringUtils.isNotBlank(value);
	}

	/**
	 * "12.345.678/0001-90" gives "12345678000190"; null stays null.
	 */
	public static String removeNonNumericCharacters(String value) {
		// By default \D is any character outside 0-9, so non-ASCII digits are removed too.
		return value == null ? null : value.replaceAll("\\D", "");
	}
}
