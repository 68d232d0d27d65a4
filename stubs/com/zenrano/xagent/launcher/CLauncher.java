// Stand-in for the test agent's launcher base class, which cannot be had: only what the launcher calls.
package com.zenrano.xagent.launcher;

import com.zenrano.xcommon.CAttribute;
import com.zenrano.xcommon.type.CParam;
import com.zenrano.xcommon.type.CParamParsingException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public abstract class CLauncher {

	private final String traceHeader;
	private final Map<String, String> configuration = new LinkedHashMap<String, String>();
	private final Vector<File> attachments = new Vector<File>();
	private int sutId;
	private String sutName;
	private String sutVersion;
	private boolean sutMustBeCreated = false;

	protected CLauncher(final String traceHeaderParam) {
		traceHeader = traceHeaderParam;
	}

	public abstract CReturnStatus initialize(int sutId, String sutName, String sutVersion);

	public abstract CReturnStatus preRun(int testId, String testPath, String testName, Vector<CAttribute> testCaseResultMappingAttributesCollection, String serverUrl);

	public abstract CReturnStatus run(int contentTypeId, String project, String testSuite, int testId, int testCaseId, String packetsIdsAsList,
			Vector<CParam> testCaseParamsCollection, String serverUrl);

	public abstract CReturnStatus postRun(int testId, String testPath, String testName);

	public abstract CReturnStatus terminate();

	/**
	 * The agent's side: loads the selected configuration from lines "Category/Parameter name=value".
	 */
	public void loadConfiguration(final File file) throws IOException {
		for (final String line : Files.readAllLines(file.toPath())) {
			final int equalIndex = line.indexOf('=');
			if (equalIndex > 0) {
				configuration.put(line.substring(0, equalIndex).trim(), line.substring(equalIndex + 1).trim());
			}
		}
	}

	public String getStringParamValue(final String category, final String name) throws CParamParsingException {
		final String value = configuration.get(category + "/" + name);
		if (value == null) {
			throw new CParamParsingException("missing parameter '" + name + "' in category '" + category + "'");
		}
		return value;
	}

	public void printConfiguration() {
		traceln((short)3, "configuration of SUT " + sutId + " " + sutName + ":");
		for (final Map.Entry<String, String> entry : configuration.entrySet()) {
			traceln((short)3, "  " + entry.getKey() + "=" + entry.getValue());
		}
	}

	public void traceln(final short level, final String text) {
		System.out.println(traceHeader + text);
	}

	public void setSutDetails(final int sutIdParam, final String sutNameParam, final String sutVersionParam) {
		sutId = sutIdParam;
		sutName = sutNameParam;
		sutVersion = sutVersionParam;
	}

	public String getSutVersion() {
		return sutVersion;
	}

	public void setSutVersion(final String sutVersionParam) {
		sutVersion = sutVersionParam;
	}

	public boolean isSutMustBeCreated() {
		return sutMustBeCreated;
	}

	public void setSutMustBeCreated(final boolean sutMustBeCreatedParam) {
		sutMustBeCreated = sutMustBeCreatedParam;
	}

	public void addAttachment(final File file) {
		attachments.add(file);
	}

	public Vector<File> getAttachments() {
		return attachments;
	}
}
