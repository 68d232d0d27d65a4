/*
 * Copies a release installer from a shared folder into a local folder and can then run that
 * installer with the "/S" argument. For "...latest...", downloadClient lists release folders
 * through CSharedFolderDownloader and tries them from the highest number downward. Otherwise it
 * builds the file name from the explicit release string. It returns 1 when an installer is present
 * locally and 2 otherwise, and sends report mail when an SMTP host was given. The chosen path is
 * kept in localInstallerFile, so installSilentlyClient works only after downloadClient has set it;
 * before that the field is null and the call throws a NullPointerException.
 */
package com.zenrano.xlauncher;

import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.util.Vector;

public class CClientDownloader implements IConstantsResults {
	
	static final String TRACE_HEADER = "    {client dwnld  }  ";
	
	
	/**
	 * Only a fresh download of the latest release updates this launcher's SUT version and its
	 * must-be-created flag.
	 */
	private final CLauncher launcher;
	
	/**
	 * Set to each candidate path that downloadClient tries, so after a failed search it holds the
	 * last path tried. It stays unset when no release is found.
	 */
	private File localInstallerFile;
	
	private final String smtpHost;
	private final String smtpPort;
	private final String smtpFrom;
	private final String smtpTo;
	private final String username;
	private final String password;
	private boolean sslEnabled = false; 
	private final boolean tlsEnabled = false;
	/**
	 * Added only to failure mails; success mails go to smtpTo alone.
	 */
	private final Vector<String> ccRecipients;
	
	public CClientDownloader(final CLauncher launcherParam) {
		// With a null host no mail factory is built, so this constructor downloads without sending
		// any mail.
		this(launcherParam, null, null, null, null, null, null, false, null);
	}
	
	public CClientDownloader(final CLauncher launcherParam, final String smtpHostParam, final String smtpPortParam, final String smtpFromParam, 
			final String smtpToParam, final String usernameParam, final String passwordParam, 
			final boolean sslEnabledParam, final Vector<String> ccRecipientsParam) {
		launcher = launcherParam;

		smtpHost = smtpHostParam;
		smtpPort = smtpPortParam;
		smtpFrom = smtpFromParam;
		smtpTo = smtpToParam;
		username = usernameParam;
		password = passwordParam;
		sslEnabled = sslEnabledParam;
		ccRecipients = ccRecipientsParam;
	}
	
	
	public short downloadClient(final String serverUrl, final String installerTemplate, final String releasePrefix, final String release, final String localFolder) {
		// Mail is enabled only when smtpHost is non-null.
		final CMailFactory mailFactory = smtpHost == null ? null : new CMailFactory(null, smtpHost, smtpPort, smtpFrom, username, password, sslEnabled, false);
		
		// Starts as failure (2); the search loop keeps going while it stays 2.
		short status = 2;
		Integer releaseNb = 0;
		
		// An exact string comparison, so release must be non-null.
		if (release.equals("...latest...")) {
			System.out.println("looking for the latest version...");
			final CSharedFolderDownloader fileDownloader = new CSharedFolderDownloader();
			final Vector<Integer> availableReleaseNumbers = fileDownloader.getReleaseNumbers(serverUrl);
			
			final Vector<Integer> sortedReleases = CUtils.sortIntegerVector(availableReleaseNumbers);

			if (availableReleaseNumbers.size() > 0) {
				// Starts at the first position holding the highest sorted value and walks toward
				// index 0.
				int nextReleaseIndexToTry = sortedReleases.indexOf(sortedReleases.lastElement());
				int nbConsecutiveFailedDownload = 0;
				boolean downloaded = false;
				final StringBuffer consecutiveBuild = new StringBuffer();
				// try the releases from the most recent one until one is available
				while (status == 2) {
					if (nextReleaseIndexToTry < 0) {
						System.out.println("status: failure (no more candidate)");
						status = 2;
						break;
					}
					else {
						releaseNb = sortedReleases.get(nextReleaseIndexToTry);
						// Example: template "setup_%version%.exe", prefix "3" and release 42 give
						// "setup_3.42.exe". With the empty prefix that CLauncherImpl passes, the
						// version part becomes ".42". replaceFirst treats the pattern and
						// replacement as regex text.
						final String installerFileName = installerTemplate.replaceFirst("%version%", releasePrefix + "." + releaseNb);
						
						localInstallerFile = new File(localFolder + "/" + installerFileName);
						System.out.println("check if " + localInstallerFile + " already exist locally...");
						
						// An installer already on disk counts as success but leaves the launcher's
						// version and flag unchanged.
						if (!localInstallerFile.exists()) {
							System.out.println(localInstallerFile + " does not already exist locally");
							System.out.println("installer " + localInstallerFile + " does not exist on the file system");
							System.out.println("trying to download release " + releaseNb + "...");
							if (fileDownloader.downloadFile(localInstallerFile, serverUrl + "/" + installerFileName, true)) {
								System.out.println("status: success");
								status = 1;
								launcher.setSutVersion(releasePrefix + "." + releaseNb);
								launcher.setSutMustBeCreated(true);
								downloaded = true;
								break;
							}	
							else {
								System.out.println("status: failure");
								// Each failure records the number and moves to the next lower
								// index. Below index 0 the loop ends with status 2.
								nbConsecutiveFailedDownload++;
								consecutiveBuild.append(" " + releaseNb);
								nextReleaseIndexToTry--;
							}
						}
						else {
							System.out.println(localInstallerFile + " already exist locally");
							status = 1;
							break;
						}
					}
				}

				if (mailFactory != null) {
					// After two or more failed attempts, or when no copy succeeded, the report also goes
					// to the cc recipients and lists the tried numbers, for example " 42 41". An installer
					// already on disk after fewer failures sends no mail.
					if (nbConsecutiveFailedDownload > 1 || status == 2) {
						mailFactory.sendMail(smtpTo, ccRecipients, "[Build Issue]", "This email has been automatically generated by the test framework because" +
						"<br>" + nbConsecutiveFailedDownload + " consecutive builds have failed recently:<br>" + consecutiveBuild);
					}
					else if (downloaded) {
						// Reached only after a fresh download with at most one failure, and sent
						// only to smtpTo.
						mailFactory.sendMail(smtpTo, "[Build Issue]", "This email has been automatically generated by the test framework." +
						"<br>The build " + releaseNb + " has been successfully automatically downloaded");
					}
				}
			}
			else {
				// No mail is sent in this case.
				System.out.println("status: no release were found");
				status = 2;
			}	
		}
		else {
			System.out.println("looking for a specific version...");

			// Example: "3.42" gives buildNumber "42". A release without a period makes lastIndexOf
			// return -1, and substring(0, -1) throws.
			final int indexLastPeriod = release.lastIndexOf(".");
			final String buildVersion = release.substring(0, indexLastPeriod);
			final String buildNumber = release.substring(indexLastPeriod + 1);
			// Here the whole release string fills the template, and the launcher is not updated.
			final String installerFileName = installerTemplate.replaceFirst("%version%", release);
			
			localInstallerFile = new File(localFolder + "/" + installerFileName);
			
			if (!localInstallerFile.exists()) {
				System.out.println("installer " + localInstallerFile + " does not exist on the file system");
				final CSharedFolderDownloader fileDownloader = new CSharedFolderDownloader();
				if (fileDownloader.downloadFile(localInstallerFile, serverUrl + "/" + installerFileName, true)) {
					System.out.println("status: download succeeded");
					status = 1;
					if (mailFactory != null) {
						mailFactory.sendMail(smtpTo, "[Build Issue]", "This email has been automatically generated by the test framework." +
						"<br>The build " + buildNumber + " has been successfully automatically downloaded");
					}
				}
				else {
					System.out.println("status: download failed");
					status = 2;
					if (mailFactory != null) {
						mailFactory.sendMail(smtpTo, ccRecipients, "[Build Issue]", "This email has been automatically generated by the test framework." +
						"<br>the download of the build " + buildNumber + " failed for any reason");
					}
				}
			}
			else {
				// An existing local installer is success with no mail.
				status = 1;
			}
		}
		return status;
	}
	
	
	/**
	 * Runs the installer last stored by downloadClient with "/S"; any runner status other than 1
	 * is reported as 2.
	 */
	public short installSilentlyClient() {
		final CRunner runner = new CRunner("install silently the client", localInstallerFile.toString() + " " + "/S");
		short status = runner.requestAction((short)0, (short)-2);
		if (status != 1) {
			System.out.println("silent install failed!");
			status = 2;
		}
		else {
 		status = 1;
		}
		return status;
	}
	

	
}
