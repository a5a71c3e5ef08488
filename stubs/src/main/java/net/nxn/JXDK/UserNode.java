/*
 * Stand-in for the asset server's Java SDK (not available): a user of the engine.
 */
package net.nxn.JXDK;

public class UserNode extends Node
{
    final String m_password;
    private final String m_email;
    private final boolean m_admin;

    UserNode( AssetEngine engine, String name, String password, String email, boolean admin )
    {
        super( engine, name, null );
        m_password = password;
        m_email = email == null ? "" : email;
        m_admin = admin;
    }

    public String getEmail()
    {
        return m_email;
    }

    boolean isAdmin()
    {
        return m_admin;
    }
}
