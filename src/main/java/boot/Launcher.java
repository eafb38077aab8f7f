package boot;

/**
 * Names the program.
 */
public class Launcher {
	private static String program;
	private static String product;

	public static void init(String program, String product) {
		Launcher.program = program;
		Launcher.product = product;
	}

	/**
	 * The main thread takes the program's name, so log lines from it say who wrote them.
	 */
	public static void configure() {
		Thread.currentThread().setName(program + " (" + product + ")");
	}
}
