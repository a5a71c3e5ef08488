/*
 * Describes a video compression type as an element that carries the name as an attribute and the
 * numeric id as text. For example, new VideoCompressionType(2, "x") marshals under JAXB as
 * videoCompressionType with name="x" and text 2.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "videoCompressionType")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "videoCompressionType")
@XStreamAlias("videoCompressionType")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
public class VideoCompressionType
{

  @XmlAttribute(name = "name", required = false)
  @XStreamAlias("name")
  @XStreamAsAttribute
  private String name = "";

  // An instance built with the no-argument constructor keeps this -1 and an empty name, and still
  // writes both to the XML.
  @XmlValue
  private int vcid = -1;

  // JAXB calls this constructor when reading and then overwrites the defaults with the values it
  // finds.
  public VideoCompressionType()
  {

  }

  // The id comes first and the name second, so swapped arguments fail to compile instead of mixing
  // up the fields.
  public VideoCompressionType(int vcid, String name)
  {
    this.vcid = vcid;
    this.name = name;
  }

  /**
   * Gets the Name property.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the Name property.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Gets the Vcid property.
   */
  public int getVcid()
  {
    return vcid;
  }

  /**
   * Sets the Vcid property.
   */
  public void setVcid(int value)
  {
    this.vcid = value;
  }

}
