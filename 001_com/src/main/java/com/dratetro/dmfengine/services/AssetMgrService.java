package com.dratetro.dmfengine.services;

import com.dratetro.workgroup.abplugins.interfaces.AvGetWorkspaceListCmd;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.JXDKApplication;
import net.nxn.JXDK.OperationVetoException;
import net.nxn.JXDK.Project;
import net.nxn.JXDK.ProjectNode;
import net.nxn.JXDK.PropertyKey;
import net.nxn.JXDK.ResponseHandler;
import net.nxn.JXDK.UserAuthentification;
import net.nxn.platform.PlatformManager;

/**
 * Access to the Interplay engine through JXDK for host reachability, workspace permissions and
 * Sphere settings. Host info and workspace caches are static and shared by every instance.
 */
public class AssetMgrService {

    protected static final Logger s_logger = Logger.getLogger(AssetMgrService.class.getPackage().getName());
    /**
     * License class set on every ProjectNode before login.
     */
    private static final String nonKeyLicense = "90";
    private static final PropertyKey idsListenerHostKey = PropertyKey.get("IDSHostname", 0);
    private static final PropertyKey SphereWSHostKey = PropertyKey.get("com.dratetro.workgroup.settings.Sphere.WSHostInfo", 0);
    private static final PropertyKey SphereProxyVCID = PropertyKey.get("com.dratetro.workgroup.settings.Sphere.ProxyBitRate", 0);
    private String hostname,  uname,  pwd;
    private static String WSHostname = null;
    /**
     * Default port, kept when the WS host property has no ":port" part. It is static and the
     * constructor resets it to this default, so each new instance reads its own port.
     */
    private static String WSPort = "58889";
    private static AssetMgrService thisHostChecker = null;
    private static HashMap<String, String> sphereProxyVCIDLookup = null;        //!< use ensureServerInfoPopulated to access this variable

    public final static int RWD = 2;
    public final static int READOnly = 1;
    public final static int NOPERMISSION = -1;
    
    /**
     * Workspace lists cached per username. The cache is cleared whenever a new instance replaces
     * the shared one.
     */
    private static HashMap<String, List<AvGetWorkspaceListCmd.Result>> UserWorkspaceList = new HashMap<>();

    static {
        // Runs once at class load, before any Project or ProjectNode is built. The JXDK
        // application is started with an empty run body.
        JXDKApplication app = new JXDKApplication() {

            @Override
            protected void run() throws Exception {
            }
        };

        // Set before app.start so the platform starts with native use disabled.
        PlatformManager.setAllowNative(false);

        app.start(new String[0]);
    }

    /**
     * Create an AssetMgrService instance with the specified info
     *
     * @param hostname the hostname string
     * @param uname The Interplay username
     * @param pwd The Interplay password
     * @return AssetMgrService instance
     */
    public static AssetMgrService getInstance(String hostname, String uname, String pwd) {
        // Only hostname is checked here. Once an instance exists, a null uname or pwd throws
        // NullPointerException from equalsIgnoreCase.
        if (hostname == null) {
            throw new IllegalArgumentException("Invalid null hostname");
        }

        // The shared instance is replaced when hostname or uname differs ignoring case, or pwd
        // differs at all. The constructor then clears the static caches so the next call fetches again.
        if (thisHostChecker == null || !hostname.equalsIgnoreCase(thisHostChecker.hostname) || !uname.equalsIgnoreCase(thisHostChecker.uname) || !pwd.equals(thisHostChecker.pwd)) {
            thisHostChecker = new AssetMgrService(hostname, uname, pwd);
        }

        return thisHostChecker;
    }

    /**
     * Determines if the EngineHostName and IDS Manager(callback service) host are reachable from this computer 
     * (uses IP address) with a default timeout
     * 
     * @throws UnknownHostException On failure throws this.
     */
    public void verifyUploadHosts() throws UnknownHostException 
    {
        // The engine host is checked first, so the login done by ensureServerInfoPopulated only
        // happens once the engine answers.
        HostCheckingService.PingHost   IPEngineHost= HostCheckingService.PingHost.getInstance(hostname, 10000, (long) 20000);
        if (!IPEngineHost.isReachable())
        {
              throw new UnknownHostException("The Interplay Engine host "+hostname+"  is unreachable.");
        }

        ensureServerInfoPopulated();
        HostCheckingService.PingHost   deliveryReceiverHost= HostCheckingService.PingHost.getInstance(getServiceHostname(), 10000, (long) 20000);
        if (!deliveryReceiverHost.isReachable())
        {
              throw new UnknownHostException("The Delivery Receiver host "+getServiceHostname()+" is unreachable"+ getServiceHostname());
        }
    }

    /**
     * Construct hostChecker
     *
     * @param hostname the host string
     * @param uname The Interplay username
     * @param pwd The Interplay password
     */
    private AssetMgrService(String hostname, String uname, String pwd) {
        this.hostname = hostname;
        this.uname = uname;
        this.pwd = pwd;
        WSHostname = null;  /// force fetch
        WSPort = "58889";
        UserWorkspaceList.clear();
    }

    /**
     * Get the specified user's workspace permission
     *
     * @param username the Interplay username
     * @param pwd the Interplay password
     * @param worksapceName the workspace name
     * @return READOnly, RWD or NOPERMISSION
     */
    public int getWorkspacePermission(String username, String pwd, String worksapceName) {
        // The cache key is the username only. A later call with a different pwd for the same user
        // reuses the cached list without logging in.
        List<AvGetWorkspaceListCmd.Result> wsList = UserWorkspaceList.get(username);
        s_logger.info(" getWorkspacePermission user=" + username + "worksapceName=" + worksapceName + " wslist=" + wsList);
        if (wsList == null) {
            Project project = new Project(null, hostname, "AvidWG");
            // pwd is passed as already encrypted, with "nxncrypt" as the scheme name.
            ProjectNode projectNode = new ProjectNode(project, UserAuthentification.fromEncryptedPassword(username, pwd, "nxncrypt"), null);
            projectNode.setLicenseClass(nonKeyLicense);
            try {
                projectNode.login();

                AvGetWorkspaceListCmd workspaceCmd = AvGetWorkspaceListCmd.create();
                workspaceCmd.setServerName("");
                wsList = workspaceCmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode);

                UserWorkspaceList.put(username, wsList);

            } catch (OperationVetoException ovx) {
                s_logger.log(Level.SEVERE, ovx.getMessage(), ovx);
                throw new RuntimeException("Failed to connect to Interplay Engine for Delivery Receiver host:" + ovx.getMessage());
            } catch (CommandFailedException ex) {
                s_logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new RuntimeException("Failed to connect to Interplay Engine for Delivery Receiver host:" + ex.getMessage());
            } finally {
                // Logout runs in finally, so the session is closed on success and on failure
                // alike.
                if (projectNode != null) {
                    projectNode.logout();
                }
            }
        }

        // Names match ignoring case and the first match wins. With no match the result is
        // NOPERMISSION.
        for (AvGetWorkspaceListCmd.Result result : wsList) {
            if (worksapceName.equalsIgnoreCase(result.getWorkspaceName())) {
                return result.getPermission();
            }
        }
        return NOPERMISSION;
    }

    //! Make a HashMap of the Sphere proxy lookup key-value pairs from the property value
    //! \param inVCIDstring The string value of the property value that contains the encoded key-value pairs separated by semicolons and
    //!                     the lookup from inVCID to outVCID.
    //! \return The lookup hash table is returned in the form of a HashMap
    public static HashMap<String, String> makeProxyVCIDLookup(String inVCIDstring) {
        if (inVCIDstring == null) {
            throw new IllegalArgumentException("Input VCID string is null");
        }

        HashMap<String, String> result = new HashMap<>();
        String[] VCIDPairs = inVCIDstring.split(";");
        for (String VCIDPair : VCIDPairs) {
            String[] VCID2VCID = VCIDPair.split("=");

            if (VCID2VCID.length == 2) {
                result.put(VCID2VCID[0], VCID2VCID[1]);
            }
        }

        return result;
    }

    //! Ensure that the server information is fetched from the Interplay Engine.
    // throws RuntimeException on error if the host and or user/pwd is incorrect.
    private void ensureServerInfoPopulated() {
        // Both caches must be set to skip the fetch. If either is null, a full login and re-fetch
        // happens.
        if (sphereProxyVCIDLookup != null && WSHostname != null) {
            return;      // server information is already fetched and populated.
        }

        Project project = new Project(null, hostname, "AvidWG");
        ProjectNode projectNode = new ProjectNode(project, UserAuthentification.fromEncryptedPassword(uname, pwd, "nxncrypt"), null);
        projectNode.setLicenseClass(nonKeyLicense);
        try {
            projectNode.login();

            // A missing property yields "", so the map is empty and every lookup returns "".
            sphereProxyVCIDLookup = makeProxyVCIDLookup(projectNode.properties().getString(SphereProxyVCID, ""));

            String wsHostInfo = projectNode.properties().getString(SphereWSHostKey, "");
            if (wsHostInfo.length() > 0) {
                // Example: "ws1:8080" gives host ws1 and port 8080. Fields after a second colon
                // are ignored.
                String[] wsInfoArray = wsHostInfo.split(":");
                WSHostname = wsInfoArray[0];
                if (wsInfoArray.length >= 2) {
                    WSPort = wsInfoArray[1];
                }
            } else {
                // Falls back to the IDS host when the Sphere WS info is empty.
                WSHostname = projectNode.properties().getString(idsListenerHostKey);
            }

            AvGetWorkspaceListCmd workspaceCmd = AvGetWorkspaceListCmd.create();
            workspaceCmd.setServerName("");
            List<AvGetWorkspaceListCmd.Result> wsList = workspaceCmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode);
            // Also primes the workspace cache for this instance's user.
            UserWorkspaceList.put(uname, wsList);

        } catch (CommandFailedException ex) {
            s_logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RuntimeException("Failed to connect to Interplay Engine error:" + ex);
        } catch (OperationVetoException ove) {
            s_logger.log(Level.SEVERE, ove.getMessage(), ove);
            throw new RuntimeException("Failed to connect to Interplay Engine error:" + ove);
        } finally {
            if (projectNode != null) {
                projectNode.logout();
            }
        }
    }

    //! If there exists an entry in the lookup table that maps the inVCID to an outVCID then this returns the outVCID,
    //! otherwise it returns an empty string.
    //! \param inVCID the input VCID whose associated mapped outVCID is being queried.
    //! \return The associated mapped outVCID is returned if it exists in the lookup table, otherwise an empty string is returned.
    public String lookUpSphereProxyVCID(String inVCID) {
        ensureServerInfoPopulated();
        String outVCID = sphereProxyVCIDLookup.get(inVCID);
        return (outVCID == null) ? "" : outVCID;
    }

    //! Returns the Service Hostname
    //! \return Returns the Service Hostname
    public String getServiceHostname() {
        ensureServerInfoPopulated();
        return WSHostname;
    }

    //! Returns the Service port number
    //! \return Returns the Service port number
    public String getServicePort() throws Exception {
        // Fetches the server information first if it is not yet populated.
        ensureServerInfoPopulated();
        return WSPort;
    }
}
