/*
 * Checks a user name and password against an Interplay Engine and, on success, copies the outcome
 * into a UserInfo. AuthenticateWithWGServer opens a connection, logs in, reads whether the current
 * user is an administrator, fills userinfo_out, then logs out. Each point of failure maps to its
 * own DMSResult.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.workgroup.abplugins.util.AvConnection;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.nxn.JXDK.JXDKUtilities;
import net.nxn.JXDK.UserNode;

public class BrokerHelper
{
	private static final Logger logger = Logger.getLogger(
			BrokerHelper.class.getPackage().getName()

	);
	
	private BrokerHelper()
	{
	}

    /**
     * hostname must be non-null, because its length is read before any try block. An empty
     * hostname or a failed connect gives errConnectionTimedOut, and a failed login gives
     * errBadUserOrPassword. Any other Throwable gives errDependentProviders; a full success gives
     * errNone.
     */
    public static DMSResult AuthenticateWithWGServer(String hostname, String username,
                                                     String password, UserInfo userinfo_out)
    {
        logger.info("Attempt to authenticate " + username + " with Interplay Engine " + hostname);

        // Stays -1 unless the whole login sequence completes, so an empty hostname falls through
        // to errConnectionTimedOut at the end.
        int ret = -1;
        if(hostname.length() > 0)
        {
            try
            {
				AvConnection con = new AvConnection();
				try
				{
					con.init(hostname, null);
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "cannot connect to Interplay Engine : " + hostname + " please check configuration " + e.getMessage(), e);
					return DMSResult.errConnectionTimedOut;
				}
				try
				{
					con.login(username, password, "nxncrypt");
				}
				catch (Exception e)
				{
					logger.log(Level.SEVERE, "cannot authenticate user  : " + username + " please check configuration " + e.getMessage(), e);
					return DMSResult.errBadUserOrPassword;
				}
				UserNode userNode = con.getProjectNode().getCurrentUser();
				boolean admin = JXDKUtilities.isCurrentUserAdmin(userNode);
				String email = userNode.getEmail();
				String p=null;
				if (email.length() < 1 || email.compareTo("0") == 0)
				{
					p ="";
				}
                // userinfo_out is written only after login has succeeded; every earlier return
                // leaves it as the caller passed it.
                userinfo_out.setIsAdmin(admin);
                Password passwd = new Password();
                // The stored password is the caller's string unchanged, only flagged as encrypted.
                passwd.setEncrypted(true);
                passwd.iPassword = password;
                userinfo_out.setPassword(passwd);
                userinfo_out.setPasswordEncrypted(true);
                userinfo_out.setUserName(username);

                logger.info("user authenticated ok with WG server - updating DMS userinfo");
				con.logout();
				ret = 0;
          }
          catch (Throwable e)
          {
              // Catching Throwable also covers Errors, for example a class that cannot be loaded
              // at run time, not just exceptions; all of these map to errDependentProviders.
              logger.log(Level.SEVERE,"Interplay Access not found - cannot authenticate with Interplay Engine " + e.getMessage(), e);
              return DMSResult.errDependentProviders;
          }
       }
       else
           logger.info("No Interplay Engine configured ");

       if(ret == -1)
           return DMSResult.errConnectionTimedOut;
       return DMSResult.errNone;
    }
}
