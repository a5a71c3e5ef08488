/*
 * Stand-in for a class of the JDK's java.rmi.activation package, which Java 17 no longer has.
 * The Jini lookup service (reggie) names it; it is loaded into module java.rmi with
 * --patch-module java.rmi=target/activation (see README, "Workgroup framework").
 * Only the member reggie calls.
 */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ActivationSystem extends Remote
{
    void unregisterObject(ActivationID id) throws ActivationException, UnknownObjectException, RemoteException;
}
