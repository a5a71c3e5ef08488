/*
 * Parses a dotted version string of up to four parts (major.minor.micro.qualifier), validates each
 * part, and compares versions by weighted numeric difference. The static parse creates the
 * instance and runs checkVersionParts, which assigns the parts from the last one present down to
 * major. Parts that are absent keep their "00" or "xyz" defaults, so "3" parses as 3.00.00 with
 * suffix xyz. compareTo adds the major, minor and micro differences scaled by 10000, 100 and 1, so
 * the qualifier suffix never affects ordering.
 */
package com.dratetro.dms.upgrade;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Version implements Versioning<Version> {
    /**
     * Each numeric part is limited to two digits, 0 to 99, so minor and micro differences together
     * reach at most 99*100 + 99 = 9999, less than one major step. The sign of compareTo therefore
     * follows major first, then minor, then micro.
     */
    public static final int MAJOR_VER_WEIGHT_FACTOR = 10000;
    public static final int MINOR_VER_WEIGHT_FACTOR = 100;
    public static final int MICRO_VER_WEIGHT_FACTOR = 1;

    private String versionString = "00.00.00.xyz"; // default value
    private String versionMajor = "00"; // non-negative integer format
    private String versionMinor = "00"; // non-negative integer format
    private String versionMicro = "00"; // non-negative integer format
    private String versionQualifierSuffix = "xyz";

    /**
     * This is the raw split result, and it is also included in equals and hashCode.
     */
    private String[] versionParts;
    
    static public Version parse(String verString) throws IllegalVersionException{
        Version ver = new Version(verString);
        ver.parse();
        return ver;
    }
    private Version(String versionString)
    {
        this.versionString = versionString;
    }
    private void parse() throws IllegalVersionException {
        // At most four tokens are produced and empty tokens are kept. So "1..2" gives an empty
        // minor part, which fails validation, and any dots after the third stay inside the suffix,
        // e.g. "1.2.3.a.b" has suffix "a.b".
        this.versionParts = StringUtils.splitPreserveAllTokens(this.versionString, ".", 4);
        checkVersionParts();
    }
    private void checkVersionParts() throws IllegalVersionException {
        // Null, or an empty array as produced from an empty string, is rejected here; the split
        // limit keeps the length at four or less.
        if (versionParts == null || versionParts.length == 0 || versionParts.length > 4) {
            throw new IllegalVersionException("Error in parsing malformed version string:" + getVersionStringInfo());
        }
        // parts fall through so every present part is validated
        switch (versionParts.length) {
        case 4:
            setVersionQualifierSuffix(versionParts[3]);
        case 3:
            setVersionMicro(versionParts[2]);
        case 2:
            setVersionMinor(versionParts[1]);
        case 1:
            setVersionMajor(versionParts[0]);
            break;
        default:
            break;
        }
        return; // end of check
    }

    /**
     * Get underlying version string
     */
    public String getVersionString(){
        return versionString;
    }
    /**
     * Get version major part
     */
    public String getMajor(){
        return versionMajor;
    }
    /**
     * Get version minor part 
     */
    public String getMinor(){
        return versionMinor;
    }
    /**
     * Get version micro part
     */
    public String getMicro(){
        return versionMicro;
    }
    /**
     * Get version qualifier suffix initially if exists
     */
    public String getQualifierSuffix(){
        return versionQualifierSuffix;
    }
    private String getVersionStringInfo() {
        return "Version string:[" + this.getVersionString() + "]";
    }
    private void setVersionMajor(String verMajor) throws IllegalVersionException {
        try {
            // Blank parts, parts with any non-digit such as a sign or a space, and three-digit
            // parts like "100" or "-1" are rejected. Each Validate failure is rewrapped with the
            // full version string.
            Validate.isTrue(StringUtils.isNotBlank(verMajor)  , "Major version part is empty");
            Validate.isTrue(StringUtils.isNumeric(verMajor)  , "Major version part is not in numeric form.");
            Validate.isTrue(verMajor.length() <= 2  , "Major version digit counts must be 2 or 1");
            this.versionMajor = verMajor;
        } catch (Exception ex) {
            throw new IllegalVersionException(getVersionStringInfo(), ex);
        }
    }
    private void setVersionMinor(String verMinor) throws IllegalVersionException {
        try {
            Validate.isTrue(StringUtils.isNotBlank(verMinor), "Minor version part is empty");
            Validate.isTrue(StringUtils.isNumeric(verMinor)  , "Minor version part is not in numeric form.");
            Validate.isTrue(verMinor.length() <= 2           , "Minor version digit counts must be 2 or 1");
            this.versionMinor = verMinor;
        } catch (Exception ex) {
            throw new IllegalVersionException(getVersionStringInfo(), ex);
        }
    }
    private void setVersionMicro(String verMicro) throws IllegalVersionException {
        try {
            Validate.isTrue(StringUtils.isNotBlank(verMicro), "Micro version part is empty");
            Validate.isTrue(StringUtils.isNumeric(verMicro)  , "Micro version part is not in numeric form.");
            Validate.isTrue(verMicro.length() <= 2           , "Micro version digits count must be 2 or 1");
            this.versionMicro = verMicro;
        } catch (Exception ex) {
            throw new IllegalVersionException(getVersionStringInfo(), ex);
        }
    }
    /**
     * Set version qualifier suffix if exists.
     * @param verQualifierSuffix can be empty
     * @throws IllegalVersionException
     */
    private void setVersionQualifierSuffix(String verQualifierSuffix) throws IllegalVersionException {
        try {
            // The suffix may be empty, as in "1.2.3.", because an empty string counts as
            // ASCII-printable.
            Validate.isTrue(StringUtils.isAsciiPrintable(verQualifierSuffix), "Qualifier suffix version part is not in ASCII-printable form.");
            this.versionQualifierSuffix = verQualifierSuffix;
        } catch (Exception ex) {
            throw new IllegalVersionException(getVersionStringInfo(), ex);
        }
    }

    static private class MajorVersionComparator implements Comparator<Version> {
        public int compare(Version v1, Version v2)
        {
            int major1 = Integer.parseInt(v1.getMajor());
            int major2 = Integer.parseInt(v2.getMajor());
            // This is a weighted difference, e.g. majors 3 and 1 give 20000. Parts of a parsed
            // Version were checked to be one or two digits, so parseInt does not fail on them.
            return (major1 - major2) * MAJOR_VER_WEIGHT_FACTOR;
        }
    }

    static private class MinorVersionComparator implements Comparator<Version> {
        public int compare(Version v1, Version v2)
        {
            int minor1 = Integer.parseInt(v1.getMinor());
            int minor2 = Integer.parseInt(v2.getMinor());
            return (minor1 - minor2) * MINOR_VER_WEIGHT_FACTOR;
        }
    }

    static private class MicroVersionComparator implements Comparator<Version> {
        public int compare(Version v1, Version v2)
        {
            int micro1 = Integer.parseInt(v1.getMicro());
            int micro2 = Integer.parseInt(v2.getMicro());
            return (micro1 - micro2) * Version.MICRO_VER_WEIGHT_FACTOR;
        }
    }

    @Override
    public int hashCode() {
        // The hash is built from the same fields that equals compares, including the split array,
        // so equal objects share a hash.
        return new HashCodeBuilder(17, 37).
                append(this.versionString).
                append(this.versionMajor).
                append(this.versionMinor).
                append(this.versionMicro).
                append(this.versionQualifierSuffix).
                append(this.versionParts).
                toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) { 
            return false;
        }
        if(obj == this) { 
            return true;
        }
        if(obj.getClass() != getClass()) {
            return false;
        }
        Version rhs = (Version) obj;
        // Equality is textual, so "1.2" and "01.02" are unequal here even though compareTo returns
        // 0 for them.
        return new EqualsBuilder()
        .append(this.versionString, rhs.versionString)
        .append(this.versionMajor, rhs.versionMajor)
        .append(this.versionMinor, rhs.versionMinor)
        .append(this.versionMicro, rhs.versionMicro)
        .append(this.versionQualifierSuffix, rhs.versionQualifierSuffix)
        .append(this.versionParts, rhs.versionParts)
        .isEquals();
    }

    @Override
    public String toString() {
        // This appends Object's default class-name-and-hash form to the version string.
        return getVersionString() + super.toString();
    }

    /**
     * Return 0 if versions are equal else the weighted difference between versions
     */
    public int compareTo(Version v) {
        // For example, 2.00.00 against 1.99.99 gives 10000 - 9900 - 99 = 1, which is still
        // positive; the result is a weighted difference, not just -1, 0 or 1.
        int diff_major = compareToMajorVersion(v);
        int diff_minor = compareToMinorVersion(v);
        int diff_micro = compareToMicroVersion(v);
        return diff_major + diff_minor + diff_micro;
    }

    /**
     * Return 0 if major versions are equal else the weighted difference between major versions
     */
    public int compareToMajorVersion(Version v) {
        Comparator<Version> vc = new MajorVersionComparator(); 
        return vc.compare(this, v);
    }

    /**
     * Return 0 if minor versions are equal else the weighted difference between minor versions
     */
    public int compareToMinorVersion(Version v) {
        Comparator<Version> vc = new MinorVersionComparator(); 
        return vc.compare(this, v);
    }

    /**
     * Return 0 if micro versions are equal else the difference between micro versions
     */
    public int compareToMicroVersion(Version v) {
        Comparator<Version> vc = new MicroVersionComparator(); 
        return vc.compare(this, v);
    }
}
