package com.dratetro.workgroup.tm.datamodel;

import java.util.HashMap;
import java.util.Iterator;

/**
 * CacheInfo stores the cached information about a particular AvidStorage cluster.
 *
 */
public class CacheInfo {
    // constants
    public static final int CACHETYPE_CACHE = 0;
    public static final int CACHETYPE_CLUSTER = 1;
    
    // data members
    public String mHost = "";
    public int mType = CACHETYPE_CACHE;
    public HashMap mTMMap = new HashMap();

    /**
     * Constructor 
     * @param hostname
     * @param type
     */
    public CacheInfo( String hostname, int type ) {
        mHost = hostname;
        mType = type; 
    }

    /** 
     * Copy Constructor
     * @param cinfo
     */
    public CacheInfo( CacheInfo cinfo ) {
        // A null source leaves the defaults in place: an empty host, CACHETYPE_CACHE and an empty
        // map.
        if ( cinfo == null ) return;

        this.mHost = cinfo.mHost;
        this.mType = cinfo.mType;
        
        for ( Iterator it = cinfo.tmServerIterator(); it.hasNext();) {
            String tmname = (String) it.next();
            TMInfo tinfo = ( TMInfo ) cinfo.mTMMap.get( tmname );
            // The copy is keyed by each TMInfo's own mHost, not by the source key. Every entry is
            // a new TMInfo, so the two maps never share entry objects.
            this.mTMMap.put( tinfo.mHost, new TMInfo( tinfo ));
        }
    }
    
    /**
     * @return a copy made with the copy constructor
     */
    public Object clone() {
        return new CacheInfo( this );
    }
    
    /** 
     * 
     * @return an Iterator over the TMServer names keys.
     */
    public Iterator tmServerIterator() {
        return mTMMap.keySet().iterator();
    }

    /**
     * @return String representation of cache
     */
    public String toString() {
        return this.mHost;
    }
    
    /**
     * Tests equality of keys (mHost case-insensitive)
     * @param o an optional Object
     * @return boolean true if o is a CacheInfo object hosted on
     * the same machine. Case does not matter.
     */
    public boolean equals( Object o ) {
        // Only the host decides equality, ignoring case. The type and the TM map are ignored.
        if ( o instanceof CacheInfo ) {
            CacheInfo other = (CacheInfo) o;
            if ( this.mHost.equalsIgnoreCase( other.mHost )) {
                return true;
            }
        }
        return false;
    }
    
}
