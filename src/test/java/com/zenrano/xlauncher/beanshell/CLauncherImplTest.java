/*
 * Drives the BeanShell launcher through the calls the agent makes (loadConfiguration, initialize,
 * preRun, run, postRun and terminate) against a temporary tree with share, installers and tests
 * folders. The installers are small shell scripts that write their arguments to a ".args" file
 * beside themselves and exit with a chosen code, so a test can see both what the launcher passed
 * and how it handles a failed install. The test scripts are BeanShell files that write log.txt and
 * test_completed.txt, which the launcher turns into steps and a result. Results are 1 for success
 * and 2 for failure.
 */
package com.zenrano.xlauncher.beanshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CLauncherImplTest {

	@TempDir
	Path dir;

	/** An executable installer script on the share that records its arguments, then exits with exitCode. */
	static File installer(final Path folder, final String name, final int exitCode) throws Exception {
		final File script = folder.resolve(name).toFile();
		Files.writeString(script.toPath(), "#!/bin/sh\necho \"$@\" > \"$0.args\"\nexit " + exitCode + "\n");
		// The launcher runs the script directly, so the script must carry the executable bit.
		script.setExecutable(true);
		return script;
	}

	/** A launcher configured as the agent does it, with the given parameter left out. */
	CLauncherImpl launcher(final String leftOut) throws Exception {
		// Resolves the jar or folder that holds bsh.Interpreter on the test class path, so the
		// configured BeanShell install path points at a real interpreter.
		final String bsh = new File(bsh.Interpreter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Files.createDirectories(dir.resolve("installers"));
		Files.createDirectories(dir.resolve("share"));
		final String configuration = "General/Test root path=" + dir.resolve("tests") + "\n"
				+ "Beanshell/Beanshell install path=" + bsh + "\n"
				+ "Installers/Folder containing the installers=" + dir.resolve("installers") + "\n"
				+ "Installers/Download server URL=" + dir.resolve("share") + "\n"
				+ "Installers/Installer template name=setup_%version%.sh\n";
		final File file = dir.resolve("agent.conf").toFile();
		// The multiline regex drops the whole line whose parameter is leftOut. For example,
		// "Download server URL" removes the "Installers/Download server URL=..." line, while
		// "none" matches no line and keeps them all.
		Files.writeString(file.toPath(), configuration.replaceAll("(?m)^.*/" + leftOut + "=.*\n", ""));
		final CLauncherImpl launcher = new CLauncherImpl();
		launcher.loadConfiguration(file);
		return launcher;
	}

	static Vector<String> logs(final CReturnStatus status) {
		final Vector<String> logs = new Vector<String>();
		// Collecting only the step logs lets a test compare a whole step list as one string.
		for (final CExecutionStep step : status.getSteps()) {
			logs.add(step.getLog());
		}
		return logs;
	}

	@Test
	void initializeInstallsTheExactVersionFromTheShare() throws Exception {
		final CLauncherImpl launcher = launcher("none");
		installer(dir.resolve("share"), "setup_6.1.17.sh", 0);

		final CReturnStatus status = launcher.initialize(1, "client", "6.1.17");

		assertEquals(1, status.getResult());
		assertEquals("[Download of the client succeeded, Silent install of the client succeeded]", logs(status).toString());
		// The installer receives only "/S" as its argument.
		assertEquals("/S", Files.readString(dir.resolve("installers/setup_6.1.17.sh.args")).trim());
	}

	@Test
	void initializeFailsOnMissingParameterMissingInstallerAndFailedInstall() throws Exception {
		// A missing parameter is expected to come back as result 2, with a first step starting
		// "Exception during initialize: " rather than a thrown exception.
		CReturnStatus status = launcher("Download server URL").initialize(1, "client", "6.1.17");
		assertEquals(2, status.getResult());
		assertTrue(logs(status).get(0).startsWith("Exception during initialize: "), logs(status).toString());

		// With no installer on the share, the expected steps stop at the failed download, and no
		// install step is reported.
		status = launcher("none").initialize(1, "client", "6.1.17");
		assertEquals(2, status.getResult());
		assertEquals("[Download of the client failed]", logs(status).toString());

		// An installer that exits with 1 copies successfully but makes the install step fail.
		installer(dir.resolve("share"), "setup_6.1.17.sh", 1);
		status = launcher("none").initialize(1, "client", "6.1.17");
		assertEquals(2, status.getResult());
		assertEquals("[Download of the client succeeded, Silent install of the client failed]", logs(status).toString());
	}

	@Test
	void initializeInstallsTheNewestCompleteReleaseThatCopies() throws Exception {
		final CLauncherImpl launcher = launcher("none");
		for (final String release : new String[] {"40", "41"}) {
			Files.createDirectories(dir.resolve("share/" + release + "/win32"));
			Files.writeString(dir.resolve("share/" + release + "/win32/build.log"), "done");
		}
		Files.createDirectories(dir.resolve("share/42/win32"));
		Files.createDirectories(dir.resolve("share/docs"));
		installer(dir.resolve("share"), "setup_.40.sh", 0);

		assertEquals(1, launcher.initialize(1, "client", "...latest...").getResult());
		assertEquals(".40", launcher.getSutVersion());
		assertTrue(launcher.isSutMustBeCreated());
	}

	@Test
	void runTurnsTheScriptLogIntoStepsAndAttachesImagesOnFailure() throws Exception {
		final CLauncherImpl launcher = launcher("none");
		installer(dir.resolve("share"), "setup_6.1.17.sh", 0);
		assertEquals(1, launcher.initialize(1, "client", "6.1.17").getResult());
		final Path tests = Files.createDirectories(dir.resolve("tests/web"));
		Files.writeString(tests.resolve("smoke.bsh"), "w = new java.io.PrintWriter(\"log.txt\");\n"
				+ "w.println(\"login: [Success] case \" + bsh.args[0] + \" on \" + bsh.args[1]);\n"
				+ "w.println(\"logout: [Failure] button missing\");\n"
				+ "w.println(\"note: [Log] done\");\n"
				+ "w.close();\n"
				+ "new java.io.File(\"test_completed.txt\").createNewFile();\n");
		Files.writeString(tests.resolve("pass.bsh"), "w = new java.io.PrintWriter(\"log.txt\");\n"
				+ "w.println(\"ready: [Success]\");\nw.println(\"note: [Log]\");\nw.close();\n"
				+ "new java.io.File(\"test_completed.txt\").createNewFile();\n");
		// This script creates only the completion file and writes no log.txt.
		Files.writeString(tests.resolve("nolog.bsh"), "new java.io.File(\"test_completed.txt\").createNewFile();\n");
		// An image beside the scripts is expected to be attached when the run fails.
		final File image = Files.writeString(tests.resolve("screen.jpg"), "jpg").toFile();

		assertEquals(1, launcher.preRun(1, "web", "smoke", new Vector<>(), "").getResult());
		// The run uses project "web", suite "smoke", test id 1 and test case id 3.
		CReturnStatus status = launcher.run(1, "web", "smoke", 1, 3, "", new Vector<>(), "");
		assertEquals(2, status.getResult());
		final Vector<CExecutionStep> steps = status.getSteps();
		assertEquals(4, steps.size());
		assertEquals("login 1 case 3 on 6.1.17", steps.get(1).getName() + " " + steps.get(1).getType() + " " + steps.get(1).getLog());
		assertEquals("logout 2 button missing", steps.get(2).getName() + " " + steps.get(2).getType() + " " + steps.get(2).getLog());
		assertEquals("note 6 done", steps.get(3).getName() + " " + steps.get(3).getType() + " " + steps.get(3).getLog());
		assertEquals("[" + image + "]", launcher.getAttachments().toString());

		status = launcher.run(1, "web", "pass", 1, 4, "", new Vector<>(), "");
		assertEquals(1, status.getResult());
		// The two empty logs come from "ready" and "note", which have no text after their tags.
		// With no Failure line, the result is 1.
		assertEquals("[run: result file found, , ]", logs(status).toString());

		status = launcher.run(1, "web", "nolog", 1, 4, "", new Vector<>(), "");
		assertEquals(2, status.getResult());
		// Without log.txt, the run reports a single step and fails.
		assertEquals("[run: result file not found!]", logs(status).toString());
		assertEquals(1, launcher.postRun(1, "web", "nolog").getResult());
		assertEquals(1, launcher.terminate().getResult());
	}

	@Test
	void installSilentlyClientReportsTheInstallerExitCode() throws Exception {
		final CLauncherImpl launcher = new CLauncherImpl();
		// installSilentlyClient is called without any configuration: exit code 0 gives 1, and exit
		// code 1 gives 2.
		assertEquals(1, launcher.installSilentlyClient(installer(dir, "good.sh", 0)));
		assertEquals(2, launcher.installSilentlyClient(installer(dir, "bad.sh", 1)));
	}
}
