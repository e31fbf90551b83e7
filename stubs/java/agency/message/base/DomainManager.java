/*
 * Stand-in for the platform's agency.message.base.DomainManager: this workstation's domain.
 */
package agency.message.base;

public class DomainManager {
    public static String getLocalDomain() {
        return "local";
    }
}
