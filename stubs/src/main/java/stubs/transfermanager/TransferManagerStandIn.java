/*
 * Stand-in for the transfer manager server (an outside host, not available). It answers the
 * XMGRP/1.0 requests that com.dratetro.workgroup.tm.SocketClient sends, through the project's own
 * SocketServerBackend, over transactions kept in memory: transfers to the workgroup, from ingest
 * and to playback are created by the send commands and then run at a fixed rate (pending, running,
 * completed) on a timer; they can be cancelled, retried, paused, resumed and given attributes.
 * No media moves. Start:
 *   ./run stubs.transfermanager.TransferManagerStandIn [-port n] [-name host] [-receiver]
 *         [-device name=type ...] [-parm name=value ...]
 * -receiver makes it a receiving transfer manager, which refuses to pause (501).
 */
package stubs.transfermanager;

import com.dratetro.workgroup.tm.Client;
import com.dratetro.workgroup.tm.net.MapBackedRequestResponse;
import com.dratetro.workgroup.tm.net.Request;
import com.dratetro.workgroup.tm.net.Response;
import com.dratetro.workgroup.tm.net.ServerRequestProcessor;
import com.dratetro.workgroup.tm.net.SocketServerBackend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TransferManagerStandIn implements ServerRequestProcessor {

    /** Size of every transfer, and the rate it runs at (bytes, bytes per second). */
    public static final float TRANSFER_SIZE = 1000f * 1000f * 1000f;
    public static final float TRANSFER_RATE = 10f * 1000f * 1000f;
    private static final long TICK = 500; // ms

    private static class Tx {
        int id;
        String user, dest, src, type, priority = "NORMAL", attr = "-", workspace = "";
        String state = "PENDING";
        float amount, rate;
        long start, finish, modified;
        String mediaName = "";
    }

    private final Map<Integer, Tx> m_transactions = new LinkedHashMap<Integer, Tx>();
    private final Map<String, String> m_devices = new LinkedHashMap<String, String>();
    private final Map<String, String> m_parms = new LinkedHashMap<String, String>();
    private final long m_startTime = System.currentTimeMillis() / 1000;
    private final String m_name;
    private final boolean m_receiver;
    private int m_nextId = 1;
    private SocketServerBackend m_backend;
    private Timer m_timer;

    /**
     * @param name the host name this transfer manager reports as the source of its transfers
     * @param receiver true for a receiving transfer manager (refuses to pause)
     */
    public TransferManagerStandIn(String name, boolean receiver) {
        m_name = name;
        m_receiver = receiver;
    }

    /** Adds a device of the given type (e.g. PLAYBACK, INGEST). */
    public synchronized void addDevice(String name, String type) {
        m_devices.put(name, type);
    }

    public synchronized void setParm(String name, String value) {
        m_parms.put(name, value);
    }

    public void start(int port) {
        m_timer = new Timer("TM stand-in transfers", true);
        m_timer.schedule(new TimerTask() {
            public void run() {
                advance();
            }
        }, TICK, TICK);
        m_backend = new SocketServerBackend();
        m_backend.startup(port, this);
    }

    public void stop() {
        m_timer.cancel();
        m_backend.shutdown();
    }

    private synchronized void advance() {
        long now = System.currentTimeMillis();
        for (Tx tx : m_transactions.values()) {
            if (tx.state.equals("PENDING")) {
                tx.state = "RUNNING";
                tx.start = now / 1000;
                tx.rate = TRANSFER_RATE;
                tx.modified = now;
            }
            else if (tx.state.equals("RUNNING")) {
                tx.amount = Math.min(TRANSFER_SIZE, tx.amount + TRANSFER_RATE * TICK / 1000f);
                if (tx.amount >= TRANSFER_SIZE) {
                    tx.state = "COMPLETED";
                    tx.finish = now / 1000;
                    tx.rate = 0;
                }
                tx.modified = now;
            }
        }
    }

    public synchronized Response processRequest(Request request) {
        MapBackedRequestResponse resp = new MapBackedRequestResponse();
        resp.setStatus(Response.STATUS_OK);
        String command = request.getCommand();
        long now = System.currentTimeMillis();
        if (command.equals("APIGETALLTRANSACTIONS") || command.equals("APIGETTRANSACTIONSBYTIME")) {
            long since = command.equals("APIGETALLTRANSACTIONS") ? 0 : Long.parseLong(request.getParameter("Since"));
            StringBuilder b = new StringBuilder();
            for (Tx tx : m_transactions.values()) {
                if (tx.modified / 1000 >= since) {
                    b.append('<').append(tx.id).append(' ').append(tx.user).append(' ').append(tx.dest).append(' ')
                        .append(tx.src).append(' ').append(tx.type).append(' ').append(tx.priority).append(' ')
                        .append(tx.attr).append(' ').append(tx.workspace).append(">\n");
                }
            }
            resp.setParameter("TMStartTime", Long.toString(m_startTime));
            resp.setPayload(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        else if (command.equals("APIGETMULTISTATUS")) {
            StringBuilder b = new StringBuilder();
            for (String id : request.getParameter("IDList").split(" ")) {
                Tx tx = m_transactions.get(Integer.valueOf(id));
                if (tx != null) {
                    b.append("<<").append(status(tx)).append('\n');
                }
            }
            resp.setParameter("TMStartTime", Long.toString(m_startTime));
            resp.setParameter("Time", Long.toString(now / 1000));
            resp.setPayload(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        else if (command.equals("APIGETSTATUS")) {
            Tx tx = find(request, resp);
            if (tx != null) {
                resp.setPayload((status(tx) + " CHECKINS<0>").getBytes(StandardCharsets.UTF_8));
            }
        }
        else if (command.equals("APICANCEL") || command.equals("APIRETRY") || command.equals("APIPAUSE")
                || command.equals("APIRESUME")) {
            Tx tx = find(request, resp);
            if (tx != null) {
                changeState(command, tx, resp);
                tx.modified = now;
            }
        }
        else if (command.equals("APIPROCESSATTRIBUTE")) {
            Tx tx = find(request, resp);
            if (tx != null && "Set".equals(request.getParameter("Action"))) {
                String attr = request.getParameter("Attr");
                tx.attr = attr == null || attr.trim().isEmpty() ? "-" : attr.trim().replaceAll("\\s", "_");
                tx.modified = now;
            }
            else if (tx != null) {
                resp.setParameter("Attr", tx.attr);
            }
        }
        else if (command.equals("APIGETTMPARM")) {
            String value = m_parms.get(request.getParameter("TMParm-Name"));
            if (value == null) {
                resp.setStatus(Response.STATUS_NOT_FOUND);
            }
            else {
                resp.setParameter("TMParm-Value", value);
            }
        }
        else if (command.equals("APIGETDEVICELIST")) {
            List<String> names = new ArrayList<String>();
            for (Map.Entry<String, String> e : m_devices.entrySet()) {
                if (e.getValue().equalsIgnoreCase(request.getParameter("List-Type"))) {
                    names.add(e.getKey());
                }
            }
            resp.setParameter("Device-List", String.join(";", names));
        }
        else if (command.equals("APICAPABILITIES")) {
            String name = request.getParameter("Device-name");
            String type = m_devices.get(name);
            if (type == null) {
                resp.setStatus(Response.STATUS_NOT_FOUND);
            }
            else {
                resp.setParameter("DeviceType", type);
                resp.setParameter("XMLParms", "<Device name=\"" + name + "\" type=\"" + type + "\"/>");
            }
        }
        else if (command.equals("APISENDTOWORKGROUP")) {
            newTransaction(request, resp, "TO_WORKGROUP", m_name, request.getParameter("Destination"));
        }
        else if (command.equals("APIGETFROMINGEST")) {
            Tx tx = newTransaction(request, resp, "INGEST", request.getParameter("Source"), request.getParameter("Destination"));
            if (tx != null && request.getParameter("Project") != null) {
                tx.mediaName = request.getParameter("Project");
            }
        }
        else if (command.equals("APISENDTOPLAYBACK")) {
            Tx tx = newTransaction(request, resp, "PLAYBACK", m_name, request.getParameter("Destination"));
            if (tx != null && "PWT".equalsIgnoreCase(request.getParameter("Priority"))) {
                tx.priority = "PWT";
            }
        }
        else {
            resp.setStatus(Response.STATUS_NOT_IMPLEMENTED);
        }
        return resp;
    }

    private void changeState(String command, Tx tx, Response resp) {
        boolean active = tx.state.equals("RUNNING") || tx.state.equals("PENDING") || tx.state.equals("PAUSED");
        if (command.equals("APICANCEL") && active) {
            tx.state = "CANCELED";
            tx.rate = 0;
        }
        else if (command.equals("APIRETRY") && (tx.state.equals("XFERERROR") || tx.state.equals("CANCELED"))) {
            tx.state = "PENDING";
            tx.amount = 0;
            tx.finish = 0;
        }
        else if (command.equals("APIPAUSE") && m_receiver) {
            resp.setStatus(Response.STATUS_DENIED_FOR_INCOMING);
        }
        else if (command.equals("APIPAUSE") && tx.priority.equals("PWT")) {
            resp.setStatus(Response.STATUS_PWT_IN_USE);
        }
        else if (command.equals("APIPAUSE") && (tx.state.equals("RUNNING") || tx.state.equals("PENDING"))) {
            tx.state = "PAUSED";
            tx.rate = 0;
        }
        else if (command.equals("APIRESUME") && tx.state.equals("PAUSED")) {
            tx.state = "RUNNING";
            tx.rate = TRANSFER_RATE;
        }
        else {
            resp.setStatus(Response.STATUS_NOT_SUPPORTED);
        }
    }

    private Tx newTransaction(Request request, Response resp, String type, String src, String dest) {
        String user = request.getParameter("UserName");
        if (user == null || src == null || dest == null) {
            resp.setStatus(Response.STATUS_BAD_REQUEST);
            return null;
        }
        Tx tx = new Tx();
        tx.id = m_nextId++;
        tx.type = type;
        tx.user = token(user);
        tx.src = token(src);
        tx.dest = token(dest);
        String workspace = request.getParameter("WorkSpace");
        tx.workspace = workspace == null ? "" : workspace.replace(">", "");
        tx.modified = System.currentTimeMillis();
        m_transactions.put(tx.id, tx);
        resp.setParameter("TransactionID", Integer.toString(tx.id));
        return tx;
    }

    private Tx find(Request request, Response resp) {
        Tx tx = null;
        try {
            tx = m_transactions.get(Integer.valueOf(request.getParameter("Transaction-ID")));
        }
        catch (NumberFormatException e) {
            // not found below
        }
        if (tx == null) {
            resp.setStatus(Response.STATUS_NOT_FOUND);
        }
        return tx;
    }

    private static String status(Tx tx) {
        return "TID<" + tx.id + "> STATE<" + tx.state + "> AMOUNTCOMPLETE<" + tx.amount + "> TOTALSIZE<" + TRANSFER_SIZE
            + "> XFERRATE<" + tx.rate + "> STARTTIME<" + tx.start + "> FINISHTIME<" + tx.finish + "> MEDIANAME<"
            + escape(tx.mediaName) + "> FILENAME<> TAPEID<> ERRORCODE<0> ERRORSTRING<>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Names are single tokens in the transaction list. */
    private static String token(String s) {
        return s.trim().isEmpty() ? "-" : s.trim().replaceAll("[\\s<>]", "_");
    }

    public static void main(String[] args) {
        int port = new Client.TransferManagerAddress("localhost").mPort;
        String name = "localhost";
        boolean receiver = false;
        List<String[]> devices = new ArrayList<String[]>();
        List<String[]> parms = new ArrayList<String[]>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            }
            else if (args[i].equals("-name") && i + 1 < args.length) {
                name = args[++i];
            }
            else if (args[i].equals("-receiver")) {
                receiver = true;
            }
            else if (args[i].equals("-device") && i + 1 < args.length) {
                devices.add(args[++i].split("=", 2));
            }
            else if (args[i].equals("-parm") && i + 1 < args.length) {
                parms.add(args[++i].split("=", 2));
            }
            else {
                System.err.println("Usage: TransferManagerStandIn [-port n] [-name host] [-receiver] [-device name=type ...] [-parm name=value ...]");
                System.exit(1);
            }
        }
        TransferManagerStandIn tm = new TransferManagerStandIn(name, receiver);
        for (String[] d : devices) {
            tm.addDevice(d[0], d.length > 1 ? d[1] : "");
        }
        for (String[] p : parms) {
            tm.setParm(p[0], p.length > 1 ? p[1] : "");
        }
        tm.start(port);
        System.out.println("Transfer manager stand-in on port " + port);
        try {
            Thread.currentThread().join();
        }
        catch (InterruptedException e) {
            // end
        }
    }
}
