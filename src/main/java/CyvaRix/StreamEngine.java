package CyvaRix;

import java.io.FileOutputStream;
import java.io.IOException;

// The core of StreamAdapter and EngineStreamAdapter: their settings, answered by name through config.
// StreamAdapter writes into InputData and appends into OutputData; flush writes OutputData to FileName.
public class StreamEngine extends ComponentCore {
	public StreamEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setOutputData(String value) {
		set("OutputData", value);
	}

	public void setFileName(String value) {
		set("FileName", value);
	}

	public void setInputData(String value) {
		set("InputData", value);
	}

	public void setMode(int value) {
		set("Mode", value);
	}

	public void setPermissions(String value) {
		set("Permissions", value);
	}

	public void setOverwrite(boolean value) {
		set("Overwrite", value);
	}

	public void setFormat(int value) {
		set("Format", value);
	}

	public void setStreaming(boolean value) {
		set("Streaming", value);
	}

	public void setKey(byte[] value) {
		set("Key", value);
	}

	public void setIv(byte[] value) {
		set("Iv", value);
	}

	public void setName(String value) {
		set("Name", value);
	}

	public void setSalt(byte[] value) {
		set("Salt", value);
	}

	public void setLabel(String value) {
		set("Label", value);
	}

	public void setCaching(boolean value) {
		set("Caching", value);
	}

	public void setChecked(boolean value) {
		set("Checked", value);
	}

	public void setTrace(boolean value) {
		set("Trace", value);
	}

	public void setDebug(boolean value) {
		set("Debug", value);
	}

	// EngineStreamAdapter's config call
	public String config(String text) {
		return getConfigProperty(text);
	}

	public byte[] getInputData() {
		return getBytes("InputData");
	}

	public byte[] getOutputData() {
		return getBytes("OutputData");
	}

	// Writes OutputData to FileName, if one is set: replacing the file when Overwrite is set, else after it.
	public void flush() {
		String fileName = getString("FileName");
		if (fileName.isEmpty()) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(fileName, !getBoolean("Overwrite"))) {
			out.write(getOutputData());
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		set("OutputData", "");
	}

	public void close() {
		flush();
		set("InputData", "");
	}
}
