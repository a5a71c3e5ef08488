package com.dratetro.dmfengine.watch;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

/**
 * WatchTrigger is a data class describing a watch folder notification
 */
public class WatchTrigger {
		/**
		 * Mutable record of a watch notification. The kind and timestamp are updated as later
		 * events arrive, and the validator compares timestamps to detect newer modify events.
		 */
		private final Path parentPath;
		private final Path notificationPath;
		private WatchEvent.Kind<Path> notificationKind;
		/**
		 * Compared against a validator's earlier snapshot; a larger value marks a newer event.
		 */
		private long timeStamp;		
		private boolean forced = false;
		
		/**
		 * Cleared by WatchJobValidator when its run ends, on non-Windows platforms only.
		 */
		private boolean inWatchJobValidator = false;
		
		/**
		 * Stays -1 until a validator records the file's last-modified time.
		 */
		private long lastModified = -1;
		
		public WatchTrigger(Path parentPath, Path notificationPath, 
				WatchEvent.Kind<Path> notificationKind, long timeStamp) {
			this.parentPath = parentPath;
			this.notificationPath = notificationPath;
			this.notificationKind = notificationKind;
			this.timeStamp = timeStamp;
		}

		/**
		 * Get parentPath.
		 * @return the parentPath.
		 */
		public Path getParentPath() {
			return parentPath;
		}

		/**
		 * Get notificationPath.
		 * @return the notificationPath.
		 */
		public Path getNotificationPath() {
			return notificationPath;
		}

		/**
		 * Get notificationKind.
		 * @return the notificationKind.
		 */
		public WatchEvent.Kind<Path> getNotificationKind() {
			return notificationKind;
		}

		/**
		 * Get forced.
		 * @return the forced.
		 */
		public boolean isForced() {
			return forced;
		}

		/**
		 * Set forced.
		 * @param forced the forced to set.
		 */
		public void setForced(boolean forced) {
			this.forced = forced;
		}

		/**
		 * Get timeStamp.
		 * @return the timeStamp.
		 */
		public long getTimeStamp() {
		
			return timeStamp;
		}

		/**
		 * Set notificationKind.
		 * @param notificationKind the notificationKind to set.
		 */
		public void setNotificationKind(WatchEvent.Kind<Path> notificationKind) {
			this.notificationKind = notificationKind;
		}

		/**
		 * Set timeStamp.
		 * @param timeStamp the timeStamp to set.
		 */
		public void setTimeStamp(long timeStamp) {
			this.timeStamp = timeStamp;
		}

		/**
		 * Get inWatchJobValidator.
		 * @return the inWatchJobValidator. 
		 */
		public boolean isInWatchJobValidator() {
			return inWatchJobValidator;
		}

		/**
		 * Set inWatchJobValidator.
		 * @param inWatchJobValidator the inWatchJobValidator to set.
		 */
		public void setInWatchJobValidator(boolean inWatchJobValidator) {
			this.inWatchJobValidator = inWatchJobValidator;
		}

		/**
		 * Get lastModified.
		 * @return the lastModified. 
		 */
		public long getLastModified() {
			return lastModified;
		}

		/**
		 * Set lastModified.
		 * @param lastModified the lastModified to set.
		 */
		public void setLastModified(long lastModified) {
			this.lastModified = lastModified;
		}
		
}
