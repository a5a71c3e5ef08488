package com.dratetro.workgroup.remoting;

/**
 * Told when a service joins the workgroup and when it leaves.
 */
public interface IRegistrationListener
{
    void registered(IServiceRegistrant registrant);

    void unregistered(IServiceRegistrant registrant);
}
