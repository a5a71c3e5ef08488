/*
 * Stand-in for a class of the JDK's java.rmi.activation package, which Java 17 no longer has.
 * The Jini lookup service (reggie) names it; it is loaded into module java.rmi with
 * --patch-module java.rmi=target/activation (see README, "Workgroup framework").
 * Without an activation system there is never an activation id: the transient lookup service
 * passes null.
 */
package java.rmi.activation;

import java.io.Serializable;

public class ActivationID implements Serializable
{
    private static final long serialVersionUID = -4608673054848209235L;
}
