/*
 * Treats serverUrl as a file-system path. It reads release numbers from numeric subfolders that
 * contain a build log, and it copies files out with CFileUtils. Both methods keep no state.
 */
package com.zenrano.xlauncher;

import com.zenrano.xcommon.utils.CFileUtils;

import java.io.File;
import java.util.Vector;

public class CSharedFolderDownloader {

	static final String TRACE_HEADER = "    {share download}  ";
	
	public Vector<Integer> getReleaseNumbers(final String serverUrl) {
		final File dir = new File(serverUrl);
		// listFiles returns null when the path is not a readable directory, and the loop below
		// then throws a NullPointerException.
		final File[] files = dir.listFiles();

		int nbReleases = 0;
		
		final Vector<Integer> numReleases = new Vector<Integer>();
		for (int i=0 ; i<files.length ; ++i) {
			final String fileName = files[i].getName();
			try {
				// Names that don't parse as an integer are skipped through the catch; "042" parses
				// to 42. Results follow listFiles order, which is unsorted.
				final Integer numReleaseInteger = new Integer(fileName);
				
	 			// Example: folder 42 needs "<serverUrl>/42/win32/build.log".
	 			final String buildLog = serverUrl + "/" + fileName + "/" + "win32" + "/" + "build.log";
	 			final File buildLogFile = new File(buildLog);
	 			
	 			// a release is complete once its build log exists
	 			if (buildLogFile.exists()) {
	 			  numReleases.add(numReleaseInteger);
	 			  System.out.println(TRACE_HEADER + "available release: " + fileName);
	 			  nbReleases++;
	 			}
	 			else {
	 			 System.out.println(TRACE_HEADER + "not yet finished release: " + fileName);
	 			}
			}
			catch (final NumberFormatException e) {
				// not a release folder
			}
		} 
		System.out.println(TRACE_HEADER + "nb releases: " + nbReleases);
		return numReleases;
	}
	
	
	/**
	 * The download is a plain file copy; the overwrite flag and the success result both pass
	 * straight through CFileUtils.
	 */
	public boolean downloadFile(final File localFile, final String fileOnServerUrl, final boolean overwriteIfNeeded) {
		System.out.println(TRACE_HEADER + "trying to download " + fileOnServerUrl + "...");
		
		final File serverFile = new File(fileOnServerUrl);
		
		final boolean downloadSuccessful = CFileUtils.copyFileToFile(serverFile, localFile, overwriteIfNeeded);
		
		return downloadSuccessful;
	}
	

}
