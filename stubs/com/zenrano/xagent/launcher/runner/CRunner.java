// Stand-in for the test agent's process runner, which cannot be had.
package com.zenrano.xagent.launcher.runner;

import java.io.File;

public class CRunner {

	private final String name;
	private final String commandLine;
	private final File workingDir;

	public CRunner(final String nameParam, final String commandLineParam) {
		this(nameParam, commandLineParam, null);
	}

	public CRunner(final String nameParam, final String commandLineParam, final File workingDirParam) {
		name = nameParam;
		commandLine = commandLineParam;
		workingDir = workingDirParam;
	}

	/**
	 * Action 0 starts the command line (split on spaces) with its output on the console. Wait -1
	 * returns at once: 1 when started, 2 when it could not start. Wait -2 waits for the end: 1 for
	 * exit code 0, else 2.
	 */
	public short requestAction(final short action, final short wait) {
		System.out.println("[runner " + name + "] " + commandLine);
		try {
			final Process process = new ProcessBuilder(commandLine.split(" ")).directory(workingDir).inheritIO().start();
			if (wait == -2) {
				return (short)(process.waitFor() == 0 ? 1 : 2);
			}
			return 1;
		}
		catch (final Exception e) {
			System.out.println("[runner " + name + "] " + e);
			return 2;
		}
	}
}
