/*
 * Defines a timer task whose run disconnects the session it was constructed with; the protected
 * no-argument constructor leaves that session null.
 */
package com.dratetro.inews.gnews;

import java.util.TimerTask;

public class GNEWSHeartbeatTimerTask extends TimerTask {
	GNEWSSession mSession = null;
	
	protected GNEWSHeartbeatTimerTask() {
	}
	public GNEWSHeartbeatTimerTask(GNEWSSession aSession) {
		if (aSession == null) {
			throw new IllegalArgumentException("Cannot pas a null session into a new HeartbeatTimerTask.");
		} else {
			this.mSession = aSession;
		}
	}
	
	@Override
	public void run() {
		mSession.disconnect();
	}
}
