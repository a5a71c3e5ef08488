/*
 * Carries a single profile as the body of a profileRequest document, whose one optional profile
 * child maps to a ProfileInfo.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "profileRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileRequest")
@XStreamAlias("profileRequest")
public class ProfileRequest
{

  @XmlElement(name = "profile")
  @XStreamAlias("profile")
  private ProfileInfo profile = null;

  public ProfileInfo getProfile()
  {
    return profile;
  }

  public void setProfile(ProfileInfo profile)
  {
    this.profile = profile;
  }

  /**
   * JAXB uses this constructor to create the object before filling its field, so the profile
   * starts as null.
   */
  public ProfileRequest()
  {
    super();
  }

  public ProfileRequest(ProfileInfo profile)
  {
    super();
    this.profile = profile;
  }
}
