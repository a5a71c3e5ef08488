/*
 * Static helpers that compare, check and describe the versions held in ServiceInfo, using Version
 * to parse the trimmed version strings. A further helper pulls a ServiceInfo out of
 * service-definition XML. toDMSResult maps the comparison of a current service and a target
 * service onto a DMSResult code.
 */
package com.dratetro.dms.upgrade;

import com.dratetro.dms.utils.BadDMSXMLException;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceDefinition;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.XMLParser;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import org.apache.commons.io.IOUtils;

public class ServiceVersionUtil {
    
    /**
     * The result is the weighted difference of s1 minus s2 and is positive when s1 is newer, e.g.
     * 1.02.00 against 1.01.05 gives 100 - 5 = 95.
     */
    static public int compare(ServiceInfo s1, ServiceInfo s2) throws IllegalVersionException {
        Version v1 = Version.parse(s1.getVersion().trim());
        Version v2 = Version.parse(s2.getVersion().trim());
        return v1.compareTo(v2);
    }
    static public boolean validateConformance(ServiceInfo s) {
        // Only an IllegalVersionException makes the result false; any other Throwable is swallowed
        // and true is returned.
        boolean valid = true;
        try {
            Version.parse(s.getVersion().trim());
        } catch (IllegalVersionException ex) {
            valid = false;
        } catch (Throwable e) {
        }
        return valid;
    }
    static public void check(ServiceInfo s) throws IllegalVersionException {
        Version.parse(s.getVersion().trim());
    }
    /**
     * A null current service yields errNoServiceExists. Otherwise, an unparsable version on either
     * side yields errNonConformantVersionService, and the sign of current minus target selects
     * same, lower or higher. For example, a current 1.0 against a target 2.0 gives
     * errLowerVersionServiceExists.
     */
    static public DMSResult toDMSResult(ServiceInfo current, ServiceInfo target) {
        DMSResult result = DMSResult.errNoServiceExists;
        if (current == null) {
            return result; // no service exists
        }
        // both of current and target service exists
        int diff = 0;
        try {
            diff = ServiceVersionUtil.compare(current, target);
        } catch (IllegalVersionException ex) {
            result = DMSResult.errNonConformantVersionService;
            return result;
        }
        if (diff == 0) {
            result = DMSResult.errSameVersionServiceExists;
        } else if (diff  < 0) {
            result = DMSResult.errLowerVersionServiceExists;
        } else if (diff  > 0) {
            result = DMSResult.errHigherVersionServiceExists;
        }
        return result;
    }
    static public ServiceInfo parseForServiceInfo(String svcXMLString) throws BadDMSXMLException {
        ServiceInfo info = null;
        XMLParser x = new XMLParser(svcXMLString);
        ServiceDefinition sd = null;
        Object o = x.getObject();
        // Null is returned when the parsed root object is not a ServiceDefinition.
        if (o instanceof ServiceDefinition){
            sd = (ServiceDefinition)o;
        }
        if (sd != null) {
            info = sd.getInfo();
        }
        return info;
    }

    static public StringBuilder getFormattedVersionInfo(ServiceInfo serviceInfo) {
        // The UI name is used as is, while the other fields are trimmed; the text starts with two
        // line separators, and each value is shown in brackets.
        String verName = serviceInfo.getUIName();
        String verID = serviceInfo.getName().trim();
        String verStr = serviceInfo.getVersion().trim();
        String verVendor = serviceInfo.getManufacturer().trim();
        StringBuilder sb = new StringBuilder("")
        .append(IOUtils.LINE_SEPARATOR)
        .append(IOUtils.LINE_SEPARATOR)
        .append(LocalizationHelper.getString("Upgrade version details")).append(":")
        .append(IOUtils.LINE_SEPARATOR)
        .append(LocalizationHelper.getString("Name")).append(": [")
        .append(verName).append("]")
        .append(IOUtils.LINE_SEPARATOR)
        .append(LocalizationHelper.getString("ID")).append(": [")
        .append(verID).append("]")
        .append(IOUtils.LINE_SEPARATOR)
        .append(LocalizationHelper.getString("Version")).append(": [")
        .append(verStr).append("]")
        .append(IOUtils.LINE_SEPARATOR)
        .append(LocalizationHelper.getString("Vendor")).append(": [")
        .append(verVendor).append("]")
        ;
        return sb;
    }
}
