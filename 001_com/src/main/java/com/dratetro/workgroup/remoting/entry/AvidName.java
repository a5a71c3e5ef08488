package com.dratetro.workgroup.remoting.entry;

import net.jini.lookup.entry.Name;

/**
 * The name a product's service registers under.
 */
public class AvidName extends Name {

    private static final long serialVersionUID = 1L;

    public AvidName() {
    }

    public AvidName(String name) {
        super(name);
    }
}
