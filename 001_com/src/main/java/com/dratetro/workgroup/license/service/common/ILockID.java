package com.dratetro.workgroup.license.service.common;

/**
 * What a licence is locked to.
 */
public interface ILockID
{
}
