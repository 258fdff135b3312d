/*
 * Runs TestFile in a separate JVM whose working directory is a temporary folder, then checks the
 * directories and file it created under the folder named d:.
 */
package com.sytavex.autoupdate.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createsTheDirectoriesThenTheFile() throws Exception {
		// the path starts at the drive d:, which on this system is a directory of the working directory
		File drive = folder.newFolder("d:");
		// The compiled classes form the class path, and stderr is merged into output.txt so the
		// child never blocks on an unread pipe.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath(), TestFile.class.getName())
				.directory(folder.getRoot()).redirectErrorStream(true)
				.redirectOutput(folder.newFile("output.txt")).start();
		assertEquals(0, process.waitFor());
		assertTrue(new File(drive, "demo/zalmelor/com").isDirectory());
		assertTrue(new File(drive, "demo/zalmelor/com/demo.txt").isFile());
	}
}
