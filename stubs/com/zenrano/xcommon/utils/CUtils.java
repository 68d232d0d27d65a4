// Stand-in for the agent's common helpers, which cannot be had; showErrorMessage prints in place of the agent's dialog.
package com.zenrano.xcommon.utils;

import java.awt.Component;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Vector;

public class CUtils {

	/**
	 * Stops the running processes whose executable is named processName.
	 */
	public static void killIfNeeded(final String processName) {
		ProcessHandle.allProcesses()
				.filter(p -> p.info().command().map(c -> Paths.get(c).getFileName().toString().equals(processName)).orElse(false))
				.forEach(p -> {
					System.out.println("killing " + processName + " (" + p.pid() + ")");
					p.destroyForcibly();
				});
	}

	public static void sleep(final long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		}
		catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static Vector<Integer> sortIntegerVector(final Vector<Integer> values) {
		final Vector<Integer> sorted = new Vector<Integer>(values);
		Collections.sort(sorted);
		return sorted;
	}

	public static void showErrorMessage(final Component parent, final String title, final String message, final String advice, final int type) {
		System.out.println(title + "\n" + message + "\n" + advice);
	}
}
