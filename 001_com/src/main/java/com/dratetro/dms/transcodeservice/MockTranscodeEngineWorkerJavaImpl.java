/*
 * Stands in for the native worker in pure Java. InitAPI2 sets state 102 at once, so init's polling
 * ends on its first read. Start resets the error and configures a Progress counter. Each
 * GetPercentCompleted call advances that counter and stores the percent in the same state field
 * that GetState maps to 1 while running and 2 once the percent reaches 100. Parameters are only
 * recorded in a sorted map; GetParam always returns an empty string and no error is ever raised.
 */
package com.dratetro.dms.transcodeservice;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

public class MockTranscodeEngineWorkerJavaImpl implements TranscodeEngineWorkerInterface {

	private String workgroup = null;
	private String config = null;
	private Progress progress = new Progress();
	/**
	 * Holds either the start-up marker 102 or the last percent returned by GetPercentCompleted.
	 */
	private int state = -1;
	private static final Logger LOG = Logger.getLogger(MockTranscodeEngineWorkerJavaImpl.class.getPackage().getName());
	private int lastError = 0;
	private String errorString = "";
	private Map<String, String> parameters = null;
	private static String CONFIG_KEY = "Config";
	private static String WORKGROUP_KEY = "Workgroup";
	/**
	 * Constructor
	 */
	private MockTranscodeEngineWorkerJavaImpl() {
		parameters = new TreeMap<String, String>();
		
	}
	
	/**
	 * Returns a new worker on every call; nothing is shared between them.
	 */
	public static MockTranscodeEngineWorkerJavaImpl getInstance() {
		return new MockTranscodeEngineWorkerJavaImpl();
	}
	
	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#InitAPI2(java.lang.String, java.lang.String)
	 */
	@Override
	public void InitAPI2(String workgroupName, String configName) {
		this.workgroup = workgroupName;
		this.config = configName;
		this.state = -1;
		parameters.put(CONFIG_KEY, this.config);
		parameters.put(WORKGROUP_KEY, this.workgroup);
		
		this.state = 102;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#Start()
	 */
	@Override
	public int Start() {
		this.lastError = 0;
		this.errorString = "";
		this.state = 0;
		// Every call advances by 50, so progress goes 0, 50, 100 over two percent queries.
		this.progress.configure(0, 100, 1, 50);
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#Delete()
	 */
	@Override
	public int Delete() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#Stop()
	 */
	@Override
	public int Stop() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#Destroy()
	 */
	@Override
	public void Destroy() {
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#GetState()
	 */
	@Override
	public int GetState() {
		// Maps stored values to reported states. Example: after Start the value 0 reports 1; after
		// the first percent query, 50 reports 1; after the second, 100 reports 2.
		if ( this.state == 102 ) {
			return 102;
		}
		else if( this.state >= 100 ) {
			return 2;
		}
		else {
			return 1;
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#GetPercentCompleted()
	 */
	@Override
	public int GetPercentCompleted() {
		// Querying the percent changes the state; GetStatus reads the state before the percent, so
		// completion shows up on the poll after the one that returned 100.
		this.state = progress.advance();
		LOG.info("return " + this.state + " completed" );
		return this.state;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#SetParam(java.lang.String, java.lang.String)
	 */
	@Override
	public int SetParam(String param, String value) {
		this.parameters.put(param, value);
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#GetParam(java.lang.String)
	 */
	@Override
	public String GetParam(String param) {
		// An empty Result means GenericTranscodeEngine never takes its Warning path with this
		// worker.
		return "";
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#GetLastError()
	 */
	@Override
	public int GetLastError() {
		return this.lastError;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#GetErrorString(int)
	 */
	@Override
	public String GetErrorString(int errorCode) {
		return this.errorString;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface#loadDLL()
	 */
	@Override
	public void loadDLL() {
	}

	private class Progress {
		protected int start;
		protected int end;
		protected int interval;
		protected int increment;
		protected int counter;
		protected int current;
		public Progress() {
			this.start = 0;
			this.end = 100;
			this.interval = 1;
			this.increment = 10;
			this.counter = 0;
			this.current = 0;
		}
		
		public void configure(int start, int end, int interval, int increment) {
			this.start = start;
			this.end = end;
			this.interval = interval;
			this.increment = increment;
		}

		// Moves the progress on by one increment every 'interval' calls, capped at 'end'
		public int advance() {
			synchronized(this) {
				int result = 0;
				// Advances only while current lies in the start..end range; once it reaches end,
				// further calls return end unchanged.
				if( this.start <= this.current && this.current < this.end ) {
					if ( ++this.counter >= this.interval ) {
						this.counter = 0;
						this.current += this.increment;
						// Overshoot is capped. Example: current 80 plus increment 50 gives 130,
						// which is stored as 100.
						if ( this.current > this.end ) {
							this.current = this.end; 
						}
					}
				}
				
				result = this.current;
				
				return result;
			}
		}
		
		@Override
		public String toString() {
			return Integer.toString(this.current);
		}
	}
}
