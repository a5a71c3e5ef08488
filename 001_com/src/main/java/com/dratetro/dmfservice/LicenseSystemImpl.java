/*
 * Polls a licensing object on a background thread and answers authorization queries from the
 * result. start() launches a thread running run(), which waits for the AMA host to start, then
 * re-checks the license every five minutes. A null licensing object, an interruption or any
 * throwable ends the checker with authorized set to false. Access is also granted when the
 * override flag is set and DMFServiceApplication reports an internal user.
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.natives.AMAHostImpl;
import com.dratetro.dmfengine.natives.AvidLicensingImpl;
import com.dratetro.dmfengine.natives.IAvidLicensing;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of ILicenseSystem.
 * 
 */
public class LicenseSystemImpl implements ILicenseSystem, Runnable {

	public boolean authorized = false; // true if license is OK; refused until a check says otherwise
	/**
	 * Has effect only together with DMFServiceApplication.isInternalUser(); on its own it grants
	 * nothing.
	 */
	private boolean overwriteLicense = false;
	private IAvidLicensing avidLicensing = null;
	private Thread watchThread = null;
	
	public void run() {
		try {
			checkLicense();
		} catch (Throwable t) {
			// Whatever ends the checker leaves access refused.
			Logger.getLogger(LicenseSystemImpl.class.getName()).log(Level.SEVERE, 
					"License checker stopped", t);
			authorized = false;
		}
	}

	private void checkLicense() {
		// Wait for the AMA Host system to be started.
		// (Probably not necessary, but just in case we're somehow called too early)
		synchronized (AMAHostImpl.hostThreadLock) {
			// The loop re-tests the started flag after each wake-up, so a notify before the host
			// is up just waits again.
			while (!AMAHostImpl.isAMAHostStarted()) {
				try {
					AMAHostImpl.hostThreadLock.wait();
				} catch (Exception ex) {
					// swallow this
				}
			}
		}
		Logger.getLogger(LicenseSystemImpl.class.getName()).log(Level.INFO, 
				"License checker thread started.");
		while (true) {
			// Kept so a log line is written only on a change, e.g. false to true logs once, not
			// every five minutes.
			boolean prevAuth = authorized;
			if (null == avidLicensing) {
				Logger.getLogger(LicenseSystemImpl.class.getName()).log(Level.SEVERE, 
						"NULL licensing object, cannot authorize");
				authorized = false;
				// Returning stops the thread, so no later check can grant access.
				return;
			}
			authorized = avidLicensing.isValidAvidLicense();
			if (authorized != prevAuth) {
				Logger.getLogger(LicenseSystemImpl.class.getName()).log(Level.INFO, 
						"License transition: authorization changed from {0} to {1}", 
						new Object[]{prevAuth, authorized});
			}
			try {
				Thread.sleep(300000); // Sleep 5 minutes
			} catch (InterruptedException ex) {
				Logger.getLogger(LicenseSystemImpl.class.getName()).log(Level.SEVERE, 
							"Interrupted while waiting for license check", ex);
				authorized = false;
				return;
			}
		}
	}
	
	public LicenseSystemImpl() {
		avidLicensing = new AvidLicensingImpl();		
	}
	
	public void start() {
		// Until this is called no check runs and authorized stays false.
		watchThread = new Thread(this);
		watchThread.start();
	}

	public boolean isAuthorized() {
		return authorized || (overwriteLicense && DMFServiceApplication.isInternalUser());
	}

	public boolean GetOverwriteLicense() {
		return overwriteLicense && DMFServiceApplication.isInternalUser();
	}

	public void SetOverwriteLicense(boolean overwrite) {
		overwriteLicense = overwrite;
	}

}
