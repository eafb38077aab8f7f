/*
 * Loads a schema whose stream 3 applies one unary op to its input, sends bad records over the
 * config connection and checks that stream 2 reports their kind and row. It then loads a schema
 * with another op and checks that the new one replaced the old.
 */
package app.cep;

import static app.cep.Rig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ConfigTest {
	static Rig schema(Rig rig, int op) {
		rig.stream(1, 0, 1, 0, 0, 0, 0, 0, 0).program(0, end(65, 0));
		rig.stream(2, 0, 1, 0, 0, 0, 0, 0, 16).program(16, echo(2, 3));
		return rig.stream(3, 0, 1, 0, 0, 0, 0, 0, 32).program(32, at(6, 0, read(2, 0), 3, w(op, 0, 0, 0, 0), 5, end(64, OUT + 2)));
	}

	@Test
	void schemaOverSocketIsReplacedAndBadRecordsAreReported() throws Exception {
		try (Rig rig = new Rig()) {
			schema(rig, 31).load();
			// Op 31 is bitwise NOT: 5 gives ~5.
			assertEquals(~5L, rig.run(3, 0, 0, 5)[2]);

			// Stream 2 gets the kind and row of an unknown record, then of one out of range.
			rig.record(99, 7, 0, (byte) 1).send();
			assertArrayEquals(new long[] { 99, 7 }, Arrays.copyOfRange(rig.await(2, 99, 7), 2, 4));
			rig.record(2, 99, 0, (byte) 1).send();
			assertArrayEquals(new long[] { 2, 99 }, Arrays.copyOfRange(rig.await(2, 2, 99), 2, 4));

			schema(rig, 82).load();
			// Op 82 takes the absolute value, so -5 gives 5 only if the second schema replaced the
			// first.
			assertEquals(5, rig.run(3, 0, 0, -5)[2]);
		}
	}
}
