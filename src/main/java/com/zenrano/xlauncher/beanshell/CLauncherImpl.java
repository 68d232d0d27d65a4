/*
 * On initialize, reads configuration parameters, then downloads and silently installs the client
 * for the given SUT version. For each run it starts a BeanShell script in a separate java process,
 * waits for a flag file, and turns the script's log.txt into execution steps. initialize must run
 * first: it sets the paths, the interpreter command and the downloader that run relies on. run
 * sets workingDir, which parseResultFile reads. Results use 1 for success and 2 for failure, with
 * 6 for log-only steps.
 */
package com.zenrano.xlauncher.beanshell;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CAttribute;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParam;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xlauncher.CClientDownloader;
import com.zenrano.xlauncher.CTimeoutListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class CLauncherImpl extends CLauncher implements IConstantsResults {
	
	static final String TRACE_HEADER = "{beanshell     }  ";
	/**
	 * The process killed before the download, before and after each run, and on timeout.
	 */
	private static final String PROCESS_NAME = "sut_process_name";
	
	private static final String BEANSHELL_INTERPRETER_CLASS = "bsh.Interpreter";
	
	private CClientDownloader downloader;
	
	private String testRootPath;
	private String beanshellInstallPath;
	private String localInstallersFolder;
	private String downloadServerUrl;
	private String installerTemplateName;
	private String beanshellInterpreter;
	
	private File workingDir;
	

	
	public CLauncherImpl() {
		super(TRACE_HEADER);	
	}
	

	public CReturnStatus initialize(final int sutId, final String sutName, final String sutVersion) {
		setSutDetails(sutId, sutName, sutVersion);

		printConfiguration();

		// read test case parameters
		final Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		
		try {
			testRootPath = getStringParamValue("General", "Test root path");
			beanshellInstallPath = getStringParamValue("Beanshell", "Beanshell install path");
			localInstallersFolder = getStringParamValue("Installers", "Folder containing the installers");
			downloadServerUrl = getStringParamValue("Installers", "Download server URL");
			installerTemplateName = getStringParamValue("Installers", "Installer template name");
			// Example: install path "/opt/bsh.jar" gives "java -cp /opt/bsh.jar bsh.Interpreter".
			beanshellInterpreter = "java -cp " + beanshellInstallPath + " " + BEANSHELL_INTERPRETER_CLASS;
		} 
		catch (final CParamParsingException e) {
			// If any parameter is missing, the user sees an error dialog and initialize returns 2
			// without downloading.
			traceln((short)1, "parsing error during initialization");
			steps.add(new CExecutionStep((short)2, "Exception during initialize: " + e.getMessage()));
			CUtils.showErrorMessage(null, "Error: Outdated configuration", "At least one launcher is requiring some missing configuration parameters." +
					"<br/>This may happen when a launcher is updated and needs new or modified parameters.", 
					"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category" +
					"<br/>(and of course select this new configuration)", 0);
			return new CReturnStatus((short)2, steps);
		}
		
		// Built without SMTP settings, so this downloader sends no mail.
		downloader = new CClientDownloader(this);

				
		CUtils.killIfNeeded(PROCESS_NAME);
		
		// sutVersion is either "...latest..." or an explicit "x.y" release; the prefix is empty.
		final short status = downloader.downloadClient(downloadServerUrl, installerTemplateName, "", sutVersion, localInstallersFolder);
		if (status == 1) {
			steps.add(new CExecutionStep((short)2, "Download of the client succeeded"));
			if (downloader.installSilentlyClient()  == 1) {
				steps.add(new CExecutionStep((short)2, "Silent install of the client succeeded"));
			}
			else {
				steps.add(new CExecutionStep((short)2, "Silent install of the client failed"));
				return new CReturnStatus((short)2, steps);
			}
			
			// After a successful install it waits 5 seconds before reporting success.
			CUtils.sleep(5 * 1000);
		}
		else {
			steps.add(new CExecutionStep((short)2, "Download of the client failed"));
			return new CReturnStatus((short)2, steps);
		}
		
		return new CReturnStatus((short)1, steps);
	}
	

	public CReturnStatus preRun(final int testId, final String testPath, final String testName, final Vector<CAttribute> testCaseResultMappingAttributesCollection, 
			final String serverUrl) {
		traceln((short)3, "preRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
		
		final Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		
		return new CReturnStatus((short)1, steps);
	}
		
	
  public CReturnStatus run(final int contentTypeId, final String project, final String testSuite, final int testId, 
  		final int testCaseId, final String packetsIdsAsList, final Vector<CParam> testCaseParamsCollection, final String serverUrl) {
		// Example: root "/tests" and project "p" give "/tests/p/", and the script becomes
		// "/tests/p//suite.bsh". An empty project gives "/tests/".
		final String testAbsolutePath = testRootPath + (project.length() > 0 ? "/" + project : "") + "/";
		final String beanshellScriptName = testAbsolutePath + "/" + testSuite + ".bsh";
		
		workingDir = new File(testAbsolutePath);
		
		// The previous run's flag and log are removed so that the wait and the parse see only this
		// run's output. A failed delete is only traced.
		final File testCompletedFile = new File(workingDir + "/test_completed.txt");
		if (testCompletedFile.exists()) {
			traceln((short)3, "deleting flag file...");
			final boolean deleted = testCompletedFile.delete();
			traceln((short)3, "deleting flag file: " + (deleted ? "success" : "failure"));
			CUtils.sleep(100);
		}

		final File logFile = new File(workingDir + "/log.txt");
		if (logFile.exists()) {
			traceln((short)3, "deleting log file...");
			final boolean deleted = logFile.delete();
			traceln((short)3, "deleting log file: " + (deleted ? "success" : "failure"));
			CUtils.sleep(100);
		}
		
		CUtils.killIfNeeded(PROCESS_NAME);
		
		// Waits 4 seconds after the kill before starting the script.
		CUtils.sleep(4 * 1000);
		
		traceln((short)3, "run testId=" + contentTypeId + " testPath=" + testRootPath + 
				(project.length() > 0 ? "/" + project : "") + "/" + testSuite + " testcaseIndex=" + testCaseId + "...");
		
		
		final Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

		// The script receives the test case id and the SUT version as arguments and runs in the
		// test folder.
		final CRunner runner = new CRunner("[" + contentTypeId + "] " + project + ":" + testSuite + "." + testCaseId, beanshellInterpreter.toString() + " " + 
				beanshellScriptName + " " + testCaseId + " " + getSutVersion(), workingDir);
		// The returned status is ignored; completion is detected only through the flag file.
		runner.requestAction((short)0, (short)-1);
		
		// the script creates the flag file once the test case is completed
		final short timeoutStatus = CTimeoutListener.waitForFile(testCompletedFile, 3 * 60);
		// Any status other than 1 after the 180-second wait kills the process and fails the run
		// without reading the log.
		if (timeoutStatus != 1) {
			CUtils.killIfNeeded(PROCESS_NAME);
			
			steps.add(new CExecutionStep((short)2, "timeout of 3 minutes to execute the test case expired"));
			return new CReturnStatus((short)2, steps);
		}
		else {
			// A flag file that can't be deleted adds a log-type step but doesn't fail the run.
			final boolean success = testCompletedFile.delete();
			if (!success) {
				steps.add(new CExecutionStep((short)6, "Failed to cleanup test_completed.txt"));
			}			
		}
		
		CReturnStatus status = parseResultFile(steps);
		// On failure, every .jpg in the test folder is attached to the result.
		if (status.getResult() == 2) {
			final String imagesPathAsString = testAbsolutePath + "/"; 
  		final File workingFolder = new File(imagesPathAsString);
  		
  		final File[] files = workingFolder.listFiles();
  		for (int i=0 ; i<files.length ; ++i) {
  			 final File fileItem = files[i];
  			 if (fileItem.getName().endsWith(".jpg")) {
  				this.addAttachment(fileItem);
  			 }
  		}
		}
		
		// The process is also killed after a completed run, so the next run starts clean.
		CUtils.killIfNeeded(PROCESS_NAME);
		
  	return status;
	}
	
	
	
	public CReturnStatus postRun(final int testId, final String testPath, final String testName) {
		traceln((short)3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");
		
		final Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		
		return new CReturnStatus((short)1, steps);
	}
	
	
	/**
	 * After this, run can't be used until initialize sets the downloader and paths again.
	 */
	public CReturnStatus terminate() {
		downloader = null;
		workingDir = null;
		return new CReturnStatus((short)1);
	}
	
	
	/**
	 * Runs the given installer with "/S"; any runner status other than 1 is mapped to 2.
	 */
	public short installSilentlyClient(File localInstallerFile) {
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
	
	  
	/**
	 * Reads workingDir/log.txt line by line. A line whose tag appears after position 0 adds a step
	 * named by the text before the tag. Returns 2 when the file is missing, when any [Failure]
	 * line appears or on an exception, and 1 otherwise.
	 */
	private CReturnStatus parseResultFile(final Vector<CExecutionStep> steps) {
  	final File resultFile = new File(workingDir + "/log.txt");
  	
    if (resultFile.exists()) {
    	steps.add(new CExecutionStep((short)1, "run: result file found"));
    }
    else {
  		traceln((short)1, "Result file not found!");
  		steps.add(new CExecutionStep((short)2, "run: result file not found!"));
  		return new CReturnStatus((short)2, steps);
  	} 
  	
    FileInputStream fstream = null;
    short logType;
    String stepName;
    String stepLog;
    boolean errorDetected = false;
		try {
  		fstream = new FileInputStream(resultFile);
  		
  		final BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
  		String strLine;
  		int tagIndex;
  		
  		//Read File Line By Line 
  		while ((strLine = br.readLine()) != null)	{
  			strLine = strLine.trim();
  			// Print the content on the console
  			System.out.println(">" + strLine);
  			
  			// search tags
  			if ((tagIndex = strLine.indexOf("[Success]")) > 0) {
  				logType = 1;
    			stepName = strLine.substring(0, tagIndex - 2); // -2: ': '
    			// Offset 10 skips the 9-character "[Success]" plus one separator, up to the line's end,
    			// and the message is cut to 250 characters.
    			stepLog = CTextUtils.left(strLine.substring(Math.min(tagIndex + 10, strLine.length()), strLine.length()), 250);
  				final CExecutionStep step = new CExecutionStep(stepName, logType, stepLog);
          steps.add(step); 				
  			}
  			else if ((tagIndex = strLine.indexOf("[Failure]")) > 0) {
  				logType = 2;
    			stepName = strLine.substring(0, tagIndex - 2); // -2: ': '
    			stepLog = CTextUtils.left(strLine.substring(Math.min(tagIndex + 10, strLine.length()), strLine.length()), 250);
  				final CExecutionStep step = new CExecutionStep(stepName, logType, stepLog);
          steps.add(step); 				
          errorDetected = true;
  			}
  			else if ((tagIndex = strLine.indexOf("[Log]")) > 0) {
  				logType = 6;
    			stepName = strLine.substring(0, tagIndex - 2); // -2: ': '
    			// Offset 6 skips the 5-character "[Log]" plus one separator, up to the line's end.
    			stepLog = CTextUtils.left(strLine.substring(Math.min(tagIndex + 6, strLine.length()), strLine.length()), 250);
  				final CExecutionStep step = new CExecutionStep(stepName, logType, stepLog);
          steps.add(step); 				
  			}
  			else {
  			 // Lines with no tag, blank lines included, are only traced and add no step.
  			 traceln((short)1, "unknown tag!");
  			}			
  		}
  		//Close the input stream
  		br.close();
  		fstream.close();
		} 
		catch (final Exception e)  {
  		traceln((short)1, "exception whle parsing the result file: " + e);
  		steps.add(new CExecutionStep((short)2, "Exception whle parsing the result file: " + e));
  		errorDetected = true;
		}
		finally {
			// Also closed after a parse error, so log.txt can be deleted before the next run.
			try {
				if (fstream != null) {
					fstream.close();
				}
			}
			catch (final Exception e) {
			}
		}
  	
		// A single [Failure] line or a parse exception makes the whole run fail, even when other
		// steps succeeded.
		if (errorDetected) {
  		return new CReturnStatus((short)2, steps);
		}
  	else {
  		return new CReturnStatus((short)1, steps);
  	}
  }

  
}
