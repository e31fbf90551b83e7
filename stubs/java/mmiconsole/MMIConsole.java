/*
 * Stand-in for the platform's console (mmiconsole.MMIConsole): its start of the workstation's
 * services in this process, the registry, the login service and the mmiconsole service.
 */
package mmiconsole;

import java.rmi.RemoteException;

import login.LoginService;
import login.MMIConsoleServices;
import support.interoper.ServiceManager;

public class MMIConsole {
    public static void initServices() {
        try {
            ServiceManager.createRegistry();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        new LoginService().register();
        MMIConsoleServices.getInstance(null).register();
    }
}
