// Stand-in for the agent's common file helpers, which cannot be had.
package com.zenrano.xcommon.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CFileUtils {

	/**
	 * False when the source is missing, the target exists and overwrite is false, or the copy
	 * fails. The file's attributes are kept, so a copied installer stays executable.
	 */
	public static boolean copyFileToFile(final File from, final File to, final boolean overwrite) {
		if (!from.isFile() || (to.exists() && !overwrite)) {
			return false;
		}
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			return true;
		}
		catch (final IOException e) {
			System.out.println("copy of " + from + " to " + to + " failed: " + e);
			return false;
		}
	}
}
