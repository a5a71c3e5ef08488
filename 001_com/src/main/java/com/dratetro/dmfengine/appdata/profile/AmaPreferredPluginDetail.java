/*
 * Names a preferred plugin by display name and UUID, mapped by JAXB and XStream to the
 * amaPreferredPluginDetail element that LinkDetail nests. Both elements are marked required, but
 * nothing in the class checks the fields. Objects come from the no-argument constructor, from the
 * name-and-GUID constructor, or from XML.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Preferred plugin detail for deciding how to link.
 *
 */

@XmlRootElement(name="amaPreferredPluginDetail")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="amaPreferredPluginDetail")
@XStreamAlias("amaPreferredPluginDetail")
public class AmaPreferredPluginDetail {
    
    // --- AMA Preferred Plugin Detail ----
    
    @XmlElement(name="amaPluginName", required=true)
    @XStreamAlias("amaPluginName")
    private String amaPluginName = "";

    /**
     * Leaves the name empty rather than null, so an unset name still marshals as an empty element;
     * the GUID stays null and is left out.
     */
    public AmaPreferredPluginDetail() {
        
    }
    
    /**
     * The arguments are stored unchecked. A null name replaces the empty default and drops the
     * element when marshalling.
     */
    public AmaPreferredPluginDetail(String pluginName, UUID pluginGUID) {
        this.amaPluginGUID = pluginGUID;
        this.amaPluginName = pluginName;
    }
    
    /**
     * @return the amaPluginName
     */
    public String getAmaPluginName() {
        return amaPluginName;
    }

    /**
     * @param amaPluginName the amaPluginName to set
     */
    public void setAmaPluginName(String amaPluginName) {
        this.amaPluginName = amaPluginName;
    }
    
    @XmlElement(name="amaPluginGUID", required=true)
    @XStreamAlias("amaPluginGUID")    
    private UUID amaPluginGUID = null;

    /**
     * @return the amaPluginGUID
     */
    public UUID getAmaPluginGUID() {
        return amaPluginGUID;
    }

    /**
     * @param amaPluginGUID the amaPluginGUID to set
     */
    public void setAmaPluginGUID(UUID amaPluginGUID) {
        this.amaPluginGUID = amaPluginGUID;
    }
    
}
