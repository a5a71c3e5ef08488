/*
 * Holds a list of file-name strings and writes itself out as indented XML through JAXB, with each
 * entry as a FileName element under an aafInputFiles root. Callers fill the list with setAmaAAFs,
 * then call JAXBSerialize; on a marshalling error it logs the message and returns null.
 */
package com.dratetro.dmfengine.workflow;

import java.io.StringWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for a list of AAF input files, serialized with JAXB.
 */
@XmlRootElement(name = "aafInputFiles")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "aafInputFiles")
public class AafInputFiles {
    /**
     * JAXB needs this no-argument constructor to create instances.
     */
    public AafInputFiles() {
    }


    /**
     * Starts as null, so serializing before a list is set writes no FileName elements.
     */
    @XmlElement(name = "FileName", required = true)
    private List<String> amaAAFs = null;


    /**
     * Hands back the stored list itself, so a caller's edits show up in later output.
     */
    public List<String> getAmaAAFs() {
        return amaAAFs;
    }


    public String JAXBSerialize() {
        String xmlResult = null;
        JAXBContext context;

        try {
            // The context is built on each call from this class's annotations.
            context = JAXBContext.newInstance(AafInputFiles.class);
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            xmlResult = stringWriter.toString();
        } catch (JAXBException ex) {
            // Only the exception message is logged, not its stack trace.
            Logger.getLogger(AafInputFiles.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            xmlResult = null;
        }

        return xmlResult;
    }


    public void setAmaAAFs(List<String> amaAAFs) {
        this.amaAAFs = amaAAFs;
    }

}
