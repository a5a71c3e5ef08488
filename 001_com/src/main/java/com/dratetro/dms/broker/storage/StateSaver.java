/*
 * Periodically persists a TableRegistry: every five seconds it writes the tables marked dirty. A
 * failed write is logged and the loop goes on; that table stays dirty, so the next pass retries
 * it.
 */
package com.dratetro.dms.broker.storage;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the changed tables of a FileBrokerStore every few seconds.
 */
public class StateSaver extends Thread {

	private static final long PERIOD_MS = 5000;
	private static final Logger log = Logger.getLogger(StateSaver.class.getPackage().getName());

	private final TableRegistry tables;

	public StateSaver(TableRegistry tables) {
		super("FileBrokerStore saver");
		this.tables = tables;
		// As a daemon it never keeps the JVM running; interrupting it ends the loop.
		setDaemon(true);
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(PERIOD_MS);
				tables.writeChanged();
			} catch (InterruptedException e) {
				return;
			} catch (BrokerStoreException e) {
				log.log(Level.SEVERE, "Saving the store failed", e);
			}
		}
	}
}
