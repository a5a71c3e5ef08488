/*
 * Stand-in for the newsroom server that the client library com.dratetro.inews.gnews (GNEWSSession)
 * talks to. The real server cannot be had; this one speaks the protocol as the client writes it:
 * raw TCP, a byte handshake, framed requests and replies with typed little-endian fields and
 * UTF-16LE strings, NSML story text in string chunks, notifications and search results sent
 * unasked. It keeps an in-memory tree of folders, queues and stories with locks, users with
 * passwords and mailboxes, forms and two tokens. It listens on loopback, on the port of the
 * system property com.dratetro.inews.port (1019 by default), the property the client reads too.
 * Started from the command line it serves the default form STORYFORM (page-number, title, writer).
 *
 *   ./run stubs.newsroom.NewsroomServer [user=password ...] [FOLDER.QUEUE ...]
 */
package stubs.newsroom;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class NewsroomServer implements Closeable {
	public static final String PORT_PROPERTY = "com.dratetro.inews.port";
	public static final int DEFAULT_PORT = 1019;
	/** The form the command-line server serves as its default form. */
	private static final String DEFAULT_FORM = "STORYFORM";

	static final String END_STORY = "<!--||ES-->";
	static final String END_QUEUE = "<!--||EQ-->";
	static final int SYSKEY = 224, SYSPARANOID = 3, SYSSPECIAL = 142;
	static final int SFNEW = 0x08, SFWRITEALL = 0xE0, SFINSERT = 0x40, CLOSE_SAVE = 1;
	static final int ALL_PERMS = 127;
	static final int PACKET_SIZE = 1400;

	private final ServerSocket mServerSocket;
	private final Object mLock = new Object();
	private final Dir mRoot = new Dir(null, "", false, 0);
	private final Map<String, String> mPasswords = new HashMap<String, String>();
	private final Map<String, List<String>> mMailboxes = new HashMap<String, List<String>>();
	private final Map<String, String> mForms = new HashMap<String, String>();
	private final List<Conn> mConnections = new ArrayList<Conn>();
	private final Set<Long> mCancelledSearches = new HashSet<Long>();
	private final Timer mTimer = new Timer("newsroom-server-timer", true);
	private String mDefaultFormName = "";
	private String mPostToWebQueue = "";
	private long mParanoidMillis = 60000;
	private int mNextQid = 1;
	private long mNextStamp = 1;
	private long mNextSearchId = 1;
	private int mKeepAliveAnswers;

	/**
	 * Binds the server on loopback; port 0 takes a free port (see getPort).
	 */
	public NewsroomServer(int aPort) throws IOException {
		mServerSocket = new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				acceptConnections();
			}
		}, "newsroom-server-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		NewsroomServer server = new NewsroomServer(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
		// the default form, named by the server's token and by each queue as its queue and story form
		server.setForm(DEFAULT_FORM, "<nsml><form name=\"" + DEFAULT_FORM + "\"><row><stringcell idref=\"page-number\" length=\"4\"/>"
				+ "<stringcell idref=\"title\" length=\"30\"/><stringcell idref=\"writer\" length=\"8\"/></row></form></nsml>");
		server.setDefaultFormName(DEFAULT_FORM);
		for (String arg : args) {
			if (arg.contains("=")) {
				server.addUser(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else {
				server.addQueue(arg);
			}
		}
		System.out.println("Newsroom server stand-in listening on " + server.getPort());
		// the server's threads are daemons: keep running until the process is stopped
		Thread.currentThread().join();
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	public void addUser(String aName, String aPassword) {
		synchronized (mLock) {
			mPasswords.put(aName, aPassword);
			mMailboxes.put(aName, new LinkedList<String>());
		}
	}

	/**
	 * Adds a queue by its dotted full name; missing folders on the way are made.
	 */
	public void addQueue(String aFullName) {
		synchronized (mLock) {
			Dir parent = mRoot;
			String[] parts = aFullName.split("\\.");
			for (int i = 0; i < parts.length; i++) {
				Dir child = parent.child(parts[i]);
				if (child == null) {
					child = new Dir(parent, parts[i], i == parts.length - 1, mNextQid++);
					parent.children.add(child);
				}
				parent = child;
			}
		}
	}

	/**
	 * Adds a story at the end of a queue and returns its id ("stamp.block.record").
	 */
	public String addStory(String aQueueFullName, String aNSML) throws IOException {
		synchronized (mLock) {
			Dir queue = find(aQueueFullName);
			if (queue == null || !queue.queue) {
				throw new IllegalArgumentException("No queue named " + aQueueFullName);
			}
			StoryRec story = newStory(queue);
			story.nsml = withStoryId(aNSML, story.idText(), storyForm(queue));
			queue.stories.add(story);
			return story.idText();
		}
	}

	public void setForm(String aName, String aNSML) {
		synchronized (mLock) {
			mForms.put(aName, aNSML);
		}
	}

	public void setDefaultFormName(String aName) {
		mDefaultFormName = aName;
	}

	public void setPostToWebQueue(String aFullName) {
		mPostToWebQueue = aFullName;
	}

	/**
	 * Period of the keep-alive notification sent to each logged-in connection.
	 */
	public void setParanoidInterval(long aMillis) {
		mParanoidMillis = aMillis;
	}

	/**
	 * Number of keep-alive answers received from clients.
	 */
	public int getKeepAliveAnswers() {
		synchronized (mLock) {
			return mKeepAliveAnswers;
		}
	}

	public void close() throws IOException {
		mTimer.cancel();
		mServerSocket.close();
		List<Conn> connections;
		synchronized (mLock) {
			connections = new ArrayList<Conn>(mConnections);
		}
		for (Conn conn : connections) {
			conn.close();
		}
	}

	private void acceptConnections() {
		while (!mServerSocket.isClosed()) {
			try {
				Conn conn = new Conn(mServerSocket.accept());
				synchronized (mLock) {
					mConnections.add(conn);
				}
				Thread thread = new Thread(conn, "newsroom-server-connection");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException ex) {
				// closed
			}
		}
	}

	// ---- tree ----

	static class Dir {
		final Dir parent;
		final String name;
		final boolean queue;
		final int qid;
		final List<Dir> children = new ArrayList<Dir>();
		final List<StoryRec> stories = new ArrayList<StoryRec>();

		Dir(Dir aParent, String aName, boolean aQueue, int aQid) {
			parent = aParent;
			name = aName;
			queue = aQueue;
			qid = aQid;
		}

		Dir child(String aName) {
			for (Dir child : children) {
				if (child.name.equalsIgnoreCase(aName)) {
					return child;
				}
			}
			return null;
		}

		String fullName() {
			return parent == null ? "" : (parent.parent == null ? name : parent.fullName() + "." + name);
		}

		int level() {
			return parent == null ? 0 : parent.level() + 1;
		}

		int sons() {
			return queue ? stories.size() : children.size();
		}

		int indexOf(byte[] aId) {
			for (int i = 0; i < stories.size(); i++) {
				if (Arrays.equals(stories.get(i).id(), aId)) {
					return i;
				}
			}
			return -1;
		}
	}

	static class StoryRec {
		long stamp;
		long block;
		int record;
		String nsml;
		Conn lockedBy;
		String createdBy = "";
		String modifiedBy = "";
		long version;

		byte[] id() {
			Out out = new Out();
			out.lng(stamp);
			out.lng(block);
			out.shrt(record);
			return out.toByteArray();
		}

		String idText() {
			return stamp + "." + block + "." + record;
		}
	}

	private StoryRec newStory(Dir aQueue) {
		StoryRec story = new StoryRec();
		story.stamp = mNextStamp++;
		story.block = aQueue.qid;
		story.record = 1;
		return story;
	}

	/**
	 * Finds a directory by its full name; dots and spaces both separate the parts, "" is the root.
	 */
	Dir find(String aName) {
		Dir dir = mRoot;
		for (String part : aName.trim().split("[. ]+")) {
			if (part.length() > 0 && (dir = dir.child(part)) == null) {
				return null;
			}
		}
		return dir;
	}

	Dir findQueue(int aQid, Dir aDir) {
		if (aDir.qid == aQid && aDir.queue) {
			return aDir;
		}
		for (Dir child : aDir.children) {
			Dir found = findQueue(aQid, child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---- NSML ----

	private static Document parse(String aNSML) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
			return builder.parse(new InputSource(new StringReader(aNSML)));
		} catch (Exception ex) {
			throw new IOException("Story text is not NSML: " + ex.getMessage(), ex);
		}
	}

	private static String serialize(Document aDocument) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(aDocument), new StreamResult(writer));
			return writer.toString();
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * Sets the head's storyid to the story's id, as the server owns the id, and gives a story
	 * that names no form its queue's story form.
	 */
	static String withStoryId(String aNSML, String aId, String aStoryForm) throws IOException {
		Document document = parse(aNSML);
		Element root = document.getDocumentElement();
		Element head = firstChild(root, "head");
		if (head == null) {
			head = document.createElement("head");
			root.insertBefore(head, root.getFirstChild());
		}
		Element storyId = firstChild(head, "storyid");
		if (storyId == null) {
			storyId = document.createElement("storyid");
			Node before = firstChild(head, "storygroupid");
			head.insertBefore(storyId, before != null ? before : firstChild(head, "password"));
		}
		storyId.setTextContent(aId);
		Element formName = firstChild(head, "formname");
		if (formName == null && aStoryForm.length() > 0) {
			formName = document.createElement("formname");
			head.insertBefore(formName, storyId);
		}
		if (formName != null && formName.getTextContent().trim().length() == 0) {
			formName.setTextContent(aStoryForm);
		}
		return serialize(document);
	}

	/**
	 * The part of a story sent in a queue listing: everything but body, anchored elements and
	 * attachments.
	 */
	static String headAndFields(String aNSML) throws IOException {
		Document document = parse(aNSML);
		for (String name : new String[] {"body", "aeset", "field-atts", "aeset-atts"}) {
			Node node;
			while ((node = document.getElementsByTagName(name).item(0)) != null) {
				node.getParentNode().removeChild(node);
			}
		}
		return serialize(document);
	}

	static String textOf(String aNSML) {
		try {
			return parse(aNSML).getDocumentElement().getTextContent().toLowerCase(Locale.ROOT);
		} catch (IOException ex) {
			return "";
		}
	}

	private static Element firstChild(Element aParent, String aName) {
		for (Node node = aParent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(aName)) {
				return (Element) node;
			}
		}
		return null;
	}

	// ---- encoding ----

	/** Thrown when a request needs more bytes than received so far (a chunked request). */
	static class Underflow extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/** Thrown on a field of the wrong type. */
	static class BadField extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	static byte[] compress(long aNumber) {
		Out out = new Out();
		do {
			int low = (int) (aNumber & 0x7F);
			aNumber >>= 7;
			out.write(aNumber > 0 ? low | 0x80 : low);
		} while (aNumber > 0);
		return out.toByteArray();
	}

	static class Out extends ByteArrayOutputStream {
		Out uchar(int aValue) {
			write(1);
			write(aValue);
			return this;
		}

		Out shrt(int aValue) {
			write(2);
			write(aValue);
			write(aValue >> 8);
			return this;
		}

		Out lng(long aValue) {
			write(4);
			for (int i = 0; i < 4; i++) {
				write((int) (aValue >> (8 * i)));
			}
			return this;
		}

		Out raw(byte[] aBytes) {
			write(aBytes, 0, aBytes.length);
			return this;
		}

		Out maxString(String aText) {
			raw(compress(aText.length()));
			return raw(aText.getBytes(StandardCharsets.UTF_16LE));
		}

		Out array(String aText) {
			raw(compress(aText.length()));
			write(2);
			return raw(aText.getBytes(StandardCharsets.UTF_16LE));
		}

		/** Story text as strings of at most 1024 characters, then the end marker. */
		Out chunks(String aText, String aEndMarker) {
			for (int i = 0; i < aText.length(); i += 1024) {
				maxString(aText.substring(i, Math.min(aText.length(), i + 1024)));
			}
			return maxString(aEndMarker);
		}
	}

	static class In {
		byte[] bytes;
		int pos;

		In(byte[] aBytes) {
			bytes = aBytes;
		}

		private int next() {
			if (pos >= bytes.length) {
				throw new Underflow();
			}
			return bytes[pos++] & 0xFF;
		}

		private void marker(int aType) {
			if (next() != aType) {
				throw new BadField();
			}
		}

		int uchar() {
			marker(1);
			return next();
		}

		int shrt() {
			marker(2);
			return (short) (next() | next() << 8);
		}

		long lng() {
			marker(4);
			return next() | next() << 8 | next() << 16 | next() << 24;
		}

		byte[] raw(int aLength) {
			if (pos + aLength > bytes.length) {
				throw new Underflow();
			}
			pos += aLength;
			return Arrays.copyOfRange(bytes, pos - aLength, pos);
		}

		long compressed() {
			long value = 0;
			int shift = 0;
			int b;
			do {
				b = next();
				value |= (long) (b & 0x7F) << shift;
				shift += 7;
			} while ((b & 0x80) != 0);
			return value;
		}

		String maxString() {
			int length = (int) compressed();
			return new String(raw(length * 2), StandardCharsets.UTF_16LE);
		}

		String array() {
			int length = (int) compressed();
			int charSize = (int) compressed();
			return new String(raw(length * charSize), StandardCharsets.UTF_16LE);
		}

		/** Reads a full directory record as the client sends it back; returns its directory. */
		String dirRecName() {
			uchar();
			uchar();
			String name = maxString();
			lng();
			for (int i = 0; i < 8; i++) {
				uchar();
			}
			array();
			array();
			for (int i = 0; i < 6; i++) {
				shrt();
			}
			array();
			array();
			array();
			lng();
			array();
			shrt();
			lng();
			uchar();
			uchar();
			uchar();
			return name;
		}

		/** Reads the story info the client echoes on close. */
		void storyInfo() {
			lng();
			lng();
			lng();
			for (int i = 0; i < 5; i++) {
				shrt();
			}
			uchar();
			uchar();
			for (int i = 0; i < 6; i++) {
				array();
			}
			uchar();
		}
	}

	/** A queue's record names the default form as its queue and story form. */
	String storyForm(Dir aDir) {
		return aDir.queue ? mDefaultFormName : "";
	}

	byte[] fullRecord(Dir aDir) {
		Out out = new Out();
		out.uchar(0).uchar(aDir.level()).maxString(aDir.fullName().replace('.', ' ')).lng(aDir.qid);
		out.uchar(0).uchar(0).uchar(aDir.sons()).uchar(aDir.queue ? 1 : 0).uchar(0).uchar(0).uchar(0).uchar(0);
		out.array("").array("");
		out.shrt(1).shrt(1).shrt(1).shrt(0).shrt(0).shrt(0);
		String form = storyForm(aDir);
		out.array("").array(form).array(form);
		out.lng(0).array("").shrt(0).lng(0);
		out.uchar(ALL_PERMS).uchar(ALL_PERMS).uchar(0);
		return out.toByteArray();
	}

	static byte[] partialRecord(Dir aDir) {
		Out out = new Out();
		out.maxString(aDir.name).uchar(0).uchar(aDir.queue ? 1 : 0).uchar(0).uchar(0).uchar(0).uchar(aDir.sons());
		out.shrt(1).shrt(1).shrt(1).lng(0).uchar(ALL_PERMS).uchar(ALL_PERMS).uchar(0);
		return out.toByteArray();
	}

	static byte[] qrec(StoryRec aStory) {
		Out out = new Out();
		out.raw(aStory.id());
		out.raw(new byte[15]);
		out.uchar(ALL_PERMS);
		out.raw(new byte[2]);
		return out.toByteArray();
	}

	/** Reply to an open or get: the queue, the story's id, info and version, then its text. */
	byte[] openedStory(Dir aQueue, StoryRec aStory) {
		Out out = new Out();
		out.raw(fullRecord(aQueue)).raw(aStory.id());
		out.lng(0).lng(0).lng(0).shrt(0).shrt(0).shrt(0).shrt(0).shrt(0).uchar(0).uchar(0);
		out.array(aStory.createdBy).array(aStory.modifiedBy)
				.array(aStory.lockedBy == null ? "" : aStory.lockedBy.user).array("").array("").array("");
		out.uchar(0);
		out.lng(aStory.version).lng(0).lng(0);
		out.raw(new byte[15]);
		out.maxString("");
		return out.chunks(aStory.nsml, END_STORY).toByteArray();
	}

	// ---- connections ----

	class Conn implements Runnable {
		final Socket socket;
		final Set<Dir> opened = new HashSet<Dir>();
		DataInputStream in;
		OutputStream out;
		String user = "";
		TimerTask paranoid;
		List<Dir> changed = new ArrayList<Dir>();

		Conn(Socket aSocket) {
			socket = aSocket;
		}

		public void run() {
			try {
				in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				handshake();
				while (!socket.isClosed()) {
					byte[] packet = readPacket();
					In request = new In(packet);
					long event = request.compressed();
					int start = request.pos;
					while (true) {
						try {
							request.pos = start;
							handle(event, request);
							break;
						} catch (Underflow ex) {
							// a chunked request: the next packet carries the same event and more payload
							In next = new In(readPacket());
							if (next.compressed() != event) {
								throw new IOException("Chunk of another event");
							}
							Out joined = new Out();
							joined.raw(request.bytes).raw(Arrays.copyOfRange(next.bytes, next.pos, next.bytes.length));
							request.bytes = joined.toByteArray();
						} catch (BadField ex) {
							send(event, 9, new byte[0]);
							break;
						}
					}
					notifyChanged();
				}
			} catch (IOException ex) {
				// connection ended
			} finally {
				close();
			}
		}

		private void handshake() throws IOException {
			byte[] hello = new byte[2];
			in.readFully(hello);
			write(new byte[] {4});
			byte[] version = new byte[256];
			in.read(version);
			while (in.available() > 0) {
				in.read(version);
			}
			write(new byte[] {4, 0});
		}

		private byte[] readPacket() throws IOException {
			byte[] header = new byte[4];
			in.readFully(header);
			long size = new In(header).compressed();
			byte[] packet = new byte[(int) size];
			in.readFully(packet);
			return packet;
		}

		synchronized void write(byte[] aBytes) throws IOException {
			out.write(aBytes);
			out.flush();
		}

		/** Sends a reply, split in packets of at most PACKET_SIZE bytes. */
		void send(long aEvent, int aCode, byte[] aPayload) throws IOException {
			byte[] event = compress(aEvent);
			Out all = new Out();
			int offset = 0;
			boolean first = true;
			do {
				int room = PACKET_SIZE - 4 - event.length - (first ? 3 : 0);
				int length = Math.min(room, aPayload.length - offset);
				boolean more = offset + length < aPayload.length;
				int size = event.length + (first ? 3 : 0) + length;
				byte[] header = new byte[4];
				byte[] compressedSize = compress(size);
				System.arraycopy(compressedSize, 0, header, 0, compressedSize.length);
				header[3] = (byte) (more ? 1 : 0);
				all.raw(header).raw(event);
				if (first) {
					all.shrt(aCode);
				}
				all.write(aPayload, offset, length);
				offset += length;
				first = false;
			} while (offset < aPayload.length);
			write(all.toByteArray());
		}

		void notification(int aType, byte[] aPayload) throws IOException {
			Out entries = new Out();
			entries.write(aType);
			entries.raw(aPayload);
			Out packet = new Out();
			byte[] header = new byte[4];
			byte[] size = compress(2 + 3 + 4 + entries.size());
			System.arraycopy(size, 0, header, 0, size.length);
			packet.raw(header).raw(compress(SYSKEY)).shrt(0);
			packet.write(0);
			packet.write(0);
			packet.write(0);
			packet.write(entries.size());
			packet.raw(entries.toByteArray());
			write(packet.toByteArray());
		}

		void close() {
			synchronized (mLock) {
				mConnections.remove(this);
				releaseLocks(mRoot);
			}
			if (paranoid != null) {
				paranoid.cancel();
			}
			try {
				socket.close();
			} catch (IOException ex) {
				// already closed
			}
		}

		private void releaseLocks(Dir aDir) {
			for (StoryRec story : aDir.stories) {
				if (story.lockedBy == this) {
					story.lockedBy = null;
				}
			}
			for (Dir child : aDir.children) {
				releaseLocks(child);
			}
		}

		/** Tells every connection watching a changed queue. */
		private void notifyChanged() {
			List<Dir> changedNow;
			List<Conn> connections;
			synchronized (mLock) {
				changedNow = changed;
				changed = new ArrayList<Dir>();
				connections = new ArrayList<Conn>(mConnections);
			}
			for (Dir queue : changedNow) {
				for (Conn conn : connections) {
					if (conn.opened.contains(queue)) {
						try {
							conn.notification(SYSSPECIAL, new Out().raw(new byte[] {
									(byte) queue.qid, (byte) (queue.qid >> 8), (byte) (queue.qid >> 16), (byte) (queue.qid >> 24)})
									.toByteArray());
						} catch (IOException ex) {
							conn.close();
						}
					}
				}
			}
		}

		private void startKeepAlive() {
			paranoid = new TimerTask() {
				public void run() {
					try {
						notification(SYSPARANOID, new byte[] {60, 0});
					} catch (IOException ex) {
						cancel();
					}
				}
			};
			mTimer.schedule(paranoid, mParanoidMillis, mParanoidMillis);
		}

		private void handle(long aEvent, In r) throws IOException {
			Out reply = new Out();
			int code = 0;
			switch ((int) aEvent) {
			case 1: // set protocol level
				reply.shrt(r.shrt());
				break;
			case 4: { // login
				String name = r.array().trim();
				r.lng(); r.lng(); r.lng(); r.shrt(); r.shrt();
				String password = r.array().trim();
				r.raw(4);
				r.array(); r.array(); r.array(); r.shrt(); r.lng(); r.lng(); r.array();
				synchronized (mLock) {
					if (password.equals(mPasswords.get(name))) {
						user = name;
						startKeepAlive();
					} else {
						code = 32;
					}
				}
				break;
			}
			case 6: // logout
				r.uchar();
				send(aEvent, 0, new byte[0]);
				close();
				return;
			case 2: // go: read rate and word length
				r.uchar();
				reply.shrt(100).uchar(40);
				break;
			case 127: { // token
				int token = r.uchar();
				int table = r.uchar();
				r.uchar();
				if (token == 18 && table == 87) {
					reply.maxString(mDefaultFormName);
				} else if (token == 31 && table == 81) {
					reply.maxString(mPostToWebQueue);
				} else {
					code = 2;
				}
				break;
			}
			case 136: // keep-alive answer, no reply
				r.shrt();
				synchronized (mLock) {
					mKeepAliveAnswers++;
				}
				return;
			default:
				synchronized (mLock) {
					code = handleLocked(aEvent, r, reply);
				}
			}
			send(aEvent, code, reply.toByteArray());
		}

		/** Requests on the shared tree, users and mailboxes; returns the reply code. */
		private int handleLocked(long aEvent, In r, Out reply) throws IOException {
			switch ((int) aEvent) {
			case 25: { // form
				String form = mForms.get(r.maxString());
				if (form == null) {
					reply.shrt(34);
				} else {
					reply.shrt(0).chunks(form, END_STORY);
				}
				return 0;
			}
			case 10: { // directory by name
				Dir dir = find(r.maxString());
				if (dir == null) {
					return 12;
				}
				reply.raw(fullRecord(dir));
				return 0;
			}
			case 12: { // children
				Dir dir = find(r.dirRecName());
				if (dir == null) {
					return 12;
				}
				if (dir.children.isEmpty()) {
					return 34;
				}
				reply.shrt(dir.children.size());
				for (Dir child : dir.children) {
					reply.raw(partialRecord(child));
				}
				return 0;
			}
			case 22: // page through a queue
				return queueGet(r, reply);
			case 18: // open a queue for change notices
			case 20: { // close it
				Dir dir = find(r.dirRecName());
				if (dir == null || !dir.queue) {
					return 12;
				}
				if (aEvent == 18) {
					opened.add(dir);
				} else {
					opened.remove(dir);
				}
				return 0;
			}
			case 33: // find in a queue
				return queueFind(r, reply);
			case 60: // open a story (read, lock or new)
				return openStory(r, reply);
			case 59: { // get a story by queue name and id
				Dir dir = find(r.maxString());
				byte[] id = r.raw(13);
				for (int i = 0; i < 5; i++) {
					r.uchar();
				}
				int index = dir == null || !dir.queue ? -1 : dir.indexOf(id);
				if (index < 0) {
					return 12;
				}
				reply.raw(openedStory(dir, dir.stories.get(index)));
				return 0;
			}
			case 62: // close a story, saving or not
				return closeStory(r);
			case 75: // copy
			case 73: // move
			case 81: // delete
				return dupOrKill(aEvent, r);
			case 34: // server-wide search
				return search(r, reply);
			case 39: // cancel a search
				mCancelledSearches.add(r.lng());
				return 0;
			case 150: // message waiting?
				return mMailboxes.containsKey(user) && !mMailboxes.get(user).isEmpty() ? 0 : 34;
			case 108: { // take a message
				List<String> mailbox = mMailboxes.get(user);
				if (mailbox == null || mailbox.isEmpty()) {
					return 0;
				}
				reply.maxString(mailbox.remove(0));
				return 67;
			}
			case 106: { // send a message
				String text = r.maxString();
				String recipient = r.maxString().trim();
				List<String> mailbox = mMailboxes.get(recipient);
				if (mailbox == null) {
					return 21;
				}
				mailbox.add(System.currentTimeMillis() / 1000 + "\n" + user + "\n" + text);
				for (Conn conn : mConnections) {
					if (conn.user.equals(recipient)) {
						return 24;
					}
				}
				return 22;
			}
			default:
				return 9;
			}
		}

		private int queueGet(In r, Out reply) throws IOException {
			Dir queue = findQueue((int) r.lng(), mRoot);
			r.uchar(); r.uchar(); r.uchar();
			int count = r.uchar();
			int type = r.uchar();
			byte[] anchor = null;
			if (type == 2 || type == 3) {
				r.lng(); r.lng(); r.shrt(); r.lng(); r.lng(); r.lng(); r.uchar(); r.uchar();
			} else {
				anchor = r.raw(32);
			}
			if (queue == null) {
				return 11;
			}
			int start = 0;
			if (type == 3) {
				start = Math.max(0, queue.stories.size() - count);
			} else if (anchor != null) {
				int index = queue.indexOf(Arrays.copyOf(anchor, 13));
				if (index < 0) {
					return 19;
				}
				start = index + 1;
			}
			if (start >= queue.stories.size()) {
				return 34;
			}
			int end = Math.min(queue.stories.size(), start + count);
			for (int i = start; i < end; i++) {
				StoryRec story = queue.stories.get(i);
				reply.shrt(0).raw(qrec(story));
				reply.chunks(headAndFields(story.nsml), i == queue.stories.size() - 1 ? END_QUEUE : END_STORY);
			}
			return 0;
		}

		private int queueFind(In r, Out reply) {
			Dir queue = find(r.dirRecName());
			byte[] from = r.raw(13);
			r.shrt(); r.shrt(); r.uchar(); r.uchar();
			String criterion = r.array().trim().toLowerCase(Locale.ROOT);
			if (queue == null || !queue.queue) {
				return 12;
			}
			if (criterion.length() == 0) {
				return 6;
			}
			int start = new In(from).lng() == -1 ? 0 : queue.indexOf(from) + 1;
			for (int i = Math.max(start, 0); i < queue.stories.size(); i++) {
				if (textOf(queue.stories.get(i).nsml).contains(criterion)) {
					reply.raw(qrec(queue.stories.get(i)));
					return 0;
				}
			}
			return 19;
		}

		private int openStory(In r, Out reply) throws IOException {
			Dir queue = find(r.dirRecName());
			byte[] id = r.raw(13);
			int generation = r.uchar();
			int special = r.uchar();
			r.uchar();
			int flags = r.uchar();
			r.uchar();
			if (queue == null || !queue.queue) {
				return 12;
			}
			StoryRec story;
			if ((generation & SFNEW) != 0) {
				story = newStory(queue);
				story.nsml = withStoryId("<nsml><head/><story/></nsml>", story.idText(), storyForm(queue));
				story.createdBy = user;
				story.lockedBy = this;
				int after = (flags & SFINSERT) != 0 ? queue.indexOf(id) : -1;
				queue.stories.add(after < 0 ? queue.stories.size() : after + 1, story);
				changed.add(queue);
			} else {
				int index = queue.indexOf(id);
				if (index < 0) {
					return 12;
				}
				story = queue.stories.get(index);
				if (special == SFWRITEALL) {
					if (story.lockedBy != null && story.lockedBy != this) {
						return 14;
					}
					story.lockedBy = this;
				}
			}
			reply.raw(openedStory(queue, story));
			return 0;
		}

		private int closeStory(In r) throws IOException {
			Dir queue = find(r.dirRecName());
			byte[] id = r.raw(13);
			r.storyInfo();
			r.lng(); r.lng(); r.lng();
			r.uchar(); r.uchar(); r.uchar();
			int closeFlag = r.uchar();
			r.uchar();
			StringBuilder text = new StringBuilder();
			if (closeFlag == CLOSE_SAVE) {
				for (String part = r.maxString(); !part.equals(END_STORY); part = r.maxString()) {
					text.append(part);
				}
			}
			int index = queue == null || !queue.queue ? -1 : queue.indexOf(id);
			if (index < 0) {
				return 12;
			}
			StoryRec story = queue.stories.get(index);
			if (story.lockedBy != this) {
				return 5;
			}
			if (closeFlag == CLOSE_SAVE) {
				try {
					story.nsml = withStoryId(text.toString(), story.idText(), storyForm(queue));
				} catch (IOException ex) {
					return 88;
				}
				story.modifiedBy = user;
				story.version++;
				changed.add(queue);
			}
			story.lockedBy = null;
			return 0;
		}

		private int dupOrKill(long aEvent, In r) throws IOException {
			Dir queue = find(r.dirRecName());
			r.uchar();
			r.raw(2);
			In raw = new In(r.raw(10));
			long stamp = (raw.next() | raw.next() << 8 | raw.next() << 16 | (long) raw.next() << 24);
			long block = (raw.next() | raw.next() << 8 | raw.next() << 16 | (long) raw.next() << 24);
			int record = raw.next() | raw.next() << 8;
			Dir destination = null;
			if (aEvent != 81) {
				destination = find(r.maxString());
				r.maxString(); r.lng(); r.lng(); r.shrt();
				if (destination == null || !destination.queue) {
					return 12;
				}
			}
			StoryRec story = null;
			for (StoryRec candidate : queue == null ? new ArrayList<StoryRec>() : queue.stories) {
				if (candidate.stamp == stamp && candidate.block == block && candidate.record == record) {
					story = candidate;
				}
			}
			if (story == null) {
				return 12;
			}
			if (story.lockedBy != null && story.lockedBy != this) {
				return 14;
			}
			changed.add(queue);
			if (aEvent == 75) {
				StoryRec copy = newStory(destination);
				copy.nsml = withStoryId(story.nsml, copy.idText(), storyForm(destination));
				copy.createdBy = user;
				destination.stories.add(copy);
			} else {
				queue.stories.remove(story);
				if (aEvent == 73) {
					destination.stories.add(story);
				}
			}
			if (destination != null) {
				changed.add(destination);
			}
			return 0;
		}

		private int search(In r, Out reply) {
			r.uchar();
			final boolean and = r.uchar() == 1;
			r.shrt();
			final int hitLimit = r.shrt();
			final Dir start = find(r.maxString());
			final String[] words = r.maxString().toLowerCase(Locale.ROOT).split(" +");
			final long searchId = mNextSearchId++;
			reply.lng(searchId);
			// results follow unasked, after the reply has been read
			mTimer.schedule(new TimerTask() {
				public void run() {
					sendSearchResults(searchId, start, words, and, hitLimit);
				}
			}, 100);
			return 0;
		}

		private void sendSearchResults(long aSearchId, Dir aStart, String[] aWords, boolean aAnd, int aHitLimit) {
			List<Out> packets = new ArrayList<Out>();
			synchronized (mLock) {
				if (mCancelledSearches.remove(aSearchId)) {
					return;
				}
				int hits = 0;
				List<Dir> queues = new ArrayList<Dir>();
				collectQueues(aStart, queues);
				for (Dir queue : queues) {
					Out packet = new Out().lng(aSearchId).uchar(83).maxString(queue.fullName().replace('.', ' '));
					boolean found = false;
					for (StoryRec story : queue.stories) {
						if (hits < aHitLimit && matches(textOf(story.nsml), aWords, aAnd)) {
							packet.uchar(70).raw(story.id());
							found = true;
							hits++;
						}
					}
					if (found) {
						packets.add(packet);
					}
				}
				packets.add(new Out().lng(aSearchId).uchar(aStart == null ? 65 : 68));
			}
			try {
				for (Out packet : packets) {
					send(37, 0, packet.toByteArray());
				}
			} catch (IOException ex) {
				close();
			}
		}

		private void collectQueues(Dir aDir, List<Dir> aQueues) {
			if (aDir != null) {
				if (aDir.queue) {
					aQueues.add(aDir);
				}
				for (Dir child : aDir.children) {
					collectQueues(child, aQueues);
				}
			}
		}

		private boolean matches(String aText, String[] aWords, boolean aAnd) {
			for (String word : aWords) {
				if (aText.contains(word) != aAnd) {
					return !aAnd;
				}
			}
			return aAnd;
		}
	}
}
