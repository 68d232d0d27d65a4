// Stand-in for the test agent, which cannot be had: it loads the launcher, hands it the configuration and calls it.
package com.zenrano.xagent;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xlauncher.beanshell.CLauncherImpl;

import java.io.File;
import java.util.Vector;

public class CAgent {

	private static boolean failed = false;

	/**
	 * Arguments: configurationFile sutVersion project testSuite testCaseId
	 */
	public static void main(final String[] args) throws Exception {
		final CLauncher launcher = new CLauncherImpl();
		launcher.loadConfiguration(new File(args[0]));
		final int testCaseId = Integer.parseInt(args[4]);

		if (print("initialize", launcher.initialize(1, "client", args[1])) == 1) {
			print("preRun", launcher.preRun(1, args[2], args[3], new Vector<>(), ""));
			print("run", launcher.run(1, args[2], args[3], 1, testCaseId, "", new Vector<>(), ""));
			print("postRun", launcher.postRun(1, args[2], args[3]));
		}
		print("terminate", launcher.terminate());

		System.out.println("attachments: " + launcher.getAttachments());
		System.out.println("SUT version: " + launcher.getSutVersion());
		System.out.println("SUT must be created: " + launcher.isSutMustBeCreated());
		System.exit(failed ? 1 : 0);
	}

	private static short print(final String call, final CReturnStatus status) {
		System.out.println(call + ": result " + status.getResult());
		for (final CExecutionStep step : status.getSteps()) {
			System.out.println("  step '" + step.getName() + "' type " + step.getType() + ": " + step.getLog());
		}
		failed |= status.getResult() == 2;
		return status.getResult();
	}
}
