/*
 * Stand-in for the platform's agency.exception.ServiceConnectionException, thrown by the middle layer's
 * user information request.
 */
package agency.exception;

public class ServiceConnectionException extends Exception {
    public ServiceConnectionException(String message) {
        super(message);
    }
}
