package com.dratetro.dms;

import static org.junit.Assert.fail;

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
import java.util.concurrent.TimeUnit;

import org.hsqldb.server.Server;

/**
 * The headless broker (RNCBrokerApplication) as its own program on loopback, with the shipped
 * jetty.xml and a HyperSQL server at free ports; other programs of the project are started beside
 * it the same way.
 */
public class HeadlessBroker {

	private final Server database = new Server();
	private final List<Process> programs = new ArrayList<Process>();
	private final File dir;
	private final int webPort;

	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public HeadlessBroker() throws Exception {
		int dbPort = freePort();
		database.setLogWriter(null);
		database.setErrWriter(null);
		database.setSilent(true);
		database.setAddress("127.0.0.1");
		database.setPort(dbPort);
		database.setDatabaseName(0, "dmsdb");
		database.setDatabasePath(0, "mem:broker" + dbPort);
		database.start();
		dir = Files.createTempDirectory("broker").toFile();
		Files.copy(new File("jetty.xml").toPath(), new File(dir, "jetty.xml").toPath());
		webPort = freePort();
		start("broker", "com.dratetro.dms.broker.rnc.RNCBrokerApplication", "-Djetty.host=127.0.0.1",
				"-Djetty.port=" + webPort, "-Dcom.dratetro.dms.broker.db.Port=" + dbPort);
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

	/**
	 * Starts a program of the project with the test JVM's flags, in its own working and home
	 * folder named after it.
	 */
	public Process start(String name, String mainClass, String... properties) throws Exception {
		File home = new File(dir, name);
		home.mkdirs();
		if (name.equals("broker"))
			Files.copy(new File(dir, "jetty.xml").toPath(), new File(home, "jetty.xml").toPath());
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-Duser.home=" + home.getAbsolutePath());
		command.addAll(Arrays.asList(properties));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		Process process = new ProcessBuilder(command).directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, "program.log")).start();
		programs.add(process);
		return process;
	}

	/** what the named program printed */
	public String log(String name) throws Exception {
		return new String(Files.readAllBytes(new File(new File(dir, name), "program.log").toPath()), "UTF-8");
	}

	public void stop() throws Exception {
		for (Process process : programs) {
			process.destroyForcibly();
			process.waitFor(20, TimeUnit.SECONDS);
		}
		database.shutdown();
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}
}
