/*
 * Wraps a single output file path as an outputAMAFile element for JAXB and XStream; OutputAMAFiles
 * compares these entries by fileName when adding or removing.
 */
package com.dratetro.dmfengine.appdata;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "outputAMAFile")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputAMAFile")
@XStreamAlias("outputAMAFile")
public class OutputAMAFile {
     /**
     * fully qualified-path to the AMA file related to this clip
     */
    @XmlElement(name = "fileName", required = false)
    @XStreamAlias("fileName")
    private String fileName = null;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * JAXB needs this constructor to create instances while reading; fileName stays null until it
     * is set.
     */
    public OutputAMAFile() {
        
    }

    public OutputAMAFile(String fileName) {
        this.fileName = fileName;
    }
}
