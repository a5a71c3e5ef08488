package com.dratetro.workgroup.license.service.consumer;

import com.dratetro.workgroup.license.service.common.ILicenseToken;

/**
 * Told the answer to a licence request.
 */
public interface ILicenseRequestListener
{
    void callback(ILicenseToken licenseToken);
}
