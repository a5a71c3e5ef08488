package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

/**
 * What a licence request asks for.
 */
public interface ILicenseParams extends Serializable
{
    ProductID getProductID();

    FeatureID getFeatureID();

    GroupID getGroupID();

    ILockID getLockID();

    INodeID getNodeID();
}
