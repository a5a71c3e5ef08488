package com.dratetro.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.IConnections;
import com.dratetro.dms.broker.storage.BrokerStore;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.XMLSerializer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.hsqldb.server.Server;

/**
 * The headless broker (RNCBrokerApplication) as its own program on loopback, with the shipped
 * jetty.xml and a HyperSQL server at free ports; other programs of the project are started beside
 * it the same way. {@link #database()} starts the HyperSQL server alone, for a broker in the
 * test's own process.
 */
public class HeadlessBroker {

	private final Server database = new Server();
	private final List<Process> programs = new ArrayList<Process>();
	private final File dir;
	private final int dbPort;
	private int webPort;

	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** the database alone, its port set where the broker's store in this process reads it */
	public static HeadlessBroker database() throws Exception {
		HeadlessBroker database = new HeadlessBroker(false);
		System.setProperty(BrokerStore.PORT_PROPERTY, Integer.toString(database.dbPort));
		return database;
	}

	public HeadlessBroker() throws Exception {
		this(true);
	}

	private HeadlessBroker(boolean withBroker) throws Exception {
		dbPort = freePort();
		database.setLogWriter(null);
		database.setErrWriter(null);
		database.setSilent(true);
		database.setAddress("127.0.0.1");
		database.setPort(dbPort);
		database.setDatabaseName(0, "dmsdb");
		database.setDatabasePath(0, "mem:broker" + dbPort);
		database.start();
		dir = Files.createTempDirectory("broker").toFile();
		if (!withBroker)
			return;
		webPort = freePort();
		start("broker", "com.dratetro.dms.broker.rnc.RNCBrokerApplication", "-Djetty.host=127.0.0.1",
				"-Djetty.port=" + webPort);
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", webPort)) {
				break;
			} catch (Exception notYet) {
				if (!programs.get(0).isAlive() || System.currentTimeMillis() > end)
					fail("broker did not start: " + log("broker"));
				Thread.sleep(200);
			}
		}
	}

	/** host:port of the broker's web server */
	public String host() {
		return "127.0.0.1:" + webPort;
	}

	public int webPort() {
		return webPort;
	}

	/** a client of the broker's web server, as the admin tool and the plug-ins reach it */
	public BrokerProxy proxy() throws Exception {
		return new BrokerProxy("http://" + host());
	}

	/** the named folder in the test's temporary one, made if missing */
	public File home(String name) {
		File home = new File(dir, name);
		home.mkdirs();
		return home;
	}

	/**
	 * Starts a program of the project with the test JVM's flags, the database's port and the
	 * shipped jetty.xml, in its own working and home folder named after it; arguments other than
	 * flags follow the main class.
	 */
	public Process start(String name, String mainClass, String... arguments) throws Exception {
		File home = home(name);
		Files.copy(new File("jetty.xml").toPath(), new File(home, "jetty.xml").toPath());
		List<String> command = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-Duser.home=" + home.getAbsolutePath());
		command.add("-D" + BrokerStore.PORT_PROPERTY + "=" + dbPort);
		for (String argument : arguments)
			(argument.startsWith("-") ? command : args).add(argument);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(args);
		Process process = new ProcessBuilder(command).directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, "program.log")).start();
		programs.add(process);
		return process;
	}

	/** what the named program printed */
	public String log(String name) throws Exception {
		return new String(Files.readAllBytes(new File(new File(dir, name), "program.log").toPath()), "UTF-8");
	}

	/** connects to the broker as the administrator (no password), as the admin tool logs in */
	public static ConnectionID admin(IConnections broker, String application) {
		ConnectionID id = new ConnectionID();
		ConnectionInfo ci = new ConnectionInfo();
		ci.setType(1);
		ci.setUserName("Administrator");
		ci.setPassword(new Password(""));
		ci.setApplication(application);
		assertEquals(DMSResult.errNone, broker.Connect(id, ci));
		return id;
	}

	/** installs a service from its SDF text as the administrator, as the admin tool does */
	public void install(String sdf) throws Exception {
		BrokerProxy proxy = proxy();
		ConnectionID id = admin(proxy, null);
		assertEquals(DMSResult.errNone, proxy.AddServiceFromXMLString(id, sdf));
		assertEquals(DMSResult.errNone, proxy.Disconnect(id));
	}

	/** a service definition with the given input parameters and no outputs, as an SDF file holds it */
	public static ServiceDefinition service(String name, String version, Parameter... inputs) {
		ServiceDefinition sd = new ServiceDefinition();
		sd.iInfo = new ServiceInfo();
		sd.iInfo.setName(name);
		sd.iInfo.setUIName("UI " + name);
		sd.iInfo.setUIDescription("test service");
		sd.iInfo.setVersion(version);
		sd.iInfo.setManufacturer("test");
		sd.iInputs = new ServiceParameterList(1, new Vector<Parameter>(Arrays.asList(inputs)), 0);
		sd.iInputs.setServiceName(name);
		sd.iOutputs = new ServiceParameterList(1, new Vector<Parameter>(), 1);
		sd.iOutputs.setServiceName(name);
		return sd;
	}

	/** the same in the XML of an SDF file */
	public static String sdf(String name, String version, Parameter... inputs) throws Exception {
		return new XMLSerializer(service(name, version, inputs), false).toString();
	}

	public void stop() throws Exception {
		for (Process process : programs) {
			process.destroyForcibly();
			process.waitFor(20, TimeUnit.SECONDS);
		}
		database.shutdown();
		System.clearProperty(BrokerStore.PORT_PROPERTY);
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}
}
