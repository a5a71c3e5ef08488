package com.dratetro.workgroup.setup;

/**
 * Where the process finds its workgroup: the group (setGroup, else the system property
 * dratetro.workgroup, else "workgroup"), the lookup service (dratetro.lookup.host, default
 * 127.0.0.1, and dratetro.lookup.port, default 4160) and the address services are exported on
 * (java.rmi.server.hostname, else the local host's).
 */
public class RemotingSetup
{
    public static final String GROUP_PROPERTY = "dratetro.workgroup";
    public static final String LOOKUP_HOST_PROPERTY = "dratetro.lookup.host";
    public static final String LOOKUP_PORT_PROPERTY = "dratetro.lookup.port";

    private String m_group;

    RemotingSetup()
    {
    }

    public synchronized void setGroup(String group)
    {
        m_group = group;
    }

    public synchronized String[] getGroups()
    {
        return new String[] { m_group != null ? m_group : System.getProperty(GROUP_PROPERTY, "workgroup") };
    }

    public String getLookupHost()
    {
        return System.getProperty(LOOKUP_HOST_PROPERTY, "127.0.0.1");
    }

    public int getLookupPort()
    {
        return Integer.parseInt(System.getProperty(LOOKUP_PORT_PROPERTY, "4160"));
    }

    /**
     * @return the host services are exported on; null for the local host's address.
     */
    public String getExportHost()
    {
        return System.getProperty("java.rmi.server.hostname");
    }
}
