package com.dratetro.dms.transcodeservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.pluginhelper.PluginHelper2;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.XMLSerializer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.hsqldb.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.transcoder.TranscoderStandIn;

/**
 * The headless broker, the background transcode provider (BgTranscodeService, out-of-process worker) and the
 * transcoder stand-in, each as the programs run them; jobs submitted through the plug-in helper. The provider
 * reaches the broker on port 8080 (its window builds that address), so the broker listens there, on loopback.
 */
public class TranscodeProviderTest
{
	private static final String SERVICE = "com.dratetro.dms.transcodeservice";
	private static final String HOST = "127.0.0.1:8080";

	private static Server database;
	private static Process broker;
	private static Process provider;
	private static TranscoderStandIn transcoder;
	private static File dir;

	private static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	private static Process start(String name, File workDir, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-Duser.home=" + workDir.getAbsolutePath());
		for (int i = 0; i < args.length - 1; i++)
			command.add(args[i]);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(args[args.length - 1]);
		workDir.mkdirs();
		return new ProcessBuilder(command).directory(workDir).redirectErrorStream(true)
				.redirectOutput(new File(workDir, name + ".log")).start();
	}

	@BeforeClass
	public static void startBrokerProviderAndTranscoder() throws Exception
	{
		try (ServerSocket free = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress()))
		{
		}
		catch (Exception taken)
		{
			fail("port 8080, where the provider looks for the broker, is taken: " + taken);
		}
		dir = Files.createTempDirectory("transcode").toFile();
		int dbPort = freePort();
		database = new Server();
		database.setLogWriter(null);
		database.setErrWriter(null);
		database.setSilent(true);
		database.setAddress("127.0.0.1");
		database.setPort(dbPort);
		database.setDatabaseName(0, "dmsdb");
		database.setDatabasePath(0, "mem:transcodeprovidertest");
		database.start();

		File brokerDir = new File(dir, "broker");
		brokerDir.mkdirs();
		Files.copy(new File("jetty.xml").toPath(), new File(brokerDir, "jetty.xml").toPath());
		broker = start("broker", brokerDir, "-Djetty.host=127.0.0.1", "-Djetty.port=8080",
				"-Dcom.dratetro.dms.broker.db.Port=" + dbPort, "com.dratetro.dms.broker.rnc.RNCBrokerApplication");
		long end = System.currentTimeMillis() + 60000;
		while (true)
		{
			try (Socket s = new Socket("127.0.0.1", 8080))
			{
				break;
			}
			catch (Exception notYet)
			{
				if (!broker.isAlive() || System.currentTimeMillis() > end)
					fail("broker did not start: " + log(brokerDir, "broker"));
				Thread.sleep(200);
			}
		}

		// the administrator installs the transcode service, as the admin tool does
		BrokerProxy admin = new BrokerProxy("http://" + HOST);
		ConnectionID id = new ConnectionID();
		ConnectionInfo ci = new ConnectionInfo();
		ci.setType(1);
		ci.setUserName("Administrator");
		ci.setPassword(new Password(""));
		assertEquals(DMSResult.errNone, admin.Connect(id, ci));
		assertEquals(DMSResult.errNone, admin.AddServiceFromXMLString(id, sdf()));
		assertEquals(DMSResult.errNone, admin.Disconnect(id));

		File outProcDir = new File(dir, "outproc");
		transcoder = new TranscoderStandIn(outProcDir);
		transcoder.start();

		// the provider makes its settings file with the broker at localhost (IPv4: the broker's loopback address)
		File providerDir = new File(dir, "provider");
		provider = start("provider", providerDir, "-Djava.awt.headless=true", "-Djava.net.preferIPv4Stack=true",
				"-Dcom.dratetro.dms.TranscodeService.OutProcDir=" + outProcDir.getAbsolutePath(),
				"com.dratetro.dms.transcodeservice.Bg.BgTranscodeService");
	}

	@AfterClass
	public static void stopAll() throws Exception
	{
		for (Process p : new Process[] { provider, broker })
		{
			if (p != null)
			{
				p.destroyForcibly();
				p.waitFor(20, TimeUnit.SECONDS);
			}
		}
		if (transcoder != null)
			transcoder.stop();
		if (database != null)
			database.shutdown();
		if (dir != null)
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	private static String log(File workDir, String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(workDir, name + ".log").toPath()), StandardCharsets.UTF_8);
	}

	private static String sdf() throws Exception
	{
		ServiceDefinition sd = new ServiceDefinition();
		sd.iInfo = new ServiceInfo();
		sd.iInfo.setName(SERVICE);
		sd.iInfo.setUIName("Transcode");
		sd.iInfo.setUIDescription("transcode service");
		sd.iInfo.setVersion("1.0.0");
		sd.iInfo.setManufacturer("test");
		Vector<Parameter> in = new Vector<Parameter>();
		in.add(new Parameter("OutputMoniker", "", ParameterType.kString));
		sd.iInputs = new ServiceParameterList(1, in, 0);
		sd.iInputs.setServiceName(SERVICE);
		sd.iOutputs = new ServiceParameterList(1, new Vector<Parameter>(), 1);
		sd.iOutputs.setServiceName(SERVICE);
		return new XMLSerializer(sd, false).toString();
	}

	/** Submits a transcode of one clip (by moniker) and waits for the job to end; returns its state. */
	private static String transcode(File source, File output) throws Exception
	{
		PluginHelper2 dms = PluginHelper2.instance();
		dms.login("TranscodeProviderTest", HOST, "Administrator", "", false);
		HashMap<String, String> monikers = new HashMap<String, String>();
		monikers.put(source.getAbsolutePath(), source.getName());
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("Service", SERVICE);
		parms.put("profile", "");
		parms.put("OutputMoniker", output.getAbsolutePath());
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("asset_monikers", monikers);
		args.put("parms", parms);
		Vector<String> ids = dms.submitBatch(args);
		String job = ids.get(1);
		String state = dms.getJobStates(ids).get(job);
		long end = System.currentTimeMillis() + 90000;
		while (("Pending".equals(state) || "Processing".equals(state)) && System.currentTimeMillis() < end)
		{
			assertFalse("provider ended: " + log(new File(dir, "provider"), "provider"), !provider.isAlive());
			Thread.sleep(250);
			state = dms.getJobStates(ids).get(job);
		}
		dms.logout();
		return state;
	}

	@Test(timeout = 180000)
	public void submittedJobCompletesWithTheOutputMadeFromTheInput() throws Exception
	{
		File source = new File(dir, "clip.aaf");
		byte[] media = new byte[200 * 1024];
		for (int i = 0; i < media.length; i++)
			media[i] = (byte) (i * 7);
		Files.write(source.toPath(), media);
		File output = new File(dir, "out/clip.mxf");

		assertEquals("Completed", transcode(source, output));
		assertArrayEquals(media, Files.readAllBytes(output.toPath()));
	}

	@Test(timeout = 180000)
	public void transcoderErrorEndsTheJobInError() throws Exception
	{
		assertEquals("Error", transcode(new File(dir, "missing.aaf"), new File(dir, "out/missing.mxf")));
	}
}
