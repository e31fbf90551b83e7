/*
 * Stand-in for the platform's agency.exception.LocatorException, thrown by the middle layer's
 * user information request.
 */
package agency.exception;

public class LocatorException extends Exception {
    public LocatorException(String message) {
        super(message);
    }
}
