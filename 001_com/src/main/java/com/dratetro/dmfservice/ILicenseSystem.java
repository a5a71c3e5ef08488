package com.dratetro.dmfservice;

/**
 * Started once at service startup, then queried through DMFServiceApplication.isAuthorized.
 */
public interface ILicenseSystem
{
    public static final String INVALID_LICENSE = "Valid Avid license is not available.";

    void start();
    
    boolean isAuthorized();

    /** Whether the licence is overridden; only an internal user can override it. */
    boolean GetOverwriteLicense();

    void SetOverwriteLicense(boolean overwrite);
}
