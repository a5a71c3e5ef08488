/*
 * Pairs a folder URI with a flag and serializes both as required child elements of
 * outputReadyFolder through JAXB or XStream. The no-argument constructor, which JAXB needs to
 * build instances while reading XML, leaves an empty URI and a false flag.
 */
package com.dratetro.dmfengine.appdata.amamediafolder;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A monitored folder and whether it is ready for AMA output
 */
@XmlRootElement(name = "outputReadyFolder")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputReadyFolder")
@XStreamAlias("outputReadyFolder")
public class OutputReadyFolder {
	/**
	 * folder URI which is ready for AMA
	 */
	@XmlElement(name = "folderURI", required = true)
	@XStreamAlias("folderURI")
	private String folderURI = "";
	/**
	 * either to output AMA or not
	 */
	@XmlElement(name = "outputReady", required = true)
	@XStreamAlias("outputReady")
	private boolean outputReady = false;
	
	public OutputReadyFolder() {}
	public OutputReadyFolder(String folder , boolean ready) {
		folderURI = folder;
		outputReady = ready;
	}
	
	public boolean isOutputReady() {
		return outputReady;
	}

	public void setOutputReady(boolean outputReady) {
		this.outputReady = outputReady;
	}

	/**
	 * The accessor pair is named getFolder and setFolder, but both read and write the folderURI
	 * field, whose XML element is folderURI.
	 */
	public String getFolder() {
		return folderURI;
	}

	public void setFolder(String folder) {
		this.folderURI = folder;
	}	
}
