/*
 * Starts officeserver.OfficeServer in a separate JVM on the test's own classpath, with a new
 * temporary folder and an optional updates file as its arguments, and blocks until its log
 * contains ready. Callers reach files in that folder through file(), and close() destroys the
 * process and waits for it to end.
 */
package uk.co.zaltarex.launcher;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Runs the office-server stand-in of stubs/ in a process of its own, on a new data folder. */
final class OfficeServerProcess implements Closeable {

	final File data;
	private final Process process;

	OfficeServerProcess(File updates) throws Exception {
		data = Files.createTempDirectory(Files.createDirectories(Paths.get("target/office-servers")), "office-server").toFile();
		File log = new File(data, "server.log");
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("officeserver.OfficeServer");
		command.add(data.getPath());
		if (updates != null) {
			command.add(updates.getPath());
		}
		process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		// Polls the log every 50 ms for up to 600 tries, about 30 seconds; a process that dies
		// first makes the constructor throw with the log text.
		for (int i = 0; i < 600 && !new String(Files.readAllBytes(log.toPath())).contains("ready"); i++) {
			if (!process.isAlive()) {
				throw new IllegalStateException("office server stopped: " + new String(Files.readAllBytes(log.toPath())));
			}
			Thread.sleep(50);
		}
	}

	File file(String name) {
		return new File(data, name);
	}

	@Override
	public void close() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that waitFor cleared.
			Thread.currentThread().interrupt();
		}
	}
}
