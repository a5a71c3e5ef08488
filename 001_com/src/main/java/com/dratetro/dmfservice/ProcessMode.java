package com.dratetro.dmfservice;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A class for representing the AS Pro service Mode Maintenance/Normal.
 *
 */
@XmlRootElement(name = "processMode")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "processMode")
@XStreamAlias("processMode")
public class ProcessMode {
	@XmlTransient
	@XStreamOmitField
	public final static String NORMAL = "Normal";
	
	@XmlTransient
	@XStreamOmitField
	public final static String MAINTENANCE = "Maintenance";

	@XmlElement(name = "mode", required = true)
	@XStreamAlias("mode")
	protected String mode;

	/**
	 * Create an instance of a ProcessMode with mode set to Maintenance, to match app default, but mode can be safely modified after creating,
	 * as long as you only use the given statics as assignment values.
	 */
	public ProcessMode() {
		mode = MAINTENANCE;
	}
	
	/**
	 * Construct a new instance with the given mode set.
	 * @param mode
	 */
	public ProcessMode(String mode) {
		this.mode = mode;
	}
					
	/**
	 * Gets the mode. Possible values: Maintenance | Normal
	 * 
	 * @return
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * Set the mode. Assign to one of the statics,MAINTENANCE or NORMAL, otherwise outcome unknown.
	 * @param mode
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
}
