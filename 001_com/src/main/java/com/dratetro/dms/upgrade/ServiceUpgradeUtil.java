/*
 * Re-resolves every stored profile of one service against that service's current input parameters,
 * using a broker proxy and connection, and builds a text report of how many profiles resolved.
 * When a parent window is given, progress is shown in a monitor dialog owned by that window.
 * resolveProfiles lists the profiles, which also sets the profile total, then opens the monitor.
 * It runs the inherited doResolve on each profile, counts each non-negative result, and closes the
 * monitor whether or not an error occurred. The counts stay -1 until resolveProfiles has run, so
 * call getFormattedReport after it.
 */
package com.dratetro.dms.upgrade;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.Frame;
import java.util.Formatter;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class ServiceUpgradeUtil extends ServiceUpgrader {

    private BrokerProxy proxy;
    private ConnectionID id;
    private ServiceInfo serviceInfo;
    /**
     * Both counters start at -1 and are set to 0 only when resolveProfiles runs, so the getters
     * report -1 before that.
     */
    private int totalProfiles = -1;
    private int totalResolvedProfiles = -1;
    /**
     * This report buffer is never cleared, so each call to getFormattedReport adds another report
     * after what earlier calls appended.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * The monitor is null when no parent window was given, and again after closing; every helper
     * checks for null, so progress calls do nothing then.
     */
    private CustomProgressMonitor progressMon;
    private Frame parentWindow;

    private static final String debugPPPropertyKey = "com.dratetro.dms.upgrade.PP.debug";
    /**
     * Set from the system property named by the key above, default "0"; a value that is not an
     * integer makes construction fail with NumberFormatException.
     */
    private int debugPPPause = 0;


    private ServiceUpgradeUtil(ConnectionID id, BrokerProxy proxy, ServiceInfo serviceInfo)
    {
        // Without a parent window, no progress monitor is ever created.
        this(id, proxy, serviceInfo, null);
    }
    private ServiceUpgradeUtil(ConnectionID id, BrokerProxy proxy, ServiceInfo serviceInfo, Frame parentWindow)
    {
        this.id = id;
        this.proxy = proxy;
        this.serviceInfo = serviceInfo;
        this.parentWindow = parentWindow;
        // optional pause in milliseconds after each resolved profile, for debugging
        debugPPPause = Integer.valueOf(System.getProperty(debugPPPropertyKey, "0"));
    }

    static public ServiceUpgradeUtil getInstance(ConnectionID id, BrokerProxy proxy, ServiceInfo serviceInfo)
    {
        return new ServiceUpgradeUtil(id, proxy, serviceInfo);
    }
    static public ServiceUpgradeUtil getInstance(ConnectionID id, BrokerProxy proxy, ServiceInfo serviceInfo, Frame parentWindow)
    {
        return new ServiceUpgradeUtil(id, proxy, serviceInfo, parentWindow);
    }
    private void setupProgressMonitor(int minProfiles, int maxProfiles) {
        if (parentWindow != null) {
            // initialize progress monitor
            String messageNote = LocalizationHelper.getString("Resolving started, please wait...");
            String title = LocalizationHelper.getString("Resolving profiles for upgraded service...");
            String description = ServiceVersionUtil.getFormattedVersionInfo(serviceInfo).toString();
            progressMon = CustomProgressMonitor.getInstance(parentWindow);
            progressMon.setTitle(title);
            progressMon.setDescription(description);
            progressMon.setMin(minProfiles);
            progressMon.setMax(maxProfiles);
            progressMon.setStarted(messageNote);
        }
    }

    private void updateProgressMon(int currentResolved) {
        if (progressMon != null) {
            progressMon.setProgressNote(currentResolved);
        }
    }
    private void updateProgressMonNote(String note) {
        if (progressMon != null) {
            progressMon.setNote(note);
        }
    }
    private void closeProgressMon() {
        if (progressMon != null) {
            progressMon.setDone();
            // Clearing the reference makes later progress updates and a second close do nothing.
            progressMon = null;
        }
    }
    private void pause(){
        // The default of zero skips sleeping; an interrupt only ends the sleep early.
        if (this.debugPPPause == 0) {
            return;
        }
        try {
            Thread.sleep(this.debugPPPause);
        } catch (InterruptedException ex) {}
    }

    @Override
    protected IResolvedParameterResult getResolvedParameterResult() {
        // The result writer is built from the same proxy and connection that are used to list
        // profiles and parameters.
        return ResolvedParameterResultWriterFactory.createResolvedParameterResultWriter(proxy, id);
    }

    @Override
    public void resolveProfiles() {
        // The resolver is given the result writer and a parameter creator, and the parameter
        // creator is given the default-value source.
        IResolvedParameterResult resolutionLogger = getResolvedParameterResult();
        IDefaultParameterValue defaultParameterValue = ValidParameterValuesFactory.createDefaultParameterValue();
        IProfileParameterCreator newParamAdder = ProfileParameterCreatorFactory.createParameterCreator(defaultParameterValue);
        IProfileParametersResolver resolver = ProfileParametersResolverFactory.createResolver(resolutionLogger, newParamAdder);
        int resolutions;
        totalResolvedProfiles = 0;
        totalProfiles = 0;
        // getProfiles must run before the monitor is set up, because it is what sets
        // totalProfiles. The monitor range is 0 to that count plus one, e.g. 0 to 6 for 5
        // profiles.
        List<Profile> profiles = getProfiles();
        setupProgressMonitor(0, totalProfiles + 1);
        // This tracks the profile being processed so that the wrapped exception can name it; it
        // stays empty if no profile was reached.
        String profileName = "";
        try {
            for (Profile p : profiles) {
                profileName = p.getName();
                resolutions = doResolve(p, resolver);
                // doResolve sums the resolver's counts over the profile's sub-jobs. Only a
                // negative total leaves the profile uncounted, so a total of 0, as for a profile
                // with no sub-jobs, still counts as resolved.
                if (resolutions >= 0)
                {
                    totalResolvedProfiles++;
                    updateProgressMon(totalResolvedProfiles);
                }
                this.pause();
            }
        } catch (Exception ex) {
            // show trace info to end-user
            updateProgressMonNote(ExceptionUtils.getFullStackTrace(ex));
            // The first failure stops the loop. The full stack trace is put into the monitor note
            // before the finally block closes the monitor, and the exception is rethrown wrapped
            // with the profile name.
            throw new RuntimeException("Error in resolving profile:" + profileName, ex);
        } finally {
            // close progress monitor
            closeProgressMon();
        }
    }
    @Override
    protected void getServiceParameterList(ServiceParameterList baseParamList) {
        // The service name is trimmed before the lookup, and the proxy fills the list passed in.
        proxy.GetServiceInputParameterList(id, serviceInfo.getName().trim(), baseParamList);
    }
    @Override
    protected void getProfileList(Vector<Profile> pList) {
        proxy.ListProfilesInfo(id, serviceInfo.getName().trim(), pList);
    }
    /**
     * As a side effect, this sets totalProfiles to the number of profiles listed.
     */
    private List<Profile> getProfiles() {
        Vector<Profile> pList = new Vector<Profile>();
        getProfileList(pList);
        totalProfiles = pList.size();
        return pList;
    }
    public int getTotalProfiles() {
        return totalProfiles;
    }

    public int getTotalResolvedProfiles() {
        return totalResolvedProfiles;
    }
    public StringBuilder getFormattedReport() {
        // provide statistics if necessary
        Formatter statsFmt = new Formatter();
        Formatter adviceFmt = new Formatter();
        // For example, 7 resolved out of 10 gives a stats line with 7 and 10 and an advice line
        // with 3. When every profile resolves, or when both counts are still -1, the advice
        // formatter stays empty, but its line separators are still appended.
        statsFmt.format(LocalizationHelper.getString("Number of profiles resolved automatically : %d out of %d"), this.getTotalResolvedProfiles(), this.getTotalProfiles());
        if (this.getTotalResolvedProfiles() < this.getTotalProfiles()) {
            adviceFmt.format(LocalizationHelper.getString("Number of profiles left to resolve manually : %d"), this.getTotalProfiles() - this.getTotalResolvedProfiles());
        }

        // attach to main message
        sb = sb
            .append(IOUtils.LINE_SEPARATOR)
            .append(LocalizationHelper.getString( "Service upgrade successfully completed."))
            .append(IOUtils.LINE_SEPARATOR)
            .append(statsFmt)
            .append(IOUtils.LINE_SEPARATOR)
            .append(adviceFmt)
            .append(IOUtils.LINE_SEPARATOR)
            .append(IOUtils.LINE_SEPARATOR)
            .append(LocalizationHelper.getString("Important: Please review your profiles' settings before resuming."));
        // The returned builder is the shared field itself, so changes the caller makes carry over
        // into later reports.
        return sb;
    }
}
