/*
 * Drives a GNEWSSession, obtained through SessionFactory, against a NewsroomServer on a free local
 * port seeded with two users and three queues. The port reaches GNEWSSession through a system
 * property, and connect remembers each session so teardown can disconnect them all before closing
 * the server. Stories are written as NSML text by story and read back through title, so lists of
 * titles show order and paging, locks, searches, messages and keep-alives.
 */
package com.dratetro.inews.gnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.dratetro.inews.AlreadyLockedException;
import com.dratetro.inews.AuthenticationException;
import com.dratetro.inews.Directory;
import com.dratetro.inews.Folder;
import com.dratetro.inews.Message;
import com.dratetro.inews.Queue;
import com.dratetro.inews.QueueChangeListener;
import com.dratetro.inews.QueueSearchResult;
import com.dratetro.inews.SearchResult;
import com.dratetro.inews.SearchResultsListener;
import com.dratetro.inews.Session;
import com.dratetro.inews.SessionFactory;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.Story;
import com.dratetro.inews.UnableToDeliverMessageException;
import com.dratetro.inews.UnknownEntityException;
import com.dratetro.inews.nsml.Field;
import com.dratetro.inews.nsml.NSML;
import com.dratetro.inews.nsml.PlainText;
import com.dratetro.inews.nsml.StringField;

import stubs.newsroom.NewsroomServer;

/**
 * Runs GNEWSSession, made by SessionFactory, against the newsroom-server stand-in on loopback.
 */
public class GNEWSSessionTest {
	/**
	 * Each test gets 30 seconds, so a request that waits forever on a lost server fails the test
	 * instead of hanging the build.
	 */
	@Rule
	public Timeout mTimeout = Timeout.seconds(30);

	private NewsroomServer mServer;
	private final List<Session> mSessions = new ArrayList<Session>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port; that port is published through
		// SERVER_PORT_PROPERTY, which must happen before any session connects.
		mServer = new NewsroomServer(0);
		System.setProperty(GNEWSSession.SERVER_PORT_PROPERTY, Integer.toString(mServer.getPort()));
		mServer.addUser("anna", "secret");
		mServer.addUser("ben", "hidden");
		mServer.addQueue("SHOW.RUNDOWN");
		mServer.addQueue("SHOW.ARCHIVE");
		mServer.addQueue("WIRES.AP");
	}

	@After
	public void stopServer() throws Exception {
		// Sessions are disconnected while the server is still up, and the property is cleared last
		// so the next test sets its own port.
		for (Session session : mSessions) {
			session.disconnect();
		}
		mServer.close();
		System.clearProperty(GNEWSSession.SERVER_PORT_PROPERTY);
	}

	private Session connect(String aUser, String aPassword) throws Exception {
		Properties properties = new Properties();
		// The factory builds the Session implementation named in this property, here GNEWSSession.
		properties.setProperty(SessionFactory.PROPERTY_SESSION_CLASS, GNEWSSession.class.getName());
		Session session = new SessionFactory(properties).getSession();
		session.connect(aUser, aPassword, "localhost", Session.ClientType.WEBSERVICE);
		// Recorded only after connect returns, so a refused login leaves nothing for teardown to
		// disconnect.
		mSessions.add(session);
		return session;
	}

	/**
	 * Builds a story with form name STORYFORM, one string field with id title and one body
	 * paragraph.
	 */
	private static String story(String aTitle, String aText) {
		return "<nsml><head><formname>STORYFORM</formname></head><story><fields><string id=\"title\">" + aTitle
				+ "</string></fields><body><p>" + aText + "</p></body></story></nsml>";
	}

	/**
	 * Takes the first field as the title, which holds for stories built by story, where it is the
	 * only field.
	 */
	private static String title(Story aStory) {
		Iterator<Field> fields = aStory.getStoryNSML().getFields().getFieldIterator();
		return ((StringField) fields.next()).getValue();
	}

	private static List<String> titles(Iterator<Story> aStories) {
		List<String> retval = new ArrayList<String>();
		while (aStories.hasNext()) {
			retval.add(title(aStories.next()));
		}
		return retval;
	}

	@Test
	public void badPasswordIsRefusedAndDisconnectEndsTheSession() throws Exception {
		try {
			connect("anna", "wrong");
			fail("a bad password must be refused");
		} catch (AuthenticationException expected) {
		}
		Session session = connect("anna", "secret");
		assertTrue(session.isConnected());
		assertEquals(100, session.getReadRate());
		session.disconnect();
		// calls after disconnect answer instead of failing on the cancelled idle timer
		assertFalse(session.isConnected());
		assertEquals("localhost", session.getServerName());

		// Closing the server under a live session must make the next request throw
		// SessionLostException rather than block until the 30 second timeout.
		Session dropped = connect("ben", "hidden");
		mServer.close();
		try {
			dropped.getDirectoryByFullName("");
			fail("a request after the server went away must fail, not wait");
		} catch (SessionLostException expected) {
		}
	}

	@Test
	public void browseFromTheRootAndPageThroughAQueue() throws Exception {
		for (int i = 1; i <= 5; i++) {
			mServer.addStory("SHOW.RUNDOWN", story("Story " + i, "text " + i));
		}
		Session session = connect("anna", "secret");
		// The empty full name gives the root folder; children are then matched by short name for
		// the folder and by full dotted name for the queue.
		Folder root = (Folder) session.getDirectoryByFullName("");
		assertTrue(root.isRootFolder());
		Folder show = null;
		for (Iterator<Directory> it = root.getChildren(); it.hasNext();) {
			Directory child = it.next();
			if (child.getName().equals("SHOW")) {
				show = (Folder) child;
			}
		}
		Queue rundown = null;
		for (Iterator<Directory> it = show.getChildren(); it.hasNext();) {
			Directory child = it.next();
			if (child.getFullName().equals("SHOW.RUNDOWN")) {
				rundown = (Queue) child;
			}
		}
		// the queue as listed by its folder pages like one fetched by name
		assertEquals(java.util.Arrays.asList("Story 1", "Story 2"),
				titles(rundown.getStories(2, Queue.StoryNavigationDirection.NEXT)));
		// With five stories in pages of two, NEXT yields 1 and 2, then 3 and 4, then 5;
		// hasPrevious turns true once the first page is left, hasNext false after the short page,
		// and PREVIOUS from there returns 3 and 4, the page before the last one.
		assertTrue(rundown.hasNext());
		assertFalse(rundown.hasPrevious());
		assertEquals(java.util.Arrays.asList("Story 3", "Story 4"),
				titles(rundown.getStories(2, Queue.StoryNavigationDirection.NEXT)));
		assertTrue(rundown.hasPrevious());
		assertEquals(java.util.Arrays.asList("Story 5"),
				titles(rundown.getStories(2, Queue.StoryNavigationDirection.NEXT)));
		assertFalse(rundown.hasNext());
		assertEquals(java.util.Arrays.asList("Story 3", "Story 4"),
				titles(rundown.getStories(2, Queue.StoryNavigationDirection.PREVIOUS)));
	}

	@Test
	public void pagingOnPastTheEndDoesNotStartOverAtTheTop() throws Exception {
		mServer.addStory("SHOW.RUNDOWN", story("Story 1", "a"));
		mServer.addStory("SHOW.RUNDOWN", story("Story 2", "b"));
		Queue rundown = (Queue) connect("anna", "secret").getDirectoryByFullName("SHOW.RUNDOWN");
		// The first page of two holds both stories, so a second NEXT must give an empty iterator
		// rather than wrap back to Story 1.
		rundown.getStories(2, Queue.StoryNavigationDirection.NEXT);
		assertFalse(rundown.getStories(2, Queue.StoryNavigationDirection.NEXT).hasNext());
	}

	@Test
	public void findAStoryInAQueue() throws Exception {
		mServer.addStory("WIRES.AP", story("Weather", "sunny"));
		mServer.addStory("WIRES.AP", story("Flood", "the river is rising"));
		Session session = connect("anna", "secret");
		Queue wires = (Queue) session.getDirectoryByFullName("WIRES.AP");
		// A null start searches from the top of the queue, and the match ignores case, since RIVER
		// finds the text river.
		QueueSearchResult found = wires.searchForStories(null, "RIVER");
		assertEquals(QueueSearchResult.QueueSearchResultStatus.FOUND, found.getSearchResultStatus());
		assertEquals("Flood", title(found.getSearchResult()));
		// Searching again from the found story finds nothing after it, and NOTFOUND_END reports
		// that the end of the queue was reached.
		QueueSearchResult next = wires.searchForStories(found.getSearchResult(), "river");
		assertEquals(QueueSearchResult.QueueSearchResultStatus.NOTFOUND_END, next.getSearchResultStatus());
	}

	@Test
	public void lockEditSaveAndUnlockAStory() throws Exception {
		String id = mServer.addStory("SHOW.RUNDOWN", story("Lead", "old text"));
		Session anna = connect("anna", "secret");
		Session ben = connect("ben", "hidden");
		Story story = anna.getStoryByLocator("SHOW.RUNDOWN", new GNEWSLocator(id));
		assertEquals(id, story.getID());
		story.lock();
		Story bensCopy = ben.getStoryByLocator("SHOW RUNDOWN", new GNEWSLocator(id));
		try {
			// User anna holds the lock, so ben's attempt must throw AlreadyLockedException.
			bensCopy.lock();
			fail("a story locked by another user cannot be locked");
		} catch (AlreadyLockedException expected) {
		}
		NSML nsml = story.getStoryNSML();
		nsml.getBody().getParagraphIterator().next().appendPlainText(", new text");
		story.save(nsml);
		// Ben's copy shows the appended text only after reload, and his lock then succeeding
		// requires that the save left the story lockable by another user.
		bensCopy.reload();
		assertEquals("old text, new text", ((PlainText) bensCopy.getStoryNSML().getBody().getParagraphIterator()
				.next().getChildren().next()).getText());
		bensCopy.lock();
		bensCopy.unlock();
		try {
			// An id the server does not hold must surface as UnknownEntityException.
			anna.getStoryByLocator("SHOW.RUNDOWN", new GNEWSLocator("999.1.1"));
			fail("an unknown story must be reported as unknown");
		} catch (UnknownEntityException expected) {
		}
	}

	@Test
	public void createAStoryAndWatchTheQueueChange() throws Exception {
		mServer.addStory("SHOW.RUNDOWN", story("First", "a"));
		Session anna = connect("anna", "secret");
		Session ben = connect("ben", "hidden");
		Queue watched = (Queue) ben.getDirectoryByFullName("SHOW.RUNDOWN");
		// The latch lets the test wait up to five seconds for ben's listener to fire on a change
		// made through anna's session.
		final CountDownLatch changed = new CountDownLatch(1);
		watched.addQueueChangeListener(new QueueChangeListener() {
			public void changeReceived() {
				changed.countDown();
			}
		});
		Queue rundown = (Queue) anna.getDirectoryByFullName("SHOW.RUNDOWN");
		Story created = rundown.createNewStory();
		// Saving NSML into the story from createNewStory adds it to the queue; the created object
		// then reports the saved title and an id and locator that find the same story again.
		created.save(new NSML(story("Second", "b")));
		assertTrue(changed.await(5, TimeUnit.SECONDS));
		assertEquals("Second", title(created));
		assertEquals(java.util.Arrays.asList("First", "Second"),
				titles(watched.getStories(10, Queue.StoryNavigationDirection.NEXT)));
		assertEquals(created.getID(), anna.getStoryByLocator("SHOW.RUNDOWN", created.getLocator()).getID());
	}

	@Test
	public void copyMoveAndDeleteStories() throws Exception {
		mServer.addStory("SHOW.RUNDOWN", story("One", "a"));
		mServer.addStory("SHOW.RUNDOWN", story("Two", "b"));
		Session session = connect("anna", "secret");
		Queue rundown = (Queue) session.getDirectoryByFullName("SHOW.RUNDOWN");
		Iterator<Story> stories = rundown.getStories(10, Queue.StoryNavigationDirection.NEXT);
		Story one = stories.next();
		Story two = stories.next();
		// Copy leaves One in the rundown and move takes Two out, so deleting One empties the
		// rundown while the archive holds both.
		one.copy("SHOW.ARCHIVE");
		two.move("SHOW.ARCHIVE");
		one.delete();
		Queue archive = (Queue) session.getDirectoryByFullName("SHOW.ARCHIVE");
		assertEquals(java.util.Arrays.asList("One", "Two"),
				titles(archive.getStories(10, Queue.StoryNavigationDirection.NEXT)));
		// reload refreshes a queue object held since before the changes; afterwards both a NEXT
		// page and a SAME page must be empty.
		rundown.reload();
		rundown.getStories(10, Queue.StoryNavigationDirection.NEXT);
		assertFalse(rundown.hasNext());
		assertFalse(rundown.getStories(10, Queue.StoryNavigationDirection.SAME).hasNext());
		try {
			two.copy("SHOW.NOWHERE");
			fail("copying to an unknown queue must fail");
		} catch (UnknownEntityException expected) {
		}
	}

	@Test
	public void serverWideSearchReportsStoriesThatOpen() throws Exception {
		mServer.addStory("SHOW.RUNDOWN", story("Fire", "fire in the hills"));
		mServer.addStory("WIRES.AP", story("Fire brigade", "fire and rain"));
		mServer.addStory("WIRES.AP", story("Rain", "only rain"));
		Session session = connect("anna", "secret");
		final List<SearchResult> results = Collections.synchronizedList(new ArrayList<SearchResult>());
		final CountDownLatch done = new CountDownLatch(1);
		// With AND over fire and rain only Fire brigade holds both words, since Fire has no rain
		// and Rain has no fire, so exactly one result is expected.
		session.performSimpleSearch(Session.SearchType.ALL, "", new java.util.TreeSet<String>(java.util.Arrays.asList(
				"fire", "rain")), Session.SearchOperator.AND, (short) 0, (short) 10, new SearchResultsListener() {
					public void searchComplete(List<SearchResult> aResults, SearchStatus aStatus) {
						// Results are kept only for DONE, but the latch is released on any status,
						// so a failed search ends the wait and then fails on the count.
						if (aStatus == SearchStatus.DONE) {
							results.addAll(aResults);
						}
						done.countDown();
					}
				});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(1, results.size());
		Story hit = session.getStoryByLocator(results.get(0).getQueueFullName(),
				new GNEWSLocator(results.get(0).getQueueLocator()));
		assertEquals("Fire brigade", title(hit));
	}

	@Test
	public void messagesReachLoggedOnUsers() throws Exception {
		Session anna = connect("anna", "secret");
		Session ben = connect("ben", "hidden");
		// Before anything is sent ben has no message; one send makes one available, and a second
		// getMessage on the drained session returns null.
		assertFalse(ben.hasNewMessage());
		anna.sendMessage(new Message("ben", "on air in five"));
		assertTrue(ben.hasNewMessage());
		Message received = ben.getMessage();
		assertEquals("anna", received.getSender());
		assertEquals("on air in five", received.getText());
		assertNull(ben.getMessage());
		anna.sendMessage(new Message("ben", "on air\nin five"));
		received = ben.getMessage();
		assertEquals("anna", received.getSender());
		assertEquals("on air\nin five", received.getText());
		try {
			anna.sendMessage(new Message("nobody", "hello"));
			fail("a message to an unknown user cannot be delivered");
		} catch (UnableToDeliverMessageException expected) {
		}
	}

	@Test
	public void keepAliveIsAnsweredAndDefaultFormIsRead() throws Exception {
		// The paranoid interval of 50 lets keep-alive answers be counted within the five second
		// poll below; the form text gives STORYFORM one row with one string cell.
		mServer.setParanoidInterval(50);
		mServer.setDefaultFormName("STORYFORM");
		mServer.setForm("STORYFORM", "<nsml><form name=\"STORYFORM\"><row><stringcell idref=\"title\"/></row></form></nsml>");
		Session session = connect("anna", "secret");
		assertTrue(session.getDefaultForm().getRowIterator().next().getCellIterator().hasNext());
		Queue rundown = (Queue) session.getDirectoryByFullName("SHOW.RUNDOWN");
		assertTrue(rundown.getStoryForm().getRowIterator().hasNext());
		// a new story saved without a form name is served with its queue's story form
		Story created = rundown.createNewStory();
		created.save(created.getStoryNSML());
		assertEquals("STORYFORM", created.getStoryNSML().getHead().getFormName().getValue());
		assertTrue(created.getForm().getRowIterator().hasNext());
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for at most five seconds until the server has counted a keep-alive
		// answer, and the session must still be connected afterwards.
		while (mServer.getKeepAliveAnswers() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(mServer.getKeepAliveAnswers() > 0);
		assertTrue(session.isConnected());
	}
}
