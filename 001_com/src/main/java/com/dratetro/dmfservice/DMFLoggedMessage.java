package com.dratetro.dmfservice;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.logging.Level;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB-annotated class representing a logged message.
 *
 */
@XmlRootElement(name = "dmfLoggedMessage")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dmfLoggedMessage")
@XStreamAlias("dmfLoggedMessage")
public class DMFLoggedMessage {
	/**
	 * JAXB needs this no-argument constructor to create instances while reading XML.
	 */
	public DMFLoggedMessage() {
	}

	/**
	 * Stores the level by its name, so Level.WARNING becomes "WARNING". lev must not be null.
	 */
	public DMFLoggedMessage(Level lev, String msg) {
		this.level = lev.getName();
		this.text = msg;
	}

	/**
	 * Both fields start as empty strings, so an instance made by the no-argument constructor still
	 * writes both required elements.
	 */
	@XmlElement(name = "level", required = true)
	@XStreamAlias("level")
	private String level = "";
	/**
	 * Getter for an individual dmfLoggedMessage's level.  
	 * This level is represented as a String.
	 * 
	 * @return the level
	 */
	public String getLevel(){
		return level;
	}
	
	/**
	 * Setter for dmfLoggedMessage, individual log level.
	 * 
	 * @param val
	 */
	public void setLevel(String val){
		this.level = val;
	}

	@XmlElement(name = "text", required = true)
	@XStreamAlias("text")
	private String text = "";
	/**
	 * Getter for an individual dmfLoggedMessage's text, which may be
	 * used as the message portion of the log message, but not necessarily in
	 * all cases.
	 * 
	 * @return the text
	 */
	public String getText(){
		return text;
	}
	
	/**
	 * Setter for dmfLoggedMessage text.
	 * 
	 * @param val
	 */
	public void setText(String val){
		this.text = val;
	}
}
