/*
 * Runs EmulatorMain in a child JVM using the current java binary and classpath, with stderr merged
 * into stdout so messages from either stream can be matched. One test checks that bad options give
 * a nonzero exit and their message; the other checks that an unknown interface in a VLAN mapping
 * is reported while startup still goes on to listen.
 */
package app.cep;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Applies to each test, so a child that never exits can't hang the build.
 */
@Timeout(60)
class EmulatorMainTest {
	static Process start(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "app.cep.EmulatorMain"));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	static void fails(String expected, String... args) throws Exception {
		Process p = start(args);
		// Reads to end of stream before waiting, so the child can't block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(10, TimeUnit.SECONDS));
		// The child's output is the failure message, so a failed check shows what it printed.
		assertNotEquals(0, p.exitValue(), out);
		assertTrue(out.contains(expected), out);
	}

	@Test
	void badOptionsExit() throws Exception {
		fails("port must be an integer", "--config", "abc");
		fails("usage: cepappliance-emul.jar", "--nosuch");
		fails("Malformed VLAN mapping: 5.", "--vlanmap", "5");
	}

	@Test
	void unknownInterfaceIsSkipped() throws Exception {
		int port = Rig.freePort();
		Process p = start("--config", "" + port, "--vlanmap", "5=nosuch0", "5=lo");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String out = "", line;
			// Stops at the Listening line because the child keeps running; a null line means it
			// exited first.
			while (!out.contains("Listening") && (line = in.readLine()) != null)
				out += line + "\n";
			assertTrue(out.contains("Cannot find network interface nosuch0."), out);
			assertTrue(out.contains("Listening for configuration on port " + port + "..."), out);
			// Proves the port accepts connections, retrying while the child starts up.
			AdapterTest.connect(port).close();
		} finally {
			// In finally so the child never outlives the test.
			p.destroy();
		}
	}
}
