/*
 * Stand-in for the platform's agency.exception.ProxyFaultException, thrown by the middle layer's
 * user information request.
 */
package agency.exception;

public class ProxyFaultException extends Exception {
    public ProxyFaultException(String message) {
        super(message);
    }
}
