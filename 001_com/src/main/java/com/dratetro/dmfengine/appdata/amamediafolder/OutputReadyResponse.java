/*
 * Holds the list of folder entries that JAXB and XStream both map to and from an
 * outputReadyResponse XML document. Each entry is written as a repeated outputReadyFolder element
 * directly under the root. Callers build a response empty, from one folder URI and ready flag, or
 * from an existing list.
 */
package com.dratetro.dmfengine.appdata.amamediafolder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Class to allow marshalling and unmarshalling of an outputReadyResponse XML document.
 * This specifies an XML wrapper that can consist of multiple OutputReadyFolder objects
 */
@XmlRootElement(name="outputReadyResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="outputReadyResponse")
@XStreamAlias("outputReadyResponse")
public class OutputReadyResponse {
    
    /**
     * Both annotations write each list item as its own outputReadyFolder element with no wrapping
     * element. The LinkedList default gives the no-argument and single-folder constructors an
     * empty, writable list to start from.
     */
    @XmlElement(name="outputReadyFolder", required=true)
    @XStreamImplicit(itemFieldName="outputReadyFolder")
    private List<OutputReadyFolder> outputReadyFolders = new LinkedList<OutputReadyFolder>();
    
    /**
     * The URI and flag go into a new OutputReadyFolder that is appended to the empty default list,
     * giving a one-element response.
     */
    public OutputReadyResponse(String folderURI, boolean ready) {
        outputReadyFolders.add(new OutputReadyFolder(folderURI, ready));
    }
    
    public OutputReadyResponse() {
        
    }
    
    /**
     * Keeps the caller's list reference rather than a copy, so later changes through either
     * reference show in both; a null argument leaves the field null.
     */
    public OutputReadyResponse(List<OutputReadyFolder> folders) {
        this.outputReadyFolders = folders;
    }
    
    public void setOutputReadyFolders(List<OutputReadyFolder> folders) {
        this.outputReadyFolders = folders;
    }
    
    public List<OutputReadyFolder> getOutputReadyFolders() {
        return this.outputReadyFolders;
    }
    
}
