// Stand-in for the agent's common missing-parameter exception, which cannot be had.
package com.zenrano.xcommon.type;

public class CParamParsingException extends Exception {

	public CParamParsingException(final String message) {
		super(message);
	}
}
