package com.dratetro.dmfengine.autotasks;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfservice.IServiceProperties;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimerTask;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Base class for timer tasks configured through the service properties.
 * 
 */
public abstract class AbstractTimerTask extends TimerTask {

	/** server logger. */
    protected final static Logger s_Logger = Logger.getLogger(AbstractTimerTask.class.getPackage().getName());

    
    static {
        // If the FileHandler cannot be created, the exception is swallowed before parent handlers
        // are turned off, so records keep going to the parent handlers only.
        try {
            String osDir = System.getenv("PROGRAMDATA");
            if (osDir == null) {
                osDir = System.getenv("APPDATA");
            }
            if (osDir == null) {
            	osDir = osDir = System.getProperty("user.home");
            }
            String dirPath = osDir + "/Avid/DMFService";
            // %g is the rotation generation and %u the unique number; up to 3 files of about
            // 2,000,000 bytes each are kept.
            FileHandler fileHandler = new FileHandler(dirPath + "/DMFTimerTask_%g%u.log", 2000000, 3);
            s_Logger.setUseParentHandlers(false);
            s_Logger.addHandler(fileHandler);
            s_Logger.setLevel(Level.ALL);
            fileHandler.setFormatter(new SimpleFormatter());
            fileHandler.getFilter();

        } catch (Exception e) {
        }
    }    
    
    public final static String dateFormatPattern = "HH:mm";

	/** one day at 24hr. */
    public final static long ONE_DAY = 1000 * 60 * 60 * 24;
    
    /** start date key. */
    public final static String START_DATE_KEY = ".startDate";
    /** period key. */
    public final static String PERIOD_KEY = ".period";

    /** start date. */
    protected Date startDate = null;
    /** period. */
    protected long period = ONE_DAY;
    
    /**  job manager for the app data. */
    protected IJobManager jobManager;
    
    /**
     * return class name of this task.
     * 
     * @return class name
     */
    public abstract String getClassPathName();
    

	/**
	 * assig property.
	 * 
	 * @param properties
	 *            properties
	 * @param jobManager jobManager
	 * @return this timertask
	 */
    public AbstractTimerTask init(IServiceProperties properties, IJobManager jobManager) {
        // need error handling for null value.
        String timeString = properties.getProperty(getClassPathName() + START_DATE_KEY, "");

        // set startDate for cleanup
        try {
            // "now" starts one second after init, so the first run comes right after scheduling.
            if ("now".equalsIgnoreCase(timeString)) {
                GregorianCalendar nowCal = new GregorianCalendar();
                nowCal.add(Calendar.SECOND, 1);
                startDate = nowCal.getTime();
            }
            else {
                // A missing or unparseable value throws ParseException, which is ignored;
                // startDate stays null and TimerTaskScheduler then never schedules the task.
                startDate = getRunDate(timeString);
            }
        } catch (ParseException pe) {
        }

        // set period for cleanup
        period = properties.getPropertyLong(getClassPathName() + PERIOD_KEY, ONE_DAY);
        // Period is in milliseconds; the default ONE_DAY is 86,400,000.
        this.jobManager = jobManager;
        return this;    
    }

	public long getPeriod() {
		return period;
	}
	public Date getStartDate() {
		return startDate;
	}
	
    @Override
    public String toString() {
        return new StringBuilder().append(getClassPathName()).append(" {").append("startDate=").append(startDate)
                .append(" period=").append(period).append('}').toString();
    }

    /**
     * get next run Data based on input time string give. The time of input
     * string assume in today. if the time is passed. return tomorrow to the
     * time given.
     * 
     * @param timeString
     *            time string in HH:mm format.
     * @return Date in today or tomorrow
     * @throws ParseException
     *             if the time string cannot be parsed
     */
    public static Date getRunDate(String timeString) throws ParseException {
        // Only hour and minute of the parsed value are used, and seconds are set to 0. At 14:30,
        // "09:15" gives tomorrow 09:15:00 and "18:00" gives today 18:00:00.
        DateFormat df = new SimpleDateFormat(AbstractTimerTask.dateFormatPattern);

        Calendar cal1 = new GregorianCalendar();
        cal1.setTime(df.parse(timeString));

        Calendar nowCal = new GregorianCalendar();
        nowCal.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
        nowCal.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
        nowCal.set(Calendar.SECOND, 0);

        // A time already passed today, including the current minute once its second 0 is over,
        // moves to tomorrow.
        if (Calendar.getInstance().getTime().after(nowCal.getTime())) {
            nowCal.add(Calendar.DATE, 1);
        }

        return nowCal.getTime();
    }  
    
}
