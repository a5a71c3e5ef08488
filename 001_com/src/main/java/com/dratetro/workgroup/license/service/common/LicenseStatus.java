package com.dratetro.workgroup.license.service.common;

/**
 * The answer to a licence request.
 */
public enum LicenseStatus
{
    /** The licence is granted. */
    SUCCESS,
    /** The licence service refused the licence. */
    DENIED,
    /** No licence service answered. */
    SERVER_UNAVAILABLE
}
