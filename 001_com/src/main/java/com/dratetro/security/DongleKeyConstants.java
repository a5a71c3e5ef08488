/*
 * Public string constants, one per licensed feature, each a dotted key under the same dongle
 * prefix. Their names follow the same features as the service bit masks in Security, but nothing
 * in this class reads them or pairs them with those masks.
 */
package com.dratetro.security;

public class DongleKeyConstants{
    public static final String CreateProxyKey = "com.dratetro.dms.dongle.STB";
    public static final String SendToArchiveKey = "com.dratetro.dms.dongle.STA";
    public static final String SendToProtoolsKey = "com.dratetro.dms.dongle.STP";
    public static final String ProEncodeKey = "com.dratetro.dms.dongle.Proencode";
    public static final String RPDSKey = "com.dratetro.dms.dongle.DS";
    public static final String TranscodeKey = "com.dratetro.dms.dongle.Transcode";
    public static final String ArchiveKey = "com.dratetro.dms.dongle.Archive";
    public static final String CopyMediaKey = "com.dratetro.dms.dongle.CopyMedia";
    public static final String MoveMediaKey = "com.dratetro.dms.dongle.MoveMedia";
    public static final String IDSKey = "com.dratetro.dms.dongle.IDS";
    public static final String WPSKey = "com.dratetro.dms.dongle.WPS";
}
