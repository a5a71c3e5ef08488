/*
 * Stand-in for the asset server's Java SDK (not available): helpers over nodes.
 */
package net.nxn.JXDK;

public final class JXDKUtilities
{
    private JXDKUtilities()
    {
    }

    public static boolean isCurrentUserAdmin( UserNode user )
    {
        return user != null && user.isAdmin();
    }
}
