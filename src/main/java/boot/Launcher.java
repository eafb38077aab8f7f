package boot;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Names the program and hands the command line on to commons-cli.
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

	public static CommandLine parse(Options options, String[] args) throws ParseException {
		return new DefaultParser().parse(options, args);
	}

	public static void printHelp(String syntax, String header, Options options, String footer) {
		new HelpFormatter().printHelp(syntax, header, options, footer);
	}
}
