package com.dratetro.dmfservice;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Based on the concept of a manager, but nothing more than a glorified list.
 */
@XmlRootElement(name = "dmfLoggedMessages")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dmfLoggedMessages")
@XStreamAlias("dmfLoggedMessages")
public class DMFLoggedMessages {
    /**
     * Each message is written as a repeated dmfLoggedMessage element directly under the root, with
     * no wrapping list element, in both JAXB and XStream.
     */
    @XmlElement(name = "dmfLoggedMessage", required = true)
    @XStreamImplicit(itemFieldName = "dmfLoggedMessage")
    protected List<DMFLoggedMessage> messageList = new LinkedList<DMFLoggedMessage>();

    public DMFLoggedMessages() {
    }

    // Returns the list of logged messages
    public List<DMFLoggedMessage> getDMFLoggedMessages() {
        // Returns the live list, so changes made through it change this object.
        return messageList;
    }

    public void addDMFLoggedMessage(DMFLoggedMessage msg)
    {
        messageList.add(msg);
    }
    
    /**
     * @param list
     *            the list to set
     */
    public void setDMFLoggedMessages(List<DMFLoggedMessage> list){
    	// Keeps the given list itself rather than a copy, so later adds go into the caller's list.
    	this.messageList = list;
    }
    
    public void ClearLoggedMessages(){
    	this.messageList.clear();
    }
    
	/**
	 * Because the field is static, it is shared by all instances and skipped by both JAXB and
	 * XStream serialization.
	 */
	private static Set<Level> levelsToLog = new HashSet<Level>();
	
	/**
	 * Getter for Levels to log value
	 * 
	 * @return the levelsToLog
	 */
	public static Set<Level> getLevelsToLog() {
		return levelsToLog;
	}

	/**
	 * Setter for Levels to log
	 * 
	 * @param aLevelsToLog the levelsToLog to set
	 */
	public static void setLevelsToLog(Set<Level> aLevelsToLog) {
		// Swaps in the caller's set by reference under lock. Later changes to that set are visible
		// to everyone.
		synchronized( lock ) {
			levelsToLog = aLevelsToLog;
		}
	}	
	/**
	 * Public so that other classes can synchronize on the same monitor that setLevelsToLog uses.
	 */
	public static final Object lock = new Object();
}
