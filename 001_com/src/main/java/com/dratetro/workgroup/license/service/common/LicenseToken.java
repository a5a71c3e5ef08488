/*
 * Pairs a request's parameters with the status answered for them, both fixed at construction;
 * LicenseRequestManager builds one itself with SERVER_UNAVAILABLE when no service answers.
 */
package com.dratetro.workgroup.license.service.common;

/**
 * A licence request's answer.
 */
public class LicenseToken implements ILicenseToken
{
    private static final long serialVersionUID = 1L;

    private final ILicenseParams m_params;

    private final LicenseStatus m_status;

    public LicenseToken(ILicenseParams params, LicenseStatus status)
    {
        m_params = params;
        m_status = status;
    }

    public ILicenseParams getLicenseParams()
    {
        return m_params;
    }

    public LicenseStatus getStatus()
    {
        return m_status;
    }
}
