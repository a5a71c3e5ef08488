package com.dratetro.workgroup.remoting.entry;

import net.jini.entry.AbstractEntry;

/**
 * A Jini entry naming a product and its version.
 */
public class ProductInfo extends AbstractEntry {

    private static final long serialVersionUID = 1L;

    public String m_name;

    public String m_version;

    /**
     * Jini entries need a public no-arg constructor; null fields match anything in a template.
     */
    public ProductInfo() {
    }

    public ProductInfo(String name, String version) {
        m_name = name;
        m_version = version;
    }
}
