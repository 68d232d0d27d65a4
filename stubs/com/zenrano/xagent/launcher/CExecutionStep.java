// Stand-in for the test agent's result step, which cannot be had. Types: 1 success, 2 failure, 6 log.
package com.zenrano.xagent.launcher;

public class CExecutionStep {

	private final String name;
	private final short type;
	private final String log;

	public CExecutionStep(final short typeParam, final String logParam) {
		this("", typeParam, logParam);
	}

	public CExecutionStep(final String nameParam, final short typeParam, final String logParam) {
		name = nameParam;
		type = typeParam;
		log = logParam;
	}

	public String getName() {
		return name;
	}

	public short getType() {
		return type;
	}

	public String getLog() {
		return log;
	}
}
