/*
 * Stand-in for a class of the JDK's java.rmi.activation package, which Java 17 no longer has.
 * The Jini lookup service (reggie) names it; it is loaded into module java.rmi with
 * --patch-module java.rmi=target/activation (see README, "Workgroup framework").
 */
package java.rmi.activation;

public class UnknownObjectException extends ActivationException
{
    private static final long serialVersionUID = 3425547551622251430L;

    public UnknownObjectException(String message)
    {
        super(message);
    }
}
