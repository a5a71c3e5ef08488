package com.dratetro.inews;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class is used to create instances of {@link Session} implementations.
 */
public class SessionFactory {
	
	/**
	 * This is the predefined key for storing the Session class in the Properties instance that gets
	 * passed into the constructor of the SessionFactory.
	 */
	public static final String PROPERTY_SESSION_CLASS = "SessionClass";
	
	/**
	 * The same Properties object that was passed in, not a copy; later edits to it change which
	 * class getSession loads.
	 */
	protected Properties mProps;
	
	/**
	 * Creates an instance of the SessionFactory. 
	 * @param aProps the Properties instance to be used while creating Session instances.
	 */
    @SuppressWarnings("unchecked")
	public SessionFactory(Properties aProps){
    	// Every validation failure is logged as severe and then rethrown unchanged.
    	try {
			if(aProps == null) {
				throw new IllegalArgumentException("Cannot pass null into the SessionFactory.");
			}
			
			if(aProps.entrySet().size() == 0) {
				throw new IllegalArgumentException("Cannot pass empty props into the SessionFactory.");
			}
			
			if(!aProps.containsKey(PROPERTY_SESSION_CLASS)) {
				throw new IllegalArgumentException("Provided properties must include a key for " + PROPERTY_SESSION_CLASS + ".");
			}
			
			try {
				// Class.forName loads and initialises the class named in the properties.
				Class<Session> tempSessionClass = (Class<Session>)Class.forName(aProps.getProperty(PROPERTY_SESSION_CLASS));
			
				boolean found = false;
				
				// Only interfaces the class declares itself are checked, so Session must appear in
				// its own implements clause; inheriting it from a superclass or a subinterface is
				// not enough.
				for(int i = 0; i < tempSessionClass.getInterfaces().length; i++) {
					Class tempInterface = tempSessionClass.getInterfaces()[i];
					
					if(tempInterface == Session.class) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					throw new IllegalArgumentException("Provided " + PROPERTY_SESSION_CLASS + " [" + aProps.getProperty(PROPERTY_SESSION_CLASS) + "] does not implement " +
							"com.dratetro.inews.Session interface.");
				}
			}
			catch(ClassNotFoundException e) {
				throw new IllegalArgumentException("Provided " + PROPERTY_SESSION_CLASS + " [" +
						aProps.getProperty(PROPERTY_SESSION_CLASS) + "] does not exist in this VM.", e);
			}
    	}
    	catch(IllegalArgumentException e) {
    		Logger.getLogger(getClass().getName()).severe(e.getMessage());
    		throw e;
    	}
    	
	    // Set only after every check has passed.
	    this.mProps = aProps;
    }
    
    /**
     * Gets a session.
     */
    public Session getSession() {
    	Session retval = null;
    	
        try {
			// A new instance is made on every call, so the class needs an accessible no-argument
			// constructor. Any failure is wrapped in the unchecked SessionInstantiationException.
			retval = (Session)Class.forName(this.mProps.getProperty(PROPERTY_SESSION_CLASS)).newInstance();
		}
		catch (Exception e) {
			Logger.getLogger(getClass().getName()).severe(e.getMessage());
            throw new SessionInstantiationException("An error occurred instantiating a " +
            		"Session of type: " + mProps.getProperty(PROPERTY_SESSION_CLASS), e);
		} 
        
        return retval;
    }
    

    
    /**
     * Unchecked, so callers of getSession do not have to declare it.
     */
    public class SessionInstantiationException extends RuntimeException {

		private static final long serialVersionUID = -6310276686240558032L;

		public SessionInstantiationException(String string,
				Exception e) {
			super(string, e);
		}
    }
}
