/*
 * Stand-in for the platform's support.custominfo.PrivInfo: one function of the workstation's
 * function list.
 */
package support.custominfo;

public class PrivInfo {
    private int funcID;

    PrivInfo(int funcID) {
        this.funcID = funcID;
    }

    public int getFuncID() {
        return funcID;
    }
}
