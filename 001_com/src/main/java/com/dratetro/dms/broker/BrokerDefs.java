/*
 * Holds the keys of the broker's ini file and two ready-made texts for writing a new file. Every
 * key has the form '@', a number, '%', one character, then an underscored name, and the whole
 * string, prefix included, is what goes before '='. kDefaultIniFileContents lists the keys with
 * blank values, while kDefaultIniFileContentsForWS fills in starting values.
 */
package com.dratetro.dms.broker;

public class BrokerDefs
{
	// ini file defs
    public static final String kIniFileName = "DMS Broker.ini";
	/**
	 * The text after the prefix is a readable name with underscores in place of spaces. When
	 * renaming a key, keep its prefix, since the whole string is what is written into the default
	 * file texts below.
	 */
	public static final String kDBPath = "@1%tDatabase_Computer_Name";    // Database computer name
	public static final String kSMTPServerParam = "@2%tSMTP_Server";
	public static final String kFromAddressParam = "@3%tFrom_Address";
	public static final String kSMTPUsernameParam = "@4%tSMTP_Username_(Optional)";
	public static final String kSMTPPasswordParam = "@5%aSMTP_Password_(Optional)";
	public static final String kcleanStart = "@6%yClean_Start"; // do a clean start of DMS processors
	public static final String kDoDebugParam = "@7%?Debug";
	public static final String kDBUserDebugParam = "@8%?DBUserDebug";
	public static final String kDBFileDebugParam = "@9%?DBFileDebug";
	public static final String kWorkgroupServer = "@10%tInterplay_Engine_Hostname";
	public static final String kWorkgroupFramework = "@11%?Enable_Interplay_Framework_(Optional)";

    public static final String kAutoPurgeEnabled = "@12%oAuto_Purge_Enabled";
    public static final String kPurgeStartTime = "@13%cPurge_Start_Time";
    public static final String kPurgePendingJobs = "@14%yPurge_PENDING_Jobs";
    public static final String kPurgeCancelledJobs = "@15%yPurge_CANCELLED_Jobs";
    public static final String kPurgeCompletedJobs = "@16%yPurge_COMPLETED_Jobs";
    public static final String kPurgeErrorJobs = "@17%yPurge_ERROR_Jobs";

    public static final String kPurgeIntervalTime = "@18%tPurge_Interval_Time";
    public static final String kPurgeJobCount = "@19%tPurge_Job_Count";
    public static final String kAutoPurgeIntervalEnable = "@20%oInterval_Auto_Purge_Enabled";
    public static final String kClientNotificationTimeoutMs = "@21%?Client_Notification_Timeout_Ms";
    /**
     * This key has no line in either default text below, so a file created from them will not
     * contain it.
     */
    public static final String kUseHyperSQL = "@21%?Use_HyperSQL";

	/**
	 * One 'key=' line per key, joined with CRLF and ending with an extra empty line, with every
	 * value blank. Here the interval purge enable key comes before the interval time and job
	 * count, unlike the declaration order above.
	 */
	public static final String kDefaultIniFileContents = kDBPath + "=" + "\r\n" +
	        kSMTPServerParam + "=" + "\r\n" +
	        kFromAddressParam + "=" + "\r\n" +
	        kSMTPUsernameParam + "=" + "\r\n" +
	        kSMTPPasswordParam + "=" + "\r\n" +
	        kcleanStart + "=" + "\r\n" +
	        kDoDebugParam + "=" + "\r\n" +
	        kDBUserDebugParam + "=" + "\r\n" +
	        kDBFileDebugParam + "=" + "\r\n" +
	        kWorkgroupServer + "=" + "\r\n" +
	        kWorkgroupFramework + "=" + "\r\n" +
                kAutoPurgeEnabled + "=" + "\r\n" +
                kPurgeStartTime + "=" + "\r\n" +
                kPurgePendingJobs + "=" + "\r\n" +
                kPurgeCancelledJobs + "=" + "\r\n" +
                kPurgeCompletedJobs + "=" + "\r\n" +
                kPurgeErrorJobs + "=" + "\r\n" +

		    kAutoPurgeIntervalEnable + "=" + "\r\n" +
            kPurgeIntervalTime + "=" + "\r\n" +
                kPurgeJobCount + "=" + "\r\n" +
                kClientNotificationTimeoutMs + "=" + "\r\n" +
                      "\r\n";

    /**
     * Same keys and order as kDefaultIniFileContents, but with starting values. The database
     * computer is localhost, and auto purge and interval purge are TRUE. Purge start is 12:00 AM.
     * Cancelled, completed and error jobs are TRUE while pending stays blank. Interval is 30, job
     * count 50 and client notification timeout 1000.
     */
    public static final String kDefaultIniFileContentsForWS = kDBPath + "=" + "localhost" + "\r\n" +
	        kSMTPServerParam + "=" + "\r\n" +
	        kFromAddressParam + "=" + "\r\n" +
	        kSMTPUsernameParam + "=" + "\r\n" +
	        kSMTPPasswordParam + "=" + "\r\n" +
	        kcleanStart + "=" + "\r\n" +
	        kDoDebugParam + "=" + "\r\n" +
	        kDBUserDebugParam + "=" + "\r\n" +
	        kDBFileDebugParam + "=" + "\r\n" +
	        kWorkgroupServer + "=" + "\r\n" +
	        kWorkgroupFramework + "=" + "\r\n" +
            kAutoPurgeEnabled + "=" + "TRUE" + "\r\n" +
            kPurgeStartTime + "=" + "12:00 AM" + "\r\n" +
            kPurgePendingJobs + "=" + "\r\n" +
            kPurgeCancelledJobs + "=" + "TRUE" + "\r\n" +
            kPurgeCompletedJobs + "=" + "TRUE" + "\r\n" +
            kPurgeErrorJobs+ "=" + "TRUE" + "\r\n" +

		    kAutoPurgeIntervalEnable + "=" + "TRUE" + "\r\n" +
	                kPurgeIntervalTime + "=" + "30" + "\r\n" +
	                kPurgeJobCount + "=" + "50" + "\r\n" +

                    kClientNotificationTimeoutMs + "=" + "1000" + "\r\n" +

                      "\r\n";


	/**
	 * Private constructor, so the constant holder cannot be instantiated from outside.
	 */
	private BrokerDefs()
	{
	}
}
