package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * The answer to a licence request, with the request.
 */
public interface ILicenseToken extends Serializable
{
    ILicenseParams getLicenseParams();

    LicenseStatus getStatus();
}
