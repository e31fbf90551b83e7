/*
 * Stand-in for the platform's agency.MidLayerAccessException: a request to the middle layer
 * failed.
 */
package agency;

public class MidLayerAccessException extends Exception {
    public MidLayerAccessException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
