package com.dratetro.dmfengine.services.mediaservice;

/**
 * Service factory contract for looking up not implementation specific service objects.
 */
public class MediaServiceFactory
{	
	/**
	 * Enum for predefined service IDs.
	 */
	public enum ServiceID { 
		Dummy("com.dratetro.dms.dummyTest"),
		Deliver("com.dratetro.dms.PTFService"),
		Transcode("com.dratetro.dms.transcodeservice"),
		UploadChecker("com.dratetro.uploadChecker"),
		DependencyServices("com.dratetro.dependencyChecker");
		private final String name;
		private ServiceID(String s) { name = s; }
		/**
		 * Returns the DMS service name, not the constant name, e.g.
		 * "com.dratetro.dms.transcodeservice" for Transcode.
		 */
		public String toString() { return name; }
	}
	
	/**
	 * Creates a service with a certain ID.
	 * @param id One of the required unique name identifiers.
	 * @return service object.
	 * @throws MediaServiceFailedException
	 */
	public static IMediaService newInstance(final ServiceID id) throws MediaServiceFailedException
	{
		// Each call returns a new service object. Only the DMS service name differs between ids,
		// and it is taken from the id's toString().
		return new AbstractMediaSevice() {
			protected String	getDMSServiceName() { return id.toString(); }
		};
	}
}
