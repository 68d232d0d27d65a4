package com.zenrano.xlauncher;

import com.zenrano.xcommon.utils.CUtils;

import java.io.File;

/**
 * Waits for a flag file that a test script creates once it is done.
 */
public class CTimeoutListener {

	/**
	 * Returns 1 as soon as the file exists, 2 when it has not appeared within the timeout.
	 */
	public static short waitForFile(final File file, final int timeoutSeconds) {
		final long deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
		while (!file.exists()) {
			if (System.currentTimeMillis() >= deadline) {
				return 2;
			}
			CUtils.sleep(200);
		}
		return 1;
	}
}
