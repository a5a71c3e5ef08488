package com.dratetro.workgroup.framework.systemconfig.common;

/**
 * How the administrator is authenticated; stored by name as "AuthenticationMethod".
 */
public enum AuthenticationMethodEnum
{
    INTERNAL,
    INTERPLAYENGINE,
    ULS
}
