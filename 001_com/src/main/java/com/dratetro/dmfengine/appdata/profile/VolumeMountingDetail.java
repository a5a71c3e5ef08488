package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for VolumeMountingDetail complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="VolumeMountingDetail"&gt;
 * &lt;complexContent&gt;
 * &lt;sequence&gt;
 * &lt;element name="doNotCheckPreviousForModifications" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 * &lt;/sequence&gt;
 * &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlRootElement(name = "volumeMountingDetail")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "volumeMountingDetail")
@XStreamAlias("volumeMountingDetail")
public class VolumeMountingDetail
{

  /**
   * The field is a primitive, so the element is always marshalled, even when false. A document
   * without it unmarshals as false.
   */
  @XmlElement(name = "doNotCheckPreviousForModifications", required = true)
  @XStreamAlias("doNotCheckPreviousForModifications")
  private boolean doNotCheckPreviousForModifications = false;

  /**
   * JAXB needs this no-argument constructor to unmarshal. It keeps the default of false.
   */
  public VolumeMountingDetail()
  {

  }

  /**
   * Used to build the detail with the flag already decided, without a separate setter call.
   */
  public VolumeMountingDetail(boolean doNotCheckPreviousForModifications)
  {
    this.doNotCheckPreviousForModifications = doNotCheckPreviousForModifications;
  }

  /**
   * Gets the value of the doNotCheckPreviousForModifications property.
   */
  public boolean isDoNotCheckPreviousForModifications()
  {
    return doNotCheckPreviousForModifications;
  }

  /**
   * Sets the value of the doNotCheckPreviousForModifications property.
   */
  public void setDoNotCheckPreviousForModifications(boolean value)
  {
    this.doNotCheckPreviousForModifications = value;
  }

}
