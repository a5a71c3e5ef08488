package com.dratetro.workgroup.license.service.common;

/**
 * The node (service) asking for a licence.
 */
public interface INodeID
{
}
