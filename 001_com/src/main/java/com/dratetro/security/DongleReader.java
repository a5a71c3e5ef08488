package com.dratetro.security;

/**
 * Reads the licence dongle through the native library AvSecurityJNI (loaded by Security). The
 * values come back encoded; DongleReaderDecoder decodes them. Without the library and the dongle
 * none of these can be called, and Security refuses every licence.
 */
class DongleReader {

    native long GetMaxNumOfProviders();

    native long GetVer();

    native long GetSystemID();

    native long GetSerialNumber();

    native long IsValidDongle();

    native long IsValidDMSService();

    native long IsValidDMSService2();

    native long GetModel();

    native long IsValidMediaComposerDongle();

    native long GetLibraryVersion();
}
