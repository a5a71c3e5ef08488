package com.dratetro.workgroup.framework.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Queries one chosen name server directly (not the resolver the OS is configured with), through
 * the JDK's JNDI DNS provider. The server's port is the system property
 * com.dratetro.workgroup.framework.dns.port (default 53).
 */
public final class NetworkUtil {

    public static final String PORT_PROPERTY = "com.dratetro.workgroup.framework.dns.port";

    private NetworkUtil() {
    }

    /**
     * @return the IPv4 addresses the server holds for host
     * @throws UnknownHostException when the server has none or cannot be asked
     */
    public static InetAddress[] queryNameServer(String serverIp, String host) throws UnknownHostException {
        List<InetAddress> result = new ArrayList<>();
        for (String value : query(serverIp, host, "A")) {
            result.add(InetAddress.getByAddress(host, InetAddress.getByName(value).getAddress()));
        }
        return result.toArray(new InetAddress[0]);
    }

    /**
     * @param addr an IPv4 or IPv6 address
     * @return the host name the server holds for addr (the first PTR record, without the final dot)
     * @throws UnknownHostException when the server has none or cannot be asked
     */
    public static String queryNameServerReverse(String serverIp, byte[] addr) throws UnknownHostException {
        StringBuilder name = new StringBuilder();
        if (addr.length == 4) {
            for (int i = addr.length - 1; i >= 0; i--) {
                name.append(addr[i] & 0xFF).append('.');
            }
            name.append("in-addr.arpa");
        } else if (addr.length == 16) {
            for (int i = addr.length - 1; i >= 0; i--) {
                name.append(Character.forDigit(addr[i] & 0x0F, 16)).append('.');
                name.append(Character.forDigit((addr[i] >> 4) & 0x0F, 16)).append('.');
            }
            name.append("ip6.arpa");
        } else {
            throw new UnknownHostException("Address of illegal length: " + addr.length);
        }
        String host = query(serverIp, name.toString(), "PTR").get(0);
        return host.endsWith(".") ? host.substring(0, host.length() - 1) : host;
    }

    private static List<String> query(String serverIp, String name, String type) throws UnknownHostException {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
        env.put(Context.PROVIDER_URL, "dns://" + serverIp + ":" + Integer.getInteger(PORT_PROPERTY, 53) + "/");
        List<String> values = new ArrayList<>();
        try {
            DirContext context = new InitialDirContext(env);
            try {
                Attribute records = context.getAttributes(name, new String[] { type }).get(type);
                if (records != null) {
                    NamingEnumeration<?> e = records.getAll();
                    while (e.hasMore()) {
                        values.add(e.next().toString());
                    }
                }
            } finally {
                context.close();
            }
        } catch (NamingException e) {
            UnknownHostException uhe = new UnknownHostException(name + ": " + e.getMessage());
            uhe.initCause(e);
            throw uhe;
        }
        if (values.isEmpty()) {
            throw new UnknownHostException(name + ": no " + type + " record on " + serverIp);
        }
        return values;
    }
}
