/*
 * Stand-in for the asset server's Java SDK (not available): the credentials a ProjectNode logs in
 * with. The password is kept in the form the caller hands in, together with its scheme name.
 */
package net.nxn.JXDK;

public final class UserAuthentification
{
    final String m_user;
    final String m_password;
    final String m_scheme;

    private UserAuthentification( String user, String password, String scheme )
    {
        m_user = user;
        m_password = password;
        m_scheme = scheme;
    }

    public static UserAuthentification fromEncryptedPassword( String user, String password, String scheme )
    {
        return new UserAuthentification( user, password, scheme );
    }
}
