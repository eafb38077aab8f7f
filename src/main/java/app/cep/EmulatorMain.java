/*
 * Starts the emulator from the command line. It initializes the launcher, then uses Commons CLI to
 * parse a configuration port and any number of VLAN-to-interface mappings. It then starts a
 * CepAppliance with the port and the mapping. The static Options set serves both parsing and the
 * usage text. A non-numeric port or a malformed mapping prints an error and exits with status -1,
 * while an interface name that cannot be resolved is only reported and skipped.
 */
package app.cep;

import boot.Launcher;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import netif.InterfaceFinder;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public class EmulatorMain {
    private static final Options options = new Options();
    static {
        Option opt = new Option(null, "config", true, "TCP port to listen for CEPappliance configuration (schema)");
        opt.setArgName("port");
        options.addOption(opt);

        opt = new Option(null, "vlanmap", true, "VLAN to network interface mapping");
        opt.setArgName("vlan-id=interface-name");
        // -2 is the Commons CLI setting for unlimited values, so a single --vlanmap may carry
        // several mappings.
        opt.setArgs(-2);
        options.addOption(opt);
    }

    public static void main(String [] args) throws InterruptedException, SocketException {
        Launcher.init("Emulator", "products-emulator");
        Launcher.configure();

        CommandLine commandLine = null;
        try {
            commandLine = new DefaultParser().parse(options, args);
        } catch(ParseException e) {
            e.printStackTrace();
            // printUsage exits the process, so the null commandLine is never read below.
            printUsage();
        }

        // Used when --config is absent, and compared again in the startup message to add the
        // "(default)" label.
        int port = 21761;
        if(commandLine.hasOption("config")) {
            String portStr = commandLine.getOptionValue("config");
            try {
                port = Integer.parseInt(portStr);
            } catch(NumberFormatException e) {
                System.err.println("UDP port must be an integer, '" + portStr + "' specified.");
                System.exit(-1);
            }
        }

        Map<Integer, NetworkInterface> interfaceMap = null;
        if(commandLine.hasOption("vlanmap")) {
            String[] mappings = commandLine.getOptionValues("vlanmap");
            for(String mapping : mappings) {
                int eq = mapping.indexOf('=');
                // Rejects a mapping with no '=' or with nothing after it, such as "10=". A mapping
                // with a leading '=', such as "=eth0", passes this check and fails later when the
                // empty id is parsed.
                if(eq == -1 || eq + 1 == mapping.length()) {
                    System.err.println("Malformed VLAN mapping: " + mapping + ".");
                    System.exit(-1);
                }
                // The map is created only on the first mapping that passes the syntax check, so
                // without --vlanmap CepAppliance receives null.
                if(interfaceMap == null) {
                    interfaceMap = new HashMap<Integer, NetworkInterface>();
                }
                final String name = mapping.substring(eq + 1).trim();
                // Tries the exact interface name first and falls back to InterfaceFinder only when
                // that gives null.
                NetworkInterface iface = NetworkInterface.getByName(name);
                if(iface == null) {
                    iface = InterfaceFinder.lookup(name);
                }
                if(iface == null) {
                    System.out.println("Cannot find network interface " + name + ".");
                } else {
                    try {
                        // The VLAN id is parsed only after the interface was found. A repeated id
                        // replaces the earlier entry in the HashMap.
                        interfaceMap.put(Integer.valueOf(mapping.substring(0, eq).trim()), iface);
                    } catch(NumberFormatException e) {
                        System.err.println("Malformed VLAN mapping: " + mapping + ".");
                        System.exit(-1);
                    }
                }
            }
        }

        System.out.println("Listening for configuration on port " + port + (port == 21761 ? " (default)" : "") + "...\n");
        new CepAppliance(port, interfaceMap).start();
    }

    private static void printUsage() {
        new HelpFormatter().printHelp("cepappliance-emul.jar", null, options, null);
        System.exit(-1);
    }
}
