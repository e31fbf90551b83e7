/*
 * Stand-in for the platform's agency.exception.DataFaultException, thrown by the middle layer's
 * user information request.
 */
package agency.exception;

public class DataFaultException extends Exception {
    public DataFaultException(String message) {
        super(message);
    }
}
