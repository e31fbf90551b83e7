/*
 * Stand-in for the platform's support.interoper.ServiceNotFoundException: no service is
 * registered under the name asked for.
 */
package support.interoper;

public class ServiceNotFoundException extends Exception {
    public ServiceNotFoundException(String serviceName) {
        super("service not found: " + serviceName);
    }
}
