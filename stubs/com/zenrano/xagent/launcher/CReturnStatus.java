// Stand-in for the test agent's result of a launcher call, which cannot be had.
package com.zenrano.xagent.launcher;

import java.util.Vector;

public class CReturnStatus {

	private final short result;
	private final Vector<CExecutionStep> steps;

	public CReturnStatus(final short resultParam) {
		this(resultParam, new Vector<CExecutionStep>());
	}

	public CReturnStatus(final short resultParam, final Vector<CExecutionStep> stepsParam) {
		result = resultParam;
		steps = stepsParam;
	}

	public short getResult() {
		return result;
	}

	public Vector<CExecutionStep> getSteps() {
		return steps;
	}
}
