/*
 * Sends mail through AvMail to a TestMailServer that collects received messages in its mails list,
 * checking the command-line entry, an unauthenticated and then an authenticated send, and an
 * invalid address.
 */
package com.dratetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AvMailTest {

	private TestMailServer server;
	private List<String> messages;

	@Before
	public void startSmtp() throws Exception {
		server = new TestMailServer();
		messages = server.mails;
	}

	@After
	public void stopSmtp() throws Exception {
		server.close();
	}

	@Test
	public void mainSendsTheMailGivenOnTheCommandLine() {
		// The arguments are host, recipient, sender, subject and body, as the asserted headers and
		// text show.
		AvMail.main(new String[] { "127.0.0.1", "to@example.com", "from@example.com", "Job done", "Job 42 completed" });
		assertEquals(1, messages.size());
		String msg = messages.get(0);
		assertTrue(msg, msg.contains("Subject: Job done"));
		assertTrue(msg, msg.contains("To: to@example.com"));
		assertTrue(msg, msg.contains("Job 42 completed"));
	}

	@Test
	public void authenticatedSendAfterAnUnauthenticatedOne() {
		assertTrue(new AvMail("127.0.0.1").Send("a@example.com", "b@example.com", "first", "one"));
		AvMail withUser = new AvMail("127.0.0.1", "user", "secret");
		// The error text is the assertion message, so a failing authenticated send shows why.
		assertTrue(withUser.getError(), withUser.Send("a@example.com", "b@example.com", "second", "two"));
		assertEquals(2, messages.size());
	}

	@Test
	public void badAddressIsReported() {
		AvMail mail = new AvMail("127.0.0.1");
		// Send returns false rather than throwing, and the reason is left in getError.
		assertTrue(!mail.Send("a@@example.com", "b@example.com", "s", "m"));
		assertTrue(mail.getError(), mail.getError().startsWith("The TO: and/or FROM: address is invalid"));
	}
}
