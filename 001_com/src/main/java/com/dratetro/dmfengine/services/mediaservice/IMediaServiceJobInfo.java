package com.dratetro.dmfengine.services.mediaservice;

import java.util.Map;

/**
 * list of parameters passed in for jobs, see plugin documentation for the list of properties used 
 * and their force/optional requirements
 * 
 */
public interface IMediaServiceJobInfo
{
	/**
	 * Defines predefined property keys that are almost always required to be defined
	 * and one custom Description. Apart from those all others keys are only used by the 
	 * corresponding plugin.
	 */
	public static class MSkey
	{
		/**
		 * Both key lookups and equality compare on this name.
		 */
		private String name;			// the Key
		private boolean transientType;	// should be stored in the DB? 
		/**
		 * Keys are equal when they are the same instance or their names match. The transient flag
		 * is not compared, and any object whose toString() equals the name also matches.
		 */
		@Override
		public boolean equals(Object obj) {
			if(!super.equals(obj)){
				return this.toString().equals(obj.toString());
			}else{
				return true;
			}
		}
		@Override
		public int hashCode() {
			return name == null ? 0 : name.hashCode();
		}
		public boolean isTransient()
		{
			return transientType;
		}
		
		public MSkey(String name, boolean t)
		{
			this.name = name;
			this.transientType = t;
		}
		public String toString(){
			return name;
		}
		
		
		/**
		 * Each call makes a new instance, so keys built here match the constants below only by
		 * name, never by identity.
		 */
		public final static MSkey toKey(String name, boolean t) {
			return new MSkey(name, t);
		}
		
		public final static MSkey toKey(String name) {
			return new MSkey(name, false);
		}
	
	}
	
	/**
	 * Host, user and password keys are transient.
	 */
	public static final MSkey MSHOSTNAME = new MSkey("MSHOSTNAME", true);
	public static final MSkey MSUSERNAME = new MSkey("MSUSERNAME", true);
	public static final MSkey MSPASSWORD = new MSkey("MSPASSWORD", true);
	
	public static final MSkey AMHOSTNAME = new MSkey("AMHOSTNAME", true);
	public static final MSkey AMUSERNAME = new MSkey("AMUSERNAME", true);
	public static final MSkey AMPASSWORD = new MSkey("AMPASSWORD", true);
	
	/**
	 * Keys from here to TARGETVIDEOQUALITY are not transient.
	 */
	public static final MSkey MOB_ID = new MSkey("MOB_ID", false);
	public static final MSkey MOB_NAME = new MSkey("MOB_NAME", false);
	/**
	 * This key name is lowercase, unlike the others, and lookups by name must match it exactly.
	 */
	public static final MSkey MONIKER = new MSkey("moniker", false);
	
	public static final MSkey JOB_PERCENT_COMPLETED = new MSkey("JOB_PERCENT_COMPLETED", false);
	public static final MSkey JOB_STATUS = new MSkey("JOB_STATUS", false);
	public static final MSkey JOB_START_TIME = new MSkey("JOB_START_TIME", false);
	public static final MSkey JOB_DETAILS = new MSkey("JOB_DETAILS", false);
	public static final MSkey JOB_RESULT = new MSkey("JOB_RESULT", false);
	public static final MSkey JOB_ID = new MSkey("JOB_ID", false);
	public static final MSkey TARGETVIDEOQUALITY = new MSkey("TARGETVIDEOQUALITY", false);
	
	/**
	 * Display name and priority keys are transient.
	 */
	public static final MSkey JOB_DISPLAY_NAME = new MSkey("JOB_DISPLAY_NAME", true);
	
	/**
	 * The key name is "Priority", shared with IMediaService.JOB_PRIORITY.
	 */
	public static final MSkey Priority = new MSkey(IMediaService.JOB_PRIORITY, true);
	
	/**
	 * Get the property value for the given key
	 *
	 * @param key key of the property
	 *
	 * @return value of the property
	 */
	public Object getValue(MSkey key) throws NoSuchFieldError;
	
	/**
	 * Set the property value for the given key
	 *
	 * @param key key of the property
	 */
	public void setValue(MSkey key, Object value);
	public void setValueNotEmpty(MSkey session_server, String string);
	
	/**
	 * Get the property value for the given key
	 *
	 * @param key key of the property
	 * @param defValue value to return if not set 
	 *
	 * @return String value or the given default. 
	 */
	public Object getValue(MSkey key, Object defValue);

	public java.util.Map<String, String> toDMSParameters();
	
	public IMediaServiceJobInfo clone();
	
	public IMediaService.STATUS getJobStatus();
	
	public String getJobMessage();
}
