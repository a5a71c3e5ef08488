package com.dratetro.dms.broker;
import com.dratetro.dms.broker.storage.BrokerStoreException;
import com.dratetro.dms.broker.storage.BrokerStoreRecord;
import com.dratetro.dms.broker.storage.IBrokerStore;
import com.dratetro.dms.broker.storage.dbProfile;
import com.dratetro.dms.broker.storage.dbProviderInfo;
import com.dratetro.dms.broker.storage.dbServiceInfo;
import com.dratetro.dms.upgrade.ServiceVersionUtil;
import com.dratetro.dms.utils.BadDMSXMLException;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.XMLParser;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Broker class. Implements IProviders, IServices,
 * IProfiles, ICapabilities, IConnections, IJobs, ILogging
 */
public class Broker implements IProviders, IServices, IProfiles, ICapabilities, IConnections, IJobs, ILogging {
    private static final int DEFAULT_LEVEL = 1;
    private static final String SEND_TO_PROTOOLS_SERVICE = "com.dratetro.dms.sendtoprotools";
    private static final String NEARLINE_ARCHIVE_SERVICE = "com.dratetro.dms.NearlineArchive";
    private static final String PUB_SERVICE = "com.dratetro.dms.PubService";
    private IBrokerStore store; // database store
    /**
     * Compared with ConnectionInfo.getType() to select provider connections.
     */
    private static final int TYPE_PROVIDER = 0;
    // milliseconds till timing out
    private static final long SESSION_TIMEOUT_MS = 1000 * 60 * 30; // 30 minutes.
    private static final short CURRENT_VERSION = 1;
    private Hashtable<String, String> properties = null;
    private static short counter = 0;
    /**
     * Concurrent map, so ListConnectedServices can iterate over it while connections are added or
     * removed. The iteration may or may not see changes made during it.
     */
    private ConcurrentHashMap<String, ConnectionInfo> connections = new ConcurrentHashMap<>();
    private static final Logger logger = Logger.getLogger(Broker.class.getPackage().getName());
    long lastActivityTime = 0;

    private DMSResult storeProfile(ConnectionID cID, String serviceName, String profileName, Profile newProfile) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            getConnectionProvider(cID);
            Profile oldProfile = new Profile();
            int index = lookUpProfile(serviceName, profileName, oldProfile);
            if (index == -1) {
                if (newProfile == null) {
                    newProfile = new Profile();
                }
                newProfile.setServiceName(serviceName);
                newProfile.setName(profileName);
                // Without parameters of its own, the profile takes the input parameters of the service
                if (newProfile.iParams.iList.size() == 0) {
                    ServiceParameterList spl = new ServiceParameterList();
                    GetServiceInputParameterList(cID, serviceName, spl);
                    // Should not find any Credentials in the profile !
                    for (int i = 0; i < spl.size(); i++) {
                        Parameter p = (Parameter) spl.elementAt(i);
                        if ((0 == p.getName().compareToIgnoreCase("mobid")) || (0 == p.getName().compareToIgnoreCase("mmCredentials")) || (0 == p.getName().compareToIgnoreCase("mob"))) {
                            // Removing an element shifts the rest left, so the index is stepped
                            // back to examine the element that moved into slot i. Names are
                            // matched ignoring case.
                            spl.remove(i);
                            i--;
                        }
                    }
                    // add a priority field
                    Parameter p = new Parameter();
                    p.setName("Priority");
                    p.setValue("50");
                    spl.addElement(p);
                    // Every parameter, including Priority, is tagged with sub-job "0".
                    for (int i = 0; i < spl.size(); i++) {
                        p = (Parameter) spl.elementAt(i);
                        p.setProfileSubJobID("0");
                    }
                    newProfile.setParameters(spl);
                }

                try {
                    store.AddRecord(12, newProfile);
                } catch (BrokerStoreException e) {
                    e.printStackTrace();
                    Log("AddProfileHelper", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            } else {
                // This result stands even when the update below succeeds. Only a store failure
                // replaces it.
                ret = DMSResult.errProfileExists;
                dbProfile dbP = new dbProfile();
                dbP.AddProvider(newProfile);
                try {
                    store.UpdateRecord(12, index, dbP);
                } catch (BrokerStoreException e) {
                    Log("AddProfileHelper", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Effects:
     * Overwrites the profile with name profileName and service serviceName if it exists. Adds the profile
     * if it does not exist.
     */
    public DMSResult UpdateProfile(ConnectionID cID, String serviceName, String profileName, Profile newProfile) {
        DMSResult ret = DMSResult.errNone;
        // The removal result is ignored, so a profile that did not exist is simply added. Removing
        // first means storeProfile's lookup finds no match and takes the add path.
        removeProfile(cID, serviceName, profileName);
        ret = storeProfile(cID, serviceName, profileName, newProfile);
        // Queued whatever storeProfile returned, including a privilege or store failure.
        queueInfoUpdate(newProfile);
        return ret;
    }

    /** Broker Implementation
     * Deletes the profile with name profileName and service serviceName
     */
    public DMSResult DeleteProfile(ConnectionID cID, String serviceName, String profileName) {
        DMSResult ret = removeProfile(cID, serviceName, profileName);
        if (ret.equals(DMSResult.errNone)) {
            Profile profile = new Profile();
            profile.setName(profileName);
            profile.setServiceName(serviceName);
            profile.SetDeletedFlag(true);
            // Only a successful delete is announced. The notice is a stub carrying just the names
            // and the deleted flag.
            queueInfoUpdate(profile);
        }
        return ret;
    }

    private DMSResult removeProfile(ConnectionID cID, String serviceName, String profileName) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            // Only the index is needed, so no profile is filled in.
            int index = lookUpProfile(serviceName, profileName, (Profile) null);
            if (index == -1) {
                ret = DMSResult.errUnknownProfile;
            } else {
                try {
                    store.DeleteRecord(12, index);
                } catch (BrokerStoreException e) {
                    Log("DeleteProfileHelper", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Adds the names of all the providers registered with Service serviceName to the
     * vector providerList
     */
    public DMSResult ListProviders(ConnectionID cID, String serviceName, Vector<String> providerList) {

        Log("List Providers");
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            BrokerStoreRecord[] records = null;
            dbProviderInfo theFilter = null;
            // A null service name means no filter, so providers of all services are listed.
            if (serviceName != null) {
                theFilter = new dbProviderInfo();
                theFilter.setServiceName(serviceName);
            }
            try {
                records = store.GetRecords(3, theFilter, null);
                if (records != null && records.length > 0) {
                    for (int i = 0; i < records.length; i++) {
                        ProviderInfo provider = (ProviderInfo) records[i].GetXMLDoc();
                        if (provider != null) {
                            providerList.addElement(provider.getProviderName());
                        }
                    }
                } else {
                    ret = DMSResult.errNoKnownProviders;
                }
            } catch (BrokerStoreException e) {
                Log("ListProviders", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }
        return ret;
    }

    private DMSResult collectConnectedProviders(String serviceName, Vector<String> providerList) {
        // Stays errNoConnectedProviders unless at least one stored provider is connected. An empty
        // store gives errNoKnownProviders instead.
        DMSResult ret = DMSResult.errNoConnectedProviders;
        try {
            dbProviderInfo theFilter = null;
            if (serviceName != null) {
                theFilter = new dbProviderInfo();
                theFilter.setServiceName(serviceName);
            }
            BrokerStoreRecord[] records = store.GetRecords(3, theFilter, null);
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ProviderInfo pInfo = (ProviderInfo) records[i].GetXMLDoc();
                    if (pInfo != null) {
                        String providerName = pInfo.getProviderName();
                        if (isProviderConnected(serviceName, providerName)) {
                            providerList.addElement(providerName);
                            ret = DMSResult.errNone; // at least one
                        }
                    }
                }
            } else {
                ret = DMSResult.errNoKnownProviders;
            }
        } catch (BrokerStoreException e) {
            Log("listConnectedProviderGuts", e);
            ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }
        return ret;
    }

    private DMSResult collectUnconnectedProviders(String serviceName, Vector<String> providerList) {
        DMSResult ret = DMSResult.errNoConnectedProviders;
        dbProviderInfo theFilter = null;
        if (serviceName != null) {
            theFilter = new dbProviderInfo();
            theFilter.setServiceName(serviceName);
        }
        try {
            BrokerStoreRecord[] records = store.GetRecords(3, theFilter, null);
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    ProviderInfo pInfo = (ProviderInfo) records[i].GetXMLDoc();
                    if (pInfo != null) {
                        String providerName = pInfo.getProviderName();
                        if (isProviderConnected(serviceName, providerName) == false) {
                            providerList.addElement(providerName);
                            ret = DMSResult.errNone;
                        }
                    }
                }
            } else {
                ret = DMSResult.errNoKnownProviders;
            }
        } catch (BrokerStoreException e) {
            Log("listUnConnectedProviderGuts", e);
            ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }
        return ret;
    }

    /** Broker Implementation
     * Adds all the providers connected to the broker with Service serviceName to the
     * vector providerList
     */
    public DMSResult ListConnectedProviders(ConnectionID cID, String serviceName, Vector<String> providerList) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            // The collector's result is discarded. The caller gets only the privilege result, even
            // when no provider is connected.
            collectConnectedProviders(serviceName, providerList);
        }
        return ret;
    }

    /** Broker Implementation
     * returns the ProviderInfo object for provider providerName with service serviceName
     */
    public DMSResult GetProviderInfo(ConnectionID cID, String serviceName, String providerName, ProviderInfo providerInfo) {
        DMSResult ret = checkPrivileges(cID, 1);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpProvider(serviceName, providerName, providerInfo);
            if (index == -1) {
                // An unknown provider is always reported as not connected.
                providerInfo.setConnected(false);
                ret = DMSResult.errUnknownProvider;
            } else {
                providerInfo.setConnected(isProviderConnected(serviceName, providerName));
            }
        }
        return ret;
    }

    public DMSResult SetCapabilities(ConnectionID cID, String providerName, String serviceName, CapabilitiesParameterList list) {
        Log("SetCapabilities");
        DMSResult ret = checkPrivileges(cID, 4, providerName, serviceName);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpCapabilities(serviceName, providerName, (CapabilitiesParameterList) null);
            Log("LookUpCapabilities index=" + index);
            // overwrite an existing entry
            try {
                if (index != -1) {
                    // The old entry is deleted before the new one is added. If AddRecord then
                    // throws, the provider has no capabilities record.
                    store.DeleteRecord(7, index);
                }
                store.AddRecord(7, list);
                ret = DMSResult.errNone;
            } catch (BrokerStoreException e) {
                Log("SetCapabilities", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Gets the list of capabilities for a particular provider
     */
    public DMSResult GetCapabilities(ConnectionID cID, String providerName, String serviceName, CapabilitiesParameterList capabilities) {
        DMSResult ret = checkPrivileges(cID, 1, providerName, serviceName);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpCapabilities(serviceName, providerName, capabilities);
            if (index == -1) {
                // When nothing is found, the error is narrowed in this order: unknown service
                // first, then unknown provider, and only then no capabilities.
                if (!hasService(serviceName)) {
                    ret = DMSResult.errUnknownService;
                } else if (!providerFound(providerName, serviceName)) {
                    ret = DMSResult.errUnknownProvider;
                } else {
                    ret = DMSResult.errNoCapabilities;
                }

            }

        }
        return ret;
    }

    private DMSResult validateProfile(Profile profile) {
        return DMSResult.errNone;
    }

    private DMSResult checkProfile(Profile profile) {
        return DMSResult.errNone;
    }

    private DMSResult checkProfileCapable(Profile profile, ProviderInfo pInfo) {
        DMSResult ret = DMSResult.errProviderNotCapable;
        String profileName = profile.toString();
        String suffix = pInfo.getPrivateInfo();
        // The private info is a "|"-separated list. StringTokenizer skips empty tokens between
        // adjacent separators and throws if the string is null. A profile matches only when a
        // token equals its toString() exactly.
        StringTokenizer st = new StringTokenizer(suffix, "|");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals(profileName)) {
                ret = DMSResult.errNone;
                break;
            }
        }
        return ret;
    }

    private DMSResult checkProviderSuffix(String providerName, ProviderInfo pInfo) {
        DMSResult ret = DMSResult.errProviderNotCapable;
        String suffix = pInfo.getPrivateInfo();
        StringTokenizer st = new StringTokenizer(suffix, "|");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // Tokens are matched by suffix, not equality. For example, private info
            // "m1.ProvA|m2.ProvB" matches providerName "ProvB" on its second token.
            if (token.endsWith(providerName)) {
                ret = DMSResult.errNone;
                break;
            }
        }
        return ret;
    }

    private DMSResult checkProviderCapable(String serviceName, String providerName, String suffix) {
        DMSResult ret = DMSResult.errNone;
        ProviderInfo pInfo = new ProviderInfo();
        // The provider named by suffix is looked up, and its private info must list providerName.
        int index = lookUpProvider(serviceName, suffix, pInfo);
        if (index != -1) {
            ret = checkProviderSuffix(providerName, pInfo);
        } else {
            ret = DMSResult.errUnknownProvider;
        }
        return ret;
    }

    private DMSResult updateProvider(String serviceName, String incomingProviderName, ProviderInfo pInfo) {
        DMSResult ret = DMSResult.errNone;
        // The record found under incomingProviderName is overwritten with pInfo as given.
        int index = lookUpProvider(serviceName, incomingProviderName, (ProviderInfo) null);
        if (index != -1) {
            try {
                store.UpdateRecord(3, index, new dbProviderInfo(pInfo, false));
            } catch (BrokerStoreException e) {
                Log("CommonUpdateProvider", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        } else {
            ret = DMSResult.errUnknownProvider;
        }
        return ret;
    }

    /** Broker Implementation
     * Sets the ProviderInfo object for provider providerName if the provider exists
     */
    public DMSResult SetProviderInfo(ConnectionID cID, String serviceName, String thisProviderName, ProviderInfo pInfo) {
        DMSResult ret = checkPrivileges(cID, 5, thisProviderName, serviceName);
        if (ret.equals(DMSResult.errNone)) {
            ret = updateProvider(serviceName, thisProviderName, pInfo);
        }
        return ret;
    }

    /**
     * Protected, so a subclass can change the result returned for an already registered provider.
     */
    protected DMSResult returnProviderExist() {
        return DMSResult.errProviderExists;
    }

    /** Broker Implementation
     * Registers provider providerName as ProviderInfo object for service serviceName
     */
    public DMSResult AddProvider(ConnectionID cID, String serviceName, String providerName, String machineName, String applicationName, ProviderInfo pInfo) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            ProviderInfo aProvider = new ProviderInfo();
            int index = LookUpProvider2(serviceName, providerName, aProvider);
            if (index == -1) {
                if (pInfo == null) {
                    pInfo = new ProviderInfo();
                }
                pInfo.setServiceName(serviceName);
                pInfo.setProviderName(providerName);
                pInfo.setMachineName(machineName);
                pInfo.setApplicationName(applicationName);
                try {
                    store.AddRecord(3, pInfo);
                } catch (BrokerStoreException e) {
                    Log("AddProvider", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            } else {
                ret = returnProviderExist();
            }
            // The update is queued both when the provider is added and when it already exists.
            queueInfoUpdate(pInfo);
        }
        return ret;
    }

    /** Broker Implementation
     * Removes the capabilities of provider providerName for service serviceName, and the provider
     * itself unless it is connected
     */
    public DMSResult DeleteProvider(ConnectionID cID, String serviceName, String providerName) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            int index = -1;
            // Capabilities are removed first, even if the provider later turns out to be connected
            // or unknown. A failure here is only logged and does not change the result.
            index = lookUpCapabilities(serviceName, providerName, (CapabilitiesParameterList) null);
            if (index != -1) {
                try {
                    store.DeleteRecord(7, index);
                } catch (BrokerStoreException e) {
                    Log("DeleteProvider", e);
                }
            }
            index = lookUpProvider(serviceName, providerName, (ProviderInfo) null);
            if (index != -1) {
                if (isProviderConnected(serviceName, providerName) == false) {
                    try {
                        // The provider record is deleted only after it has been removed from every
                        // profile without error.
                        ret = removeProviderFromProfiles(serviceName, providerName);
                        if (ret.equals(DMSResult.errNone)) {
                            store.DeleteRecord(3, index);
                        }
                    } catch (BrokerStoreException e) {
                        Log("DeleteProvider", e);
                        ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                    }
                } else {
                    ret = DMSResult.errProviderConnected;
                }
            } else {
                ret = DMSResult.errUnknownProvider;
            }
        }
        // This runs outside the privilege check, so an update is queued even when the caller
        // lacked the privilege.
        queueInfoUpdate(new ProviderInfo());
        return ret;
    }

    /** Broker Implementation
     * Adds the names of all the services known to the broker to the vector serviceList
     */
    public DMSResult ListServices(ConnectionID cID, Vector<String> serviceList) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            try {
                BrokerStoreRecord[] records = null;
                records = store.GetRecords(2, null, null);
                if (records != null && records.length > 0) {
                    for (int i = 0; i < records.length; i++) {
                        ServiceInfo serviceInfo = (ServiceInfo) records[i].GetXMLDoc();
                        if (serviceInfo != null) {
                            String serviceName = serviceInfo.getName();
                            // The Batch service is stored but never listed. When it is the only
                            // record, the list is empty and the result is errNone.
                            if (serviceName != null && !serviceName.equals("com.dratetro.dms.Batch")) {
                                serviceList.addElement(serviceName);
                            }
                        }
                    }
                } else {
                    ret = DMSResult.errNoKnownServices;
                }
            } catch (BrokerStoreException e) {
                Log("ListServices", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Adds the ServiceInfo of all the services known to the broker to the vector serviceList
     */
    public DMSResult ListServicesInfo(ConnectionID cID, Vector<ServiceInfo> serviceList) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            try {
                BrokerStoreRecord[] records = null;
                records = store.GetRecords(2, null, null);
                if (records != null && records.length > 0) {
                    for (int i = 0; i < records.length; i++) {
                        ServiceInfo serviceInfo = (ServiceInfo) records[i].GetXMLDoc();
                        if (serviceInfo != null) {
                            String serviceName = serviceInfo.getName();
                            if (serviceName != null && !serviceName.equals("com.dratetro.dms.Batch")) {
                                serviceList.addElement(serviceInfo);
                            }
                        }
                    }
                } else {
                    ret = DMSResult.errNoKnownServices;
                }
            } catch (Exception e) {
                Log("List Services Exception ", e);
                ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
            }
        }
        return ret;
    }

    /** Broker Implementation
     * Adds all the services with a connected provider to the vector serviceList
     */
    public DMSResult ListConnectedServices(ConnectionID cID, Vector<String> serviceList) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            // Services are taken from the live connections, not from the store. The set removes
            // duplicates when a service has several providers, and its order is unspecified.
            HashSet hs = new HashSet();
            for (Object objCon : connections.values()) {
                ConnectionInfo con = (ConnectionInfo) objCon;
                // Only provider connections count towards connected services.
                if (con.getType() == Broker.TYPE_PROVIDER) {
                    hs.add(con.getService());
                }
            }
            serviceList.addAll(hs);
        }
        return ret;
    }

    /** Broker Implementation
     * returns the ServiceInfo object for service serviceName
     */
    public DMSResult GetServiceInfo(ConnectionID cID, String serviceName, ServiceInfo serviceInfo) {
        DMSResult ret = checkPrivileges(cID, 0);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpService(serviceName, serviceInfo);
            if (index == -1) ret = DMSResult.errUnknownService;
        }
        return ret;
    }

    /** Broker Implementation
     * Sets the ServiceInfo object for service serviceName if the service is known
     */
    public DMSResult SetServiceInfo(ConnectionID cID, String serviceName, ServiceInfo serviceInfo) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            int index = lookUpService(serviceName, (ServiceInfo) null);
            if (index != -1) {
                try {
                    store.UpdateRecord(2, index, new dbServiceInfo(serviceInfo, false));
                } catch (BrokerStoreException e) {
                    Log("SetServiceInfo", e);
                    ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
                }
            } else {
                ret = DMSResult.errUnknownService;
            }
        }
        return ret;
    }

    private ServiceDefinition parseServiceDefinition(String sdfString) throws BadDMSXMLException {
        // Construct an XMLParser object from our input xml file
        XMLParser xmlParser = new XMLParser(sdfString);
        // Get the Object from it
        DMSBase dmsBase = xmlParser.getObject();
        ServiceDefinition sdf = null;
        // Any other kind of root object yields null, which the caller reports as errBadSDF.
        if (dmsBase instanceof ServiceDefinition) {
            sdf = (ServiceDefinition) dmsBase;
        }
        return sdf;
    }

    private DMSResult prepareServiceInfo(ServiceInfo serviceInfo) {
        // check for null
        if (null == serviceInfo) {
            logger.severe("The ServiceInfo in the SDF was null!");
            return DMSResult.errBadServiceInfo;
        }

        // The dmes service gets its GUI from this host
        if (0 == serviceInfo.getName().compareToIgnoreCase("com.dratetro.dms.dmes")) {
            String hostName = "localhost";
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                Log("AddServiceFromXMLString", e);
            }
            serviceInfo.setGUIURL("http://" + hostName + ":8080/ProEncodeApplet.html");
        }

        String here = "";
        String GUIURL = null;
        String hostName = null;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            logger.log(Level.SEVERE, "Failed to get mashine Name!", e);
            // Registration stops here if the local host name cannot be resolved, even when the GUI
            // URL is empty.
            return DMSResult.errBadMachineName;
        }
        GUIURL = serviceInfo.getGUIURL();
        if (GUIURL == null) {
            // A missing GUI URL is stored as an empty string, never as null.
            serviceInfo.setGUIURL("");
        } else if (!GUIURL.equals("")) {
            here = hostName;
            here = "http://" + here + ":8080/services/" + serviceInfo.getName();
            GUIURL = GUIURL.replaceAll("BASE", here);
            serviceInfo.setGUIURL(GUIURL);
        }
        return DMSResult.errNone;
    }

    private DMSResult addServiceDefinition(ConnectionID cID, ServiceDefinition sdf) {
        // Get the ServiceInfo and add it to the broker
        ServiceInfo serviceInfo = sdf.getInfo();

        // prepare the service info
        DMSResult ret = prepareServiceInfo(serviceInfo);
        if (!ret.equals(DMSResult.errNone)) {
            String err = ret.toString();
            logger.info(ret.toString() + "," + err);
            return ret;
        }

        // Add the service to the broker register
        ret = AddService(cID, serviceInfo.getName(), serviceInfo);
        if (!ret.equals(DMSResult.errNone)) {
            String err = ret.toString();
            logger.info(ret.toString() + "," + err);
            return ret;
        }

        // Get the Input ParameterList and add it to the broker
        ServiceParameterList inputParameterList = sdf.getInputs();
        // Get the Output and add it to the broker
        ServiceParameterList outputParameterList = sdf.getOutputs();

        // set the parameter lists in the broker
        return SetServiceParameterList(cID, serviceInfo.getName(), inputParameterList, outputParameterList);
    }

    /**
     * Broker Implementation
     * Takes an SDF for a service and uses it to do the AddService call
     */
    public DMSResult AddServiceFromXMLString(ConnectionID cID, String sdfString) {
        DMSResult ret = DMSResult.errNone;

        try {
            // parse the SDF
            ServiceDefinition sdf = parseServiceDefinition(sdfString);
            if (null == sdf) {
                String err = "Couldn't read the SDF!";
                logger.info(err);
                return DMSResult.errBadSDF;
            }

            // do the actual adding
            ret = addServiceDefinition(cID, sdf);
            if (!ret.equals(DMSResult.errNone)) {
                String err = "Failed to add the parameter lists (" + ret.toString() + ")!";
                logger.info(err);
                return ret;
            }
        } catch (BadDMSXMLException eBadDMSXML) {
            String err = "Bad XML exception: " + eBadDMSXML;
            logger.log(Level.SEVERE, err, eBadDMSXML);
            return DMSResult.errBadSDF;
        }

        return DMSResult.errNone;
    }

    /**
     * Broker Implementation
     * Registers the service with serviceInfo; an existing lower version of the service is replaced
     */
    public DMSResult AddService(ConnectionID cID, String service, ServiceInfo serviceInfo) {
        DMSResult ret = checkPrivileges(cID, 6);
        if (ret.equals(DMSResult.errNone)) {
            ServiceInfo oldServiceInfo = new ServiceInfo();
            if (serviceFound(service, oldServiceInfo)) {
                ret = ServiceVersionUtil.toDMSResult(oldServiceInfo, serviceInfo);
                if (ret.equals(DMSResult.errNonConformantVersionService)) {
                    return ret;
                } else if (ret.equals(DMSResult.errSameVersionServiceExists)) {
                    return ret;
                } else if (ret.equals(DMSResult.errLowerVersionServiceExists)) {
                    // Unregister the old service
                    if (!deleteService(cID, service, true).equals(DMSResult.errNone)) {
                        return DMSResult.errServiceUpgradeFailure;
                    }
                    // Continue and register the new service
                    serviceInfo.setName(service);
                    // The old service is already gone at this point. If this add fails, the
                    // service is left unregistered.
                    ret = addServiceRecord(serviceInfo);
                    if (!ret.equals(DMSResult.errNone)) {
                        return DMSResult.errServiceUpgradeFailure;
                    }
                } else if (ret.equals(DMSResult.errHigherVersionServiceExists)) {
                    return DMSResult.errHigherVersionServiceExists;
                }
            } else {
                // The stored name always comes from the service argument and overrides any name
                // already in serviceInfo.
                serviceInfo.setName(service);
                ret = addServiceRecord(serviceInfo);
            }
        }
        // Load this service into the service name hash
        if (ret.equals(DMSResult.errNone)) {
            // The name hash is updated only when the service was actually stored.
            this.loadServiceNames(service, serviceInfo.getUIName());
        }
        // The version rejections above return without queueing an update. This point is reached on
        // success, on a privilege failure and on a store failure for a new service.
        queueInfoUpdate(serviceInfo);
        return ret;
    }

    private DMSResult addServiceRecord(ServiceInfo serviceInfo) {
        DMSResult ret = DMSResult.errNone;
        // A null list of required types is replaced with an empty one before storing.
        if (serviceInfo.getRequiredParameterTypes() == null) {
            serviceInfo.setRequiredParameterTypes(new Vector<>(1));
        }

        try {
            store.AddRecord(2, serviceInfo);
        } catch (BrokerStoreException e) {
            Log("AddService", e);
            ret = new DMSResult(DMSResult.errDatabaseError.toString() + e.toString());
        }
        return ret;
    }

    /**
     * Broker Implementation Deletes the service from the broker
     */
    public DMSResult DeleteService(ConnectionID cID, String service) {
        DMSResult ret = deleteService(cID, service, false);
        // An empty ServiceInfo is queued whatever the delete returned.
        queueInfoUpdate(new ServiceInfo());
        return ret;
    }

}
