package com.dratetro.ummd;

import com.dratetro.workgroup.remoting.entry.AvidName;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceItemFilter;

/**
 * UMMD Service Item filter
 */
public class UMMDServiceItemFilter implements ServiceItemFilter {
    
    private String serviceName;
    
    UMMDServiceItemFilter (final String service) {
        this.serviceName = service;
    }
    
    
    
    /**
     * Checks if a given ServiceItem has the correct attributes so that it's
     * a UMMD service of a specified service name.
     * 
     * @param item The object to be checked
     * @return true if the ServiceItem is a UMMD service of the service name
     */

    @Override
    public boolean check(final ServiceItem item){

        // Duplicate entries collapse in the HashSet. Iteration order does not matter, since each
        // test stands alone.
        final List<Entry> attributesList = Arrays.asList(item.attributeSets);
        final HashSet<Entry> attributesSet = new HashSet<Entry>(attributesList);
        final Iterator<Entry> it = attributesSet.iterator();
        boolean avidNameMatch = false;
        boolean avidProductNameMatch = false;
        // the interface name is not checked
        boolean interfaceNameMatch = true;
        
        Entry entry;
        // Stops as soon as both names have matched.
        while ((it.hasNext()) && !(avidNameMatch && avidProductNameMatch && interfaceNameMatch)){
            entry = it.next();

            if ((!avidProductNameMatch) && (entry instanceof AvidProductInfo)){
                final AvidProductInfo info = (AvidProductInfo)entry;
                // The product name must equal the service name exactly, while the AvidName only
                // needs to start with it; for example, service "X" matches name "X2".
                avidProductNameMatch = info.m_name.equals(this.serviceName);                    
            }

            if ((!avidNameMatch) && (entry instanceof AvidName)){
                final AvidName name = (AvidName)entry;
                avidNameMatch = name.name.startsWith(this.serviceName);
            }
        }

        // An item lacking either entry type is rejected.
        return avidNameMatch && avidProductNameMatch && interfaceNameMatch;
    }
}
