/*
 * Checks the mails that a client downloader sends after it tries to copy an installer from a share
 * folder into an installers folder, against a GreenMail SMTP server on a local port. Each test
 * builds release folders and installer files under a temporary directory, calls downloadClient
 * through download, and checks the returned code (1 success, 2 failure) and the received message
 * through received. The tests expect a successful exact-version download to go to the main
 * recipient alone, a failure to add the cc list, and a latest release already in the installers
 * folder to send no mail.
 */
package com.zenrano.xlauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zenrano.xlauncher.beanshell.CLauncherImpl;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CClientDownloaderMailTest {

	/**
	 * JUnit injects a new temporary directory for each test, so share and installer files do not
	 * carry over between tests.
	 */
	@TempDir
	Path dir;

	GreenMail smtp;
	CClientDownloader downloader;

	@BeforeEach
	void start() throws Exception {
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		// The received checks show qa@localhost as the main recipient and lead@localhost, the
		// single entry of the vector, as the address that failure mails add.
		downloader = new CClientDownloader(new CLauncherImpl(), "127.0.0.1", String.valueOf(smtp.getSmtp().getPort()), "agent@localhost",
				"qa@localhost", null, null, false, new Vector<String>(Arrays.asList("lead@localhost")));
		// download reads installers from share and writes them to installers, so both folders must
		// exist before any call.
		Files.createDirectories(dir.resolve("share"));
		Files.createDirectories(dir.resolve("installers"));
	}

	@AfterEach
	void stop() {
		smtp.stop();
	}

	/** The one message sent, after checking that it went to the given recipients. */
	String received(final String recipients) throws Exception {
		final MimeMessage[] messages = smtp.getReceivedMessages();
		assertTrue(messages.length > 0);
		assertEquals("[Build Issue]", messages[0].getSubject());
		// Arrays.toString renders the address array as "[a, b]", main recipient first and cc
		// after, so callers pass the expected recipients in that form.
		assertEquals(recipients, Arrays.toString(messages[0].getAllRecipients()));
		// For example, "[qa@localhost, lead@localhost]" splits on the comma into 2 parts, so
		// exactly two stored copies are expected.
		assertEquals(recipients.split(",").length, messages.length);
		return GreenMailUtil.getBody(messages[0]);
	}

	short download(final String release) {
		// The share folder is the source, "setup_%version%.sh" is the installer name template, and
		// the installers folder is the destination; the downloader's result code is returned
		// unchanged.
		return downloader.downloadClient(dir.resolve("share").toString(), "setup_%version%.sh", "", release, dir.resolve("installers").toString());
	}

	@Test
	void exactVersionDownloadedMailsTheRecipient() throws Exception {
		Files.writeString(dir.resolve("share/setup_6.1.17.sh"), "installer");
		// The installer name is the template with %version% replaced by "6.1.17", and the mail
		// names the build by the last dotted part, 17.
		assertEquals(1, download("6.1.17"));
		assertTrue(received("[qa@localhost]").contains("The build 17 has been successfully automatically downloaded"));
	}

	@Test
	void exactVersionMissingMailsTheRecipientAndTheCcList() throws Exception {
		// With no installer on the share, the download fails, and the failure mail goes to the cc
		// list as well.
		assertEquals(2, download("6.1.17"));
		assertTrue(received("[qa@localhost, lead@localhost]").contains("the download of the build 17 failed"));
	}

	@Test
	void latestReleaseAfterTwoFailedCopiesMailsTheFailedBuildsToTheCcList() throws Exception {
		// Each release folder gets a win32/build.log, which marks a release as complete; see
		// CSharedFolderDownloaderTest.
		for (final String release : new String[] {"40", "41", "42"}) {
			Files.createDirectories(dir.resolve("share/" + release + "/win32"));
			Files.writeString(dir.resolve("share/" + release + "/win32/build.log"), "done");
		}
		// For "...latest..." the version becomes "." plus the release number, so only release 40
		// has an installer. Tracing newest first, 42 and 41 fail to copy and 40 succeeds, and the
		// mail lists the two failures as "42 41".
		Files.writeString(dir.resolve("share/setup_.40.sh"), "installer");
		assertEquals(1, download("...latest..."));
		assertTrue(received("[qa@localhost, lead@localhost]").contains("2 consecutive builds have failed recently:<br> 42 41"));
	}

	@Test
	void latestReleaseAlreadyHereMailsNothingAndOneThatFailsToCopyMailsTheFailure() throws Exception {
		Files.createDirectories(dir.resolve("share/42/win32"));
		Files.writeString(dir.resolve("share/42/win32/build.log"), "done");
		Files.writeString(dir.resolve("installers/setup_.42.sh"), "installer");
		// Release 42 is already in the installers folder, so the call succeeds and no mail is
		// sent.
		assertEquals(1, download("...latest..."));
		assertEquals(0, smtp.getReceivedMessages().length);

		Files.delete(dir.resolve("installers/setup_.42.sh"));
		// After the local copy is deleted, 42 has no installer on the share and no older release
		// exists, so the call returns 2 and reports one failed build.
		assertEquals(2, download("...latest..."));
		assertTrue(received("[qa@localhost, lead@localhost]").contains("1 consecutive builds have failed recently:<br> 42"));
	}
}
