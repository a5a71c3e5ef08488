package com.dratetro.workgroup.license.service.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The workgroup's licence service, as licence requests find it in the lookup service.
 */
public interface ILicenseService extends Remote
{
    ILicenseToken requestLicense(ILicenseParams params) throws RemoteException;
}
