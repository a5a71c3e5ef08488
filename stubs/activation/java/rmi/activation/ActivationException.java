/*
 * Stand-in for a class of the JDK's java.rmi.activation package, which Java 17 no longer has.
 * The Jini lookup service (reggie) names it; it is loaded into module java.rmi with
 * --patch-module java.rmi=target/activation (see README, "Workgroup framework").
 */
package java.rmi.activation;

public class ActivationException extends Exception
{
    private static final long serialVersionUID = -4320118837291406071L;

    public ActivationException()
    {
    }

    public ActivationException(String message)
    {
        super(message);
    }

    public ActivationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
