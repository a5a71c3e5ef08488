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
 * The severe messages the service logged (kept by the watch manager), returned by GET /errors and as
 * part of the activity status.
 */
@XmlRootElement(name = "dmfErrors")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dmfErrors")
@XStreamAlias("dmfErrors")
public class DMFErrors
{
    @XmlElement(name = "dmfError")
    @XStreamImplicit(itemFieldName = "dmfError")
    private List<String> dmfErrors = new LinkedList<>();

    public DMFErrors()
    {
    }

    public DMFErrors(List<String> errors)
    {
        dmfErrors.addAll(errors);
    }

    public List<String> getDmfErrors()
    {
        return dmfErrors;
    }
}
