/*
 * Checks that waitForFile returns 2 once a one-second timeout passes for a file that is never
 * created.
 */
package com.zenrano.xlauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CTimeoutListenerTest {

	@Test
	void waitForFileGivesUpAfterTheTimeout(@TempDir final Path dir) {
		assertEquals(2, CTimeoutListener.waitForFile(dir.resolve("never.txt").toFile(), 1));
	}
}
