package com.dratetro.workgroup.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;
import com.dratetro.workgroup.mm.net.HTTPClient;
import com.dratetro.workgroup.tm.datamodel.TMJobInfo;
import com.dratetro.workgroup.tm.datamodel.WGInfo;
import com.dratetro.workgroup.tm.net.MapBackedRequestResponse;
import com.dratetro.workgroup.tm.net.Request;
import com.dratetro.workgroup.tm.net.Response;
import com.dratetro.workgroup.tm.net.SocketClientBackend;
import com.dratetro.workgroup.tm.ui.BackgroundClipTransferWorker;
import com.dratetro.workgroup.tm.ui.ClipTransferWorker;
import com.dratetro.workgroup.tm.ui.StandaloneWorkgroupConfigDialog;
import com.dratetro.workgroup.tm.ui.StandaloneWrapperPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.mediamanager.MediaManagerStandIn;
import stubs.transfermanager.TransferManagerStandIn;

/**
 * The transfer monitor against the transfer-manager stand-in and the TM cache server, both on this machine.
 */
public class TransferMonitorTest {

    /**
     * Ceiling in milliseconds for each polling loop; the test timeouts bound the whole method.
     */
    private static final long WAIT = 20000;

    /**
     * Condition given to await, which returns the first status of the id for which it holds.
     */
    private interface Check {
        boolean ok(TransactionStatus t);
    }

    /**
     * Runs once before any test, so later tests find the transfer manager already up and holding
     * the transactions of earlier tests.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = free.getLocalPort();
        free.close();
        System.setProperty("com.dratetro.workgroup.tm.port", Integer.toString(port));
        System.setProperty("com.dratetro.workgroup.tm.bindAddress", "127.0.0.1");
        new TransferManagerStandIn("localhost", false).start(port);
        long end = System.currentTimeMillis() + WAIT;
        // Polls every 50 ms until selectTM returns non-null for localhost; after WAIT the loop
        // just ends without failing, and the tests meet the problem later.
        while (abutils.selectTM(Arrays.asList("localhost")) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Started with no arguments only once the transfer manager answers.
        RemoteClientImpl.main(new String[0]);
    }

    /** Polls the workgroup's list until the transaction passes the check; returns it. */
    private static TransactionStatus await(MultiCacheClient mcc, int id, Check check) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        // Holds the latest status seen for the id, so the failure message can show its state,
        // amount complete and attribute, or say that it was never listed.
        TransactionStatus last = null;
        while (System.currentTimeMillis() < end) {
            // A fresh list is passed on every pass; the offline test shows the consolidated call
            // filling it with the names of unreachable hosts.
            for (Object o : mcc.getConsolidatedStatusList(new ArrayList())) {
                TransactionStatus t = (TransactionStatus) o;
                if (t.getTransactionID() == id) {
                    last = t;
                    if (check.ok(t)) {
                        return t;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("transaction " + id + " not as expected: " + (last == null ? "not listed" : last.getState() + " " + last.getAmountComplete() + " " + last.getAttribute()));
    }

    @Test(timeout = 60000)
    public void listsUpdatesCancelsAndPausesThroughTheCache() throws Exception {
        SocketClient direct = new SocketClient();
        Client.TransferManagerAddress tma = new Client.TransferManagerAddress("localhost");
        // Three transactions go straight to the transfer manager, skipping the cache; the second,
        // in "Sports Desk", checks that a workspace name keeps its space.
        final int id1 = direct.sendToWorkgroup(tma, "anna", "tm2", "News", "<clip/>".getBytes());
        final int id2 = direct.sendToWorkgroup(tma, "anna", "tm2", "Sports Desk", "<clip/>".getBytes());
        final int id3 = direct.sendToWorkgroup(tma, "anna", "tm2", "News", "<clip/>".getBytes());

        MultiCacheClient mcc = new MultiCacheClient(new WGInfo("wg", "localhost:localhost"));
        assertEquals(Arrays.asList("localhost"), mcc.getTMNameList());

        // Kept so its amount complete can be compared against later and its tm address used for
        // the cache calls.
        final TransactionStatus first = await(mcc, id1, t -> t.getState().equals(TransactionStatus.STATE_RUNNING));
        assertEquals("localhost", first.getTmServerName());
        assertEquals(TransactionStatus.TYPE_TO_WORKGROUP, first.getTransactionType());
        assertEquals("Sports Desk", await(mcc, id2, t -> true).getWorkspace());
        // the cache's incremental refresh brings the progress
        await(mcc, id1, t -> t.getAmountComplete() > first.getAmountComplete());

        Client cache = mcc.getClientForHost(first.getTmAddress());
        assertNotNull(cache);
        // Cancel and pause go through the cache client, and their results are then read back only
        // through the consolidated list.
        cache.cancelTransaction(first.getTmAddress(), "administrator", id1);
        cache.pauseTransaction(first.getTmAddress(), "administrator", id2);
        await(mcc, id1, t -> t.getState().equals(TransactionStatus.STATE_CANCELED));
        await(mcc, id2, t -> t.getState().equals(TransactionStatus.STATE_PAUSED));
        // Sent to history only after the cancel has been seen, and then checked by the "[HISTORY]"
        // mark in the attribute.
        cache.sendTransactionToHistory(first.getTmAddress(), "administrator", id1);
        await(mcc, id1, t -> t.getAttribute().contains("[HISTORY]"));

        // a list since a time holds only what changed after it (the running ones)
        Thread.sleep(1100);
        // The 1100 ms before puts more than a second between the changes to id1 and id2 and this
        // time; the 600 ms after gives the running id3 time to change again.
        Date since = new Date();
        Thread.sleep(600);
        List<Integer> ids = new ArrayList<Integer>();
        for (Object o : cache.getTransactionStatusList(first.getTmAddress(), since)) {
            ids.add(((TransactionStatus) o).getTransactionID());
        }
        // id3 must be listed; id1, canceled and sent to history, and id2, paused, must not.
        assertTrue(ids.toString(), ids.contains(id3) && !ids.contains(id1) && !ids.contains(id2));
    }

    @Test(timeout = 60000)
    public void longWorkspaceNameKeepsItsAccentedLetters() throws Exception {
        // 150 accented letters, which take 300 bytes as UTF-8; the workspace read back must match
        // them exactly, with nothing cut or re-encoded.
        String workspace = String.join("", Collections.nCopies(150, "\u00e9"));
        Client.TransferManagerAddress tma = new Client.TransferManagerAddress("localhost");
        SocketClient direct = new SocketClient();
        int id = direct.sendToWorkgroup(tma, "anna", "tm2", workspace, "<clip/>".getBytes());
        for (Object o : direct.getTransactionStatusList(tma)) {
            if (((TransactionStatus) o).getTransactionID() == id) {
                assertEquals(workspace, ((TransactionStatus) o).getWorkspace());
                return;
            }
        }
        throw new AssertionError("transaction " + id + " not listed");
    }

    @Test
    public void jobRecordWithEmptyNumericFieldsIsRead() {
        TMJobInfo info = new TMJobInfo();
        // XFERRATE, FINISHTIME and the fields after MEDIANAME are empty; parseData must still
        // return true, read MEDIANAME and leave finishTime at 0.
        assertTrue(info.parseData("TID<7> STATE<RUNNING> AMOUNTCOMPLETE<5> TOTALSIZE<10> XFERRATE<> STARTTIME<100> "
                + "FINISHTIME<> MEDIANAME<clip> FILENAME<> TAPEID<> ERRORCODE<> ERRORSTRING<>"));
        assertEquals("clip", info.mediaName);
        assertEquals(0L, info.finishTime);
    }

    @Test(timeout = 30000)
    public void definedErrorStatusOfTheServerReachesTheCaller() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads request lines up to the blank line that ends the header, then answers with
                // status 420 and an empty body.
                while (!in.readLine().isEmpty()) {
                }
                s.getOutputStream().write("1.0 420 No disk space\r\n\r\n".getBytes());
            }
            catch (IOException e) {
            }
        }).start();
        Request req = new MapBackedRequestResponse();
        req.setCommand("APISENDTOWORKGROUP");
        Response resp = new SocketClientBackend().sendRequest("127.0.0.1", server.getLocalPort(), req);
        server.close();
        // The client must turn the server's 420 into STATUS_NO_DISK_SPACE instead of a generic
        // failure.
        assertEquals(Response.STATUS_NO_DISK_SPACE, resp.getStatus());
    }

    @Test(timeout = 60000)
    public void unreachableCacheAndTransferManagerAreListedOffline() throws Exception {
        // Besides localhost, the spec names nosuchtm.invalid and, behind nocache.invalid, tm9; the
        // expected offline set is exactly those two.
        MultiCacheClient mcc = new MultiCacheClient(new WGInfo("wg", "localhost:localhost,nosuchtm.invalid|nocache.invalid:tm9"));
        HashSet<String> expected = new HashSet<String>(Arrays.asList("nosuchtm.invalid", "tm9"));
        long end = System.currentTimeMillis() + WAIT;
        List offline;
        do {
            offline = new ArrayList();
            mcc.getConsolidatedStatusList(offline);
            Thread.sleep(100);
        } while (!expected.equals(new HashSet(offline)) && System.currentTimeMillis() < end);
        assertEquals(expected, new HashSet(offline));
        // An address outside the workgroup gets no client.
        assertEquals(null, mcc.getClientForHost(new Client.TransferManagerAddress("elsewhere")));
    }

    /**
     * Depth-first search that checks each child before its descendants and returns the first
     * component of the type whose name matches, or the first of the type when name is null.
     */
    private static Component find(Container c, Class<?> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(final Container c, final String name) throws Exception {
        // Clicks on the event thread and waits there until the click's handlers have returned.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(c, AbstractButton.class, name)).doClick());
    }

    @Test(timeout = 60000)
    public void monitorShowsTheWorkgroupAndSavesItsSettings() throws Exception {
        String home = System.getProperty("user.home");
        File dir = Files.createTempDirectory("tmui").toFile();
        File config = new File(dir, "tmui.config");
        // The second workgroup uses the richer spec syntax, so the save below has something
        // nontrivial to round-trip.
        String edited = "primarytm:tm1@|cache1:tm1(wgt_b),tm2(wgt_s),studio[3]+";
        Properties p = new Properties();
        p.setProperty("local", "localhost:localhost");
        p.setProperty("edited", edited);
        p.store(new FileOutputStream(config), null);
        // Gives the "local" workgroup at least one transaction, so the table fills once connected.
        new SocketClient().sendToWorkgroup(new Client.TransferManagerAddress("localhost"), "anna", "tm2", "News", "<clip/>".getBytes());

        // The panel and its editor go through ~/tmui.config, so user.home is pointed at the
        // temporary folder and restored in finally.
        System.setProperty("user.home", dir.getPath());
        final JFrame[] frame = new JFrame[1];
        final StandaloneWrapperPanel[] panel = new StandaloneWrapperPanel[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new JFrame();
                panel[0] = new StandaloneWrapperPanel(frame[0]);
                frame[0].getContentPane().add(panel[0]);
                frame[0].pack();
                frame[0].setVisible(true);
            });
            final JComboBox combo = (JComboBox) find(panel[0], JComboBox.class, null);
            SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("local"));
            click(panel[0], "buttonConnect");
            JTable table = (JTable) find(panel[0], JTable.class, null);
            assertNotNull(table);
            long end = System.currentTimeMillis() + WAIT;
            while (table.getRowCount() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(table.getRowCount() > 0);
            click(panel[0], "buttonConnect");

            // the workgroup editor saves the workgroups back to ~/tmui.config
            SwingUtilities.invokeLater(() -> ((AbstractButton) find(panel[0], AbstractButton.class, "buttonConfigure")).doClick());
            Window dialog = null;
            end = System.currentTimeMillis() + WAIT;
            while (dialog == null && System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof StandaloneWorkgroupConfigDialog && w.isShowing()) {
                        dialog = w;
                    }
                }
                Thread.sleep(50);
            }
            assertNotNull(dialog);
            // Deleting the file means the loop below can only read what the save button writes.
            config.delete();
            click(dialog, "buttonWorkgroupSave");
            end = System.currentTimeMillis() + WAIT;
            Properties saved = new Properties();
            // The file is written while the dialog closes: read it once it holds both entries.
            while (saved.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                saved = new Properties();
                if (config.exists()) {
                    try (FileInputStream in = new FileInputStream(config)) {
                        saved.load(in);
                    }
                }
            }
            assertEquals(new HashSet(Arrays.asList("local", "edited")), saved.keySet());
            // Both sides go through WGInfo.toString, so the saved text may differ in form but must
            // describe the same workgroup.
            assertEquals(new WGInfo("edited", edited).toString(), new WGInfo("edited", saved.getProperty("edited")).toString());
            assertFalse(dialog.isShowing());
        }
        finally {
            System.setProperty("user.home", home);
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }

    @Test(timeout = 30000)
    public void droppedClipIsSentFromItsTransferManagerToAReachableLocalOne() throws Exception {
        File dir = Files.createTempDirectory("mm").toFile();
        Files.write(new File(dir, "clip1").toPath(), "<clip id=\"clip1\"/>".getBytes());
        MediaManagerStandIn mm = new MediaManagerStandIn(0, dir);
        try {
            final CountDownLatch done = new CountDownLatch(1);
            // User "bert" sets this transfer apart from the "anna" transactions of other tests;
            // the list offers the unreachable nosuchtm.invalid before localhost.
            ClipTransferWorker worker = new BackgroundClipTransferWorker(new HTTPClient(), new SocketClient(), "bert",
                    Arrays.asList("nosuchtm.invalid", "localhost"), new ExceptionDialog(null));
            worker.addListener(new ClipTransferWorker.ClipTransferWorkerListener() {
                public void transferStarted() {
                }

                public void transferItemCompleted(int itemscompleted, int totalitems) {
                    // Releases the test only when the last item is reported complete.
                    if (itemscompleted == totalitems) {
                        done.countDown();
                    }
                }
            });
            worker.doTransfer("localhost", "127.0.0.1:" + mm.getPort(), Arrays.asList("clip1"));
            assertTrue(done.await(20, TimeUnit.SECONDS));
            List<String> sent = new ArrayList<String>();
            for (Object o : new SocketClient().getTransactionStatusList(new Client.TransferManagerAddress("localhost"))) {
                TransactionStatus t = (TransactionStatus) o;
                if (t.getUsername().equals("bert")) {
                    sent.add(t.getDestination());
                }
            }
            // Exactly one transaction by bert, with destination localhost: nothing went to the
            // unreachable transfer manager.
            assertEquals(Arrays.asList("localhost"), sent);
        }
        finally {
            mm.stop();
        }
    }
}
