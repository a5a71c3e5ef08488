/*
 * Wraps workgroup names as Jini lookup entries: one method turns group names into entries, and the
 * other pulls the names back out of a mixed entry array.
 */
package com.dratetro.workgroup.remoting.entry;

import java.util.Vector;

import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * A Jini entry, derived from {@link net.jini.lookup.entry.Name}, that names the
 * service group (workgroup) a service belongs to.
 */
public class WorkgroupName extends Name {

    private static final long serialVersionUID = 0;

    /**
     * Jini entries need a public no-argument constructor, since they are rebuilt from their public
     * fields.
     */
    public WorkgroupName() {
    }

    public WorkgroupName(String groupName) {
        super(groupName);
    }

    public static WorkgroupName[] getWorkgroupNamesForGroups(String[] groups) {
        final WorkgroupName[] names = new WorkgroupName[groups.length];
        for (int i = 0; i < groups.length; i++) {
            names[i] = new WorkgroupName(groups[i]);
        }
        
        return names;
    }

    public static String[] getServiceGroups(Entry[] entries) {
        final Vector names = new Vector();
        for (int i = 0; i < entries.length; i++) {
            final Entry entry = entries[i];
            // Only WorkgroupName instances count, so plain Name entries and other types are
            // skipped; the result keeps the entries' order and may be empty.
            if (entry instanceof WorkgroupName) {
                names.add(((WorkgroupName)entry).name);
            }
        }
        
        return (String[])names.toArray(new String[names.size()]);
    }

}
