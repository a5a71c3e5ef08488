package com.sun.jini.reggie;

import net.jini.core.lookup.ServiceID;
import net.jini.lookup.AvidCodebaseUploadSupport;

/**
 * Avid-aware version of the regular RegistrarProxy class.
 *
 */
public class AvidRegistrarProxy extends RegistrarProxy implements AvidCodebaseUploadSupport {
    private static final long serialVersionUID = 1L;


	/**
	 * Returns the Avid subclass typed as RegistrarProxy, so callers need no type change.
	 */
	static RegistrarProxy getInstance(Registrar server, ServiceID registrarID) {
        return new AvidRegistrarProxy(server, registrarID);
    }
    
    
	/**
	 * The codebase location; null until set.
	 */
    private String m_codebaseLocation = null;
    
    /**
     * The port used for JAR upload; -1 until set.
     */
    private int m_jarUploadPort = -1;

    
	AvidRegistrarProxy(Registrar server, ServiceID registrarID) {
		super(server, registrarID);
	}
	
	
	@Override
	public String getCodebaseLocation() {
		return m_codebaseLocation;
	}

	@Override
	public void setCodebaseLocation(String codebase) {
		m_codebaseLocation = codebase;
	}

	@Override
	public int getUploadPort() {
		return m_jarUploadPort;
	}

	@Override
	public void setUploadPort(int port) {
		// Stored unchecked; passing -1 restores the unset value.
		m_jarUploadPort = port;
	}

}
