/*
 * Turns checked hosts into a text or an HTML report. Both writers sort the hosts by HostData's
 * natural order and print, for each host, the label and status rows that rows() builds. Each group
 * of rows is sorted by a string key, so the order does not depend on how the copies HostData
 * returns happen to iterate. In HTML every row is a table row whose status cell is colored from
 * the status text.
 */
package com.dratetro.workgroup.network.tester.results;

import com.dratetro.workgroup.network.tester.HostData;
import com.dratetro.workgroup.network.tester.NameServerReference;
import com.dratetro.workgroup.network.tester.provider.VerifiableCodebase;
import com.dratetro.workgroup.network.tester.provider.VerifiableInetAddress;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Writes the checked hosts as the text report and as the HTML report: per host the lookup of its
 * name on each name server, the reverse lookup of each address it got, whether all name servers
 * gave the same addresses, and its codebases.
 */
public final class ResultsWriter {

    private ResultsWriter() {
    }

    public static void writeText(final Collection<HostData> hosts, final PrintWriter out) {
        out.println("Network test of " + hosts.size() + " hosts");
        for (final HostData host : sorted(hosts)) {
            out.println();
            out.println("Host " + host.getHostName());
            for (final String[] row : rows(host)) {
                out.println("  " + row[0] + ": " + row[1]);
            }
        }
        // The writer is flushed but not closed, so the caller can keep using it.
        out.flush();
    }

    public static void writeHtml(final Collection<HostData> hosts, final PrintWriter out) {
        out.println("<html><head><title>Network test</title></head><body>");
        out.println("<h1>Network test of " + hosts.size() + " hosts</h1>");
        for (final HostData host : sorted(hosts)) {
            // Host names, labels and status texts may contain <, > or &, so all of them are
            // escaped before they go into the markup.
            out.println("<h2>" + escape(host.getHostName()) + "</h2>");
            out.println("<table border=\"1\">");
            for (final String[] row : rows(host)) {
                // The color is chosen from the unescaped status text, which begins with the
                // CheckStatus name.
                out.println("<tr><td>" + escape(row[0]) + "</td><td bgcolor=\"" + color(row[1]) + "\">" + escape(row[1])
                    + "</td></tr>");
            }
            out.println("</table>");
        }
        out.println("</body></html>");
        out.flush();
    }

    /** Label and status of each check of the host. */
    private static List<String[]> rows(final HostData host) {
        // Rows come in four groups: name lookups, reverse lookups, address conformity, then
        // codebases. Each group is sorted on its own.
        final List<String[]> rows = new ArrayList<String[]>();
        final Map<NameServerReference, Status> names = host.getHostNameStatusesCopy();
        for (final NameServerReference reference : sortedByString(names.keySet())) {
            rows.add(new String[] { "Name lookup on name server " + reference, names.get(reference).toString() });
        }
        for (final VerifiableInetAddress address : sortedByString(host.getIpAddressesCopy())) {
            rows.add(new String[] { "Reverse lookup of " + address.getAddress().getHostAddress() + " on name server "
                + address.getNameServerReference(), address.getStatus().toString() });
        }
        final Map<InetAddress, Status> conformity = host.getLookupConformityStatusCopy();
        for (final InetAddress address : sortedByString(conformity.keySet())) {
            rows.add(new String[] { "Address " + address.getHostAddress() + " given by all name servers",
                conformity.get(address).toString() });
        }
        for (final VerifiableCodebase codebase : sortedByString(host.getCodebaseUrlsCopy())) {
            rows.add(new String[] { "Codebase " + codebase.getCodebase(), codebase.getStatus().toString() });
        }
        return rows;
    }

    private static List<HostData> sorted(final Collection<HostData> hosts) {
        final List<HostData> list = new ArrayList<HostData>(hosts);
        // Collections.sort is stable and uses HostData's compareTo, so hosts that compare equal
        // keep the order the collection gave them.
        Collections.sort(list);
        return list;
    }

    /**
     * Items are compared by key(). The sort is stable, so items with equal keys keep their order.
     */
    private static <T> List<T> sortedByString(final Collection<T> items) {
        final List<T> list = new ArrayList<T>(items);
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(final T a, final T b) {
                return key(a).compareTo(key(b));
            }
        });
        return list;
    }

    private static String key(final Object item) {
        if (item instanceof VerifiableInetAddress) {
            final VerifiableInetAddress address = (VerifiableInetAddress) item;
            return address.getAddress().getHostAddress() + " " + address.getNameServerReference();
        }
        // getHostAddress() is used instead of InetAddress.toString(), which puts a host name,
        // possibly empty, before a slash. Any other item sorts by String.valueOf, so null becomes
        // "null".
        return item instanceof InetAddress ? ((InetAddress) item).getHostAddress() : String.valueOf(item);
    }

    /**
     * Relies on Status.toString() starting with the CheckStatus name. NotChecked, or any other
     * text, gets white.
     */
    private static String color(final String status) {
        if (status.startsWith(Status.CheckStatus.Succeeded.toString())) {
            return "#80ff80";
        }
        if (status.startsWith(Status.CheckStatus.Questionable.toString())) {
            return "#ffff80";
        }
        return status.startsWith(Status.CheckStatus.Problematic.toString()) ? "#ff8080" : "#ffffff";
    }

    private static String escape(final String s) {
        // & is replaced first so that the & in the &lt; and &gt; added afterwards is not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
