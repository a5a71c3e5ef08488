package com.dratetro.inews.gnews;

import com.dratetro.inews.Permissionable;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Permissionable interface, from which all GNEWS objects which can
 * have permissions inherit.  Basically, this object takes in the permissions bitmask
 * and converts it to the standard List format.
 */
public abstract class GNEWSPermissionable implements Permissionable
{
    /**
     * These are bit values in the mask returned by getPermissions. Each one maps to one
     * AccessPermissions entry.
     */
    private static final int DPERM_CREATE = 0x01;
    private static final int DPERM_EDIT   = 0x02;
    private static final int DPERM_MOVE   = 0x04;
    private static final int DPERM_BREAK  = 0x08;
    private static final int DPERM_DELETE = 0x10;
    private static final int DPERM_FLOAT  = 0x20;
    private static final int DPERM_ORDER  = 0x40;

    /**
     * {@inheritDoc}
     */
    public List<AccessPermissions> getAccessPermissions()
    {
        // Each set bit adds one entry, in bit order from 0x01 to 0x40. For example, 0x13 gives
        // CREATE, EDIT, DELETE. A mask of zero gives an empty list, and bits above 0x40 are
        // ignored.
        List<AccessPermissions> retval = new ArrayList<AccessPermissions>();
        // getPermissions is package-private and abstract, so only classes in this package can
        // implement it.
        int permissions = this.getPermissions();
        if ( (permissions & DPERM_CREATE) != 0 )
        {
            retval.add( AccessPermissions.CREATE );
        }
        if ( (permissions & DPERM_EDIT) != 0 )
        {
            retval.add( AccessPermissions.EDIT );
        }
        if ( (permissions & DPERM_MOVE) != 0 )
        {
            retval.add( AccessPermissions.MOVE );
        }
        if ( (permissions & DPERM_BREAK) != 0 )
        {
            retval.add( AccessPermissions.BREAK );
        }
        if ( (permissions & DPERM_DELETE) != 0 )
        {
            retval.add( AccessPermissions.DELETE );
        }
        if ( (permissions & DPERM_FLOAT) != 0 )
        {
            retval.add( AccessPermissions.FLOAT );
        }
        if ( (permissions & DPERM_ORDER) != 0 )
        {
            retval.add( AccessPermissions.ORDER );
        }
        return retval;
    }

    /**
     * Getter method that must be overridden in subclasses in which the real work occurs.
     * The object in question has to be able to retrieve the current permissions bitmask.
     * 
     * @return current permissions bitmask for object in question.
     */
    abstract int getPermissions();
}
