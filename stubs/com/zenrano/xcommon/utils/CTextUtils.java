// Stand-in for the agent's common text helpers, which cannot be had.
package com.zenrano.xcommon.utils;

public class CTextUtils {

	public static String left(final String text, final int length) {
		return text.length() > length ? text.substring(0, length) : text;
	}
}
