/*
 * Watches whether a host answers, reporting that through the job-status interface instead of
 * running a media job. doRun takes the host name from the job info and gets the shared PingHost
 * for it. Each getStatus call asks PingHost, counts consecutive failures, and reports DONE when
 * the host answered, PROCESSING while failures stay below the limit, and ERROR with a message once
 * the limit is reached. PingHost objects are cached per host name, so all checkers of one host
 * share its throttled result.
 */
package com.dratetro.dmfengine.services;

import com.dratetro.dmfengine.services.mediaservice.DefaultServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.IMediaService;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfservice.IServiceProperties;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostCheckingService extends ExternalService {

    static protected final Logger s_logger = Logger.getLogger(HostCheckingService.class.getPackage().getName());
    private int maxError = 10;
    private int timeOut = 10000;
    private long ping_Freq = 20000;
    /**
     * Consecutive failed checks; one success resets it to zero.
     */
    private int currentError;
    private PingHost pingHost;

    @Override
    public void doRun(IMediaServiceJobInfo jobInfo) throws IllegalStateException {
        String hostname = (String) jobInfo.getValue(IMediaServiceJobInfo.AMHOSTNAME);

        pingHost = PingHost.getInstance(hostname, this.timeOut, this.ping_Freq);
    }

    @Override
    public IMediaServiceJobInfo getStatus() {

        // With maxError 10, failures one to nine report PROCESSING, the tenth reports ERROR, and
        // any success reports DONE again.
        if (pingHost.isReachable()) {
            currentError = 0;
        } else {
            currentError++;
        }

        // A fresh result is built on every call; nothing is stored in the inherited job-info
        // field.
        IMediaServiceJobInfo result = new DefaultServiceJobInfo();

        if (currentError >= maxError) {
            result.setValue(IMediaServiceJobInfo.JOB_DETAILS, pingHost.getHostname() + " is not reachable");
            result.setValue(IMediaServiceJobInfo.JOB_STATUS, IMediaService.STATUS.ERROR);
        } else {
            result.setValue(IMediaServiceJobInfo.JOB_STATUS, (currentError == 0 ? IMediaService.STATUS.DONE : IMediaService.STATUS.PROCESSING));
        }

        return result;
    }

    @Override
    public void setProperties(IServiceProperties prop) {
        // Null properties restore all three defaults; a non-numeric property value throws
        // NumberFormatException.
        maxError = prop == null ? 10 : Integer.parseInt(prop.getProperty("SERVICE.PINGMAXERROR", "10"));
        timeOut = prop == null ? 10000 : Integer.parseInt(prop.getProperty("SERVICE.PINGTIMEOUT", "10000"));
        ping_Freq = prop == null ? 20000 : Long.parseLong(prop.getProperty("SERVICE.PINGFREQUENCY", "20000"));
    }

    @Override
    public IExternalService newInstance(String serviceID) throws IllegalArgumentException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public static class PingHost {

        private final int timeOut;
        private String hostname;
        /**
         * Keyed by host name, so the timeout and frequency of the first getInstance call for a
         * host stick; later calls with other values get the existing object.
         */
        private static HashMap<String, PingHost> thisHostCheckerMap = new HashMap<String, PingHost>();
        private long lastPingTime;
        private long pingFrequency;
        private boolean lastResult;
        /**
         * Static, so it holds the most recently checked host that failed across all hosts, or
         * empty after a success.
         */
        private static String lastFailedToConnectHost="";
        
        public static String getLastFailedToConnectHost() {
            return lastFailedToConnectHost;
        }

        public static PingHost getInstance(String hostname, int timeOut, long ping_interval) {
            if (hostname == null ) throw new IllegalArgumentException("Invalid null hostname");

            PingHost phost = thisHostCheckerMap.get(hostname);
            if (phost == null) {
                phost = new PingHost(hostname, timeOut, ping_interval);
                thisHostCheckerMap.put(hostname, phost);
            }
            return phost;
        }

        private PingHost(String hostname, int timeOut, long pingFrequency) {
            this.hostname = hostname;
            this.timeOut = timeOut;
            this.pingFrequency = pingFrequency;
            this.lastPingTime = 0;
            this.lastResult = false;

        }

        public String getHostname() {
            return hostname;
        }

        public synchronized boolean isReachable() throws IllegalStateException {
            // A lastPingTime of zero means never pinged; otherwise within the interval the cached
            // answer is reused, e.g. frequency 20000, pinged at t, a call at t+5000 returns the
            // old result and one at t+20000 pings again.
            if (lastPingTime != 0 && (System.currentTimeMillis() - lastPingTime) < pingFrequency) {
                return lastResult;
            }
            
            try {
                // The time is stamped before the ping, so a failed lookup also waits a full
                // interval before the next attempt.
                lastPingTime = System.currentTimeMillis();
                // Reset first so an exception from the lookup or ping leaves the result false.
                lastResult = false;
                InetAddress ia = InetAddress.getByName(hostname);
                lastResult = ia.isReachable(timeOut);
                s_logger.info("PingHost " + hostname + " isReachable : " + lastResult);

            }
            catch (Exception e) {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
            }
            // remember the host on failure, clear it on success
            lastFailedToConnectHost = lastResult ? "" : hostname;
            return lastResult;
        }
    }
}
