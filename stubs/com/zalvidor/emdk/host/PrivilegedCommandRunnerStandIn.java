/*
 * Stand-in for the device's privileged command runner, which this project cannot have: it runs
 * nothing, but records each command with the text of the script that the command names.
 */
package com.zalvidor.emdk.host;

import com.zalvidor.emdk.proxyframework.PrivilegedCommandRunnerStub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PrivilegedCommandRunnerStandIn extends PrivilegedCommandRunnerStub {

	/** Each command run, followed by the text of the script that it names. */
	final List<String> commands = new ArrayList<String>();

	@Override
	public synchronized int execute(String command) {
		String[] words = command.split(" ");
		String script;
		try {
			script = new String(Files.readAllBytes(new File(words[words.length - 1]).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			script = "(no script: " + e + ")";
		}
		commands.add(command + "\n    " + script.trim());
		return commands.size();
	}

	@Override
	public int exit(int execId, int timeout) {
		return 0;
	}

	@Override
	public int readOutput(int execId, byte[] buffer, int length) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int readError(int execId, byte[] buffer, int length) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean wait(int execId, int timeout) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeInput(int execId, byte[] buffer) {
		throw new UnsupportedOperationException();
	}

	public synchronized String state() {
		StringBuilder buf = new StringBuilder();
		for (String command : commands) {
			buf.append("command ").append(command).append('\n');
		}
		return buf.toString();
	}
}
