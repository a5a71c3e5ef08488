/*
 * Checks that SessionFactory hands out a SessionMock when the session class property names it, and
 * that the mock's connect either throws the configured exception or records the call.
 */
package com.dratetro.inews.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

import com.dratetro.inews.AuthenticationException;
import com.dratetro.inews.Session;
import com.dratetro.inews.SessionFactory;

public class SessionMockTest {

	@Test
	public void factoryHandsOutTheMockWhichRecordsOrFailsAsConfigured() throws Exception {
		Properties properties = new Properties();
		properties.setProperty(SessionFactory.PROPERTY_SESSION_CLASS, SessionMock.class.getName());
		SessionMock session = (SessionMock) new SessionFactory(properties).getSession();

		session.setConnectException(INewsException.AUTHENTICATION);
		try {
			session.connect("anna", "secret", "localhost", Session.ClientType.WEBSERVICE);
			fail("the configured failure must be thrown");
		} catch (AuthenticationException expected) {
		}
		// A connect that throws is not recorded, so the list of calls stays empty until a connect
		// succeeds.
		assertTrue(session.getConnectCalls().isEmpty());

		// NONE clears the configured failure, so the next connect succeeds and records its
		// username.
		session.setConnectException(INewsException.NONE);
		session.connect("anna", "secret", "localhost", Session.ClientType.WEBSERVICE);
		assertEquals("anna", session.getConnectCalls().get(0).getUsername());

		try {
			session.getServerName();
			fail("members the mock does not model must say so");
		} catch (sun.reflect.generics.reflectiveObjects.NotImplementedException expected) {
		}
	}
}
