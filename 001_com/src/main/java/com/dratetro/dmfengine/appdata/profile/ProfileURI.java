/*
 * Maps one profile URI string to the text content of a profileURI element, with no attributes or
 * children.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "profileURI")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileURI")
@XStreamAlias("profileURI")
public class ProfileURI
{

  @XmlValue
  protected String value = null;

  /**
   * Gets the value of the value property.
   */
  public String getValue()
  {
    return value;
  }

  /**
   * Despite its name, this replaces the stored value instead of adding to it, and it is the only
   * setter in the class.
   */
  public void addValue(String profileURI)
  {
    this.value = profileURI;
  }

  public ProfileURI()
  {
    super();
  }

  public ProfileURI(String profileURI)
  {
    super();
    this.value = profileURI;
  }

}
