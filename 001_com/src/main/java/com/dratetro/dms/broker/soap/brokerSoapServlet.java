package com.dratetro.dms.broker.soap;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.broker.GlobalBroker;
import com.dratetro.dms.broker.ICapabilities;
import com.dratetro.dms.broker.IConnections;
import com.dratetro.dms.broker.IJobs;
import com.dratetro.dms.broker.IProfiles;
import com.dratetro.dms.broker.IProviders;
import com.dratetro.dms.broker.IServices;
import com.dratetro.dms.broker.rmi.BrokerResponse;
import com.dratetro.dms.broker.rmi.GetBrokerSettingsResponse;
import com.dratetro.dms.utils.DMSResult;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The broker's entry point for remote clients (BrokerProxy, providers), mounted on /Broker/* by
 * the web server. A POST holds a serialized method name of the broker interfaces and its
 * arguments; the method runs on the process's broker (GlobalBroker) and the answer is a
 * serialized BrokerResponse with the result and the arguments as the broker left them.
 */
public class brokerSoapServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger s_logger = Logger.getLogger(brokerSoapServlet.class.getPackage().getName());

	/** The interfaces whose methods remote clients may call. */
	private static final Class<?>[] kRemoteInterfaces = {
		IConnections.class, IJobs.class, IProfiles.class, IServices.class, IProviders.class, ICapabilities.class };

	/** The classes a request may hold: the arguments of those methods and the RMI stubs of the callbacks. */
	private static final ObjectInputFilter kRequestFilter = ObjectInputFilter.Config.createFilter(
		"com.dratetro.dms.utils.*;com.dratetro.dms.broker.IUIUpdates;com.dratetro.dms.broker.Notifiable;java.lang.*;"
		+ "java.util.HashMap;java.util.Vector;java.util.Date;java.lang.reflect.Proxy;jdk.proxy*;"
		+ "java.rmi.server.RemoteObject;java.rmi.server.RemoteObjectInvocationHandler;!*");

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String name = null;
		Object[] args;
		try
		{
			ObjectInputStream in = new ObjectInputStream(request.getInputStream());
			in.setObjectInputFilter(kRequestFilter);
			name = (String) in.readObject();
			args = (Object[]) in.readObject();
		}
		catch (Exception e)
		{
			s_logger.log(Level.WARNING, "Bad broker request", e);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad broker request");
			return;
		}

		Method method = findMethod(name, args.length);
		if (method == null)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No broker call " + name + " with " + args.length + " arguments");
			return;
		}

		BrokerResponse answer;
		try
		{
			Broker broker = GlobalBroker.getBroker();
			DMSResult result = (DMSResult) method.invoke(broker, args);
			if (name.equals("GetBrokerSettings"))
				answer = new GetBrokerSettingsResponse(result, (HashMap<String, String>) args[0]);
			else
				answer = new BrokerResponse(result);
			answer.setArguments(args);
		}
		catch (Exception e)
		{
			s_logger.log(Level.SEVERE, "Broker call " + name + " failed", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Broker call " + name + " failed: " + e);
			return;
		}

		response.setContentType("application/x-java-serialized-object");
		ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());
		out.writeObject(answer);
		out.close();
	}

	private static Method findMethod(String name, int argCount)
	{
		for (Class<?> itf : kRemoteInterfaces)
			for (Method m : itf.getMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == argCount)
					return m;
		return null;
	}
}
