/*
 * Checks that a shared folder lists as releases only numeric folders containing win32/build.log,
 * and that a file copied from the share replaces an existing local file.
 */
package com.zenrano.xlauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSharedFolderDownloaderTest {

	@TempDir
	Path dir;

	@Test
	void releasesAreNumberedFoldersWithABuildLogAndDownloadsCopyFromTheShare() throws Exception {
		Files.createDirectories(dir.resolve("41/win32"));
		Files.writeString(dir.resolve("41/win32/build.log"), "done");
		Files.createDirectories(dir.resolve("42/win32"));
		Files.createDirectories(dir.resolve("docs/win32"));
		Files.writeString(dir.resolve("docs/win32/build.log"), "done");
		Files.writeString(dir.resolve("setup.sh"), "new");
		final CSharedFolderDownloader downloader = new CSharedFolderDownloader();

		assertEquals(new Vector<Integer>(java.util.List.of(41)), downloader.getReleaseNumbers(dir.toString()));

		final File local = dir.resolve("local.sh").toFile();
		// The local file already exists with other content. With the third argument true, the test
		// expects the copy to succeed and the content to become the share's "new".
		Files.writeString(local.toPath(), "old");
		assertTrue(downloader.downloadFile(local, dir + "/setup.sh", true));
		assertEquals("new", Files.readString(local.toPath()));
	}
}
