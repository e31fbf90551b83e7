/*
 * Forwards login, logout, session-query and exit requests to the service registered as
 * "loginService" through ServiceManager.invoke, from a lazily created singleton. Every invoke call
 * catches ServiceNotFoundException and RemoteException, so callers see null or nothing on failure;
 * login also records the user with MMIUser.userLogin when the service answers 0. The exit methods
 * return at once when SystemConfig reports a web run, and otherwise end the JVM, even when the
 * service cannot be reached.
 */
package login;

import agency.message.perm.PermAgency;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

import mmiconsole.MMIConsole;

import support.SystemConfig;
import support.interoper.ServiceManager;
import support.interoper.ServiceNotFoundException;

public class LoginCtrl {
	private static LoginCtrl instance = null;
	/**
	 * Cached copy refreshed by getLoginMMIUser and cleared by logout. When the remote call fails,
	 * getLoginMMIUser returns the previous cached value.
	 */
	MMIUser loginUser = null;
	private LoginCtrl() {
	}
	public synchronized static LoginCtrl getInstance() {
		if (instance == null) {
			instance = new LoginCtrl();
		}
		return instance;
	}

	/**
	 * The name of the user logged in through the service, null when nobody is or the service is
	 * unreachable.
	 */
	public String getLoginMMIUserName() {
		try {
			return (String) ServiceManager.invoke("loginService", "getLoginMMIUserName", null);
		} catch (ServiceNotFoundException e) {
		} catch (RemoteException e) {
		}
		return null;
	}
	
	public synchronized MMIUser getLoginMMIUser() {
		try {
			loginUser = (MMIUser) ServiceManager.invoke("loginService", "getLoginMMIUser", null);
		} catch (ServiceNotFoundException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return loginUser;
	}
	public Integer login(String userName, String password, String rem) {
		try {
			// Returns null when the service is missing, the remote call fails or the service
			// fails inside; callers must check before unboxing.
			Integer res = (Integer) ServiceManager.invoke("loginService", "login", 
						new String[] {userName, password, rem});
			// Only code 0 counts as success and marks the user as logged in locally.
			if (res != null && res.intValue() == 0)
				MMIUser.userLogin(userName);
			return res;
		} catch (ServiceNotFoundException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void logout() {
		logout(true);
	}
	public void logout(boolean shouldReset) {
		try {
			// The cache is cleared before the remote call, so it is empty even when the service is
			// unreachable.
			loginUser = null;
			ServiceManager.invoke("loginService", "logout", 
						shouldReset);
		} catch (ServiceNotFoundException e) {
		} catch (RemoteException e) {
		}
		
	}
	void addOpenUIRec(String intfName, String userName) {
		
		try {
			ServiceManager.invoke("loginService", "addOpenUIRec", 
						new String[] {intfName, userName});
		} catch (ServiceNotFoundException e) {
		} catch (RemoteException e) {
		}
	}
	Vector getOpenUIRec() {
		try {
			// Null means the service was missing or the call failed.
			return (Vector) ServiceManager.invoke("loginService", "getOpenUIRec", null);
		} catch (ServiceNotFoundException e) {
		} catch (RemoteException e) {
		}
		return null;
	}
	public void exit(String confirmInfo)  {
		exit(confirmInfo,Boolean.TRUE);
	}
   /**
     * Ends the process unless running on the web.
     * @param confirmInfo - passed to the login service when asking whether to exit
     * @param confirm - a Boolean; the process only exits on the service's consent if this is true
     */
    public void exit(String confirmInfo, Serializable confirm)  {
    	if (SystemConfig.isWeb())
    		return;
        try {
            Boolean exitProcess;
            exitProcess = (Boolean) ServiceManager.invoke("loginService", "getExitProcess", confirmInfo);
            if (exitProcess != null  && exitProcess.booleanValue()) {
                // confirm must be a non-null Boolean, or this cast and unboxing throw.
                if ((Boolean ) confirm) {
                    System.exit(0);
                }
            }
            // The service declined to exit or answered null, so the process keeps running.
            return;
        }
        catch (ServiceNotFoundException e) {
        } catch (RemoteException e) {
        }
        // Reached only when the service is missing or the remote call fails.
        System.exit(0);
    }

    public void exitApp(String confirmInfo)  {
    	if (SystemConfig.isWeb())
    		return;
    	try {
    		Boolean exitProcess;
    		exitProcess = (Boolean) ServiceManager.invoke("loginService", "getExitProcess", confirmInfo);
    		if (exitProcess != null  && exitProcess.booleanValue()) {
    			System.exit(0);
    		}
    		return;
    	}
    	catch (ServiceNotFoundException e) {
    	} catch (RemoteException e) {
    	}
    	System.exit(0);
    }
    public void setFingerPrint(byte[] finger) {
    	try {
			ServiceManager.invoke("loginService", "setFingerPrint", finger);
		} catch (ServiceNotFoundException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    public static void directLogIn() {
    	// Starts the console services when no registry answers on the default port, so the invoke
    	// below can find the login service.
    	boolean registySetup = ServiceManager.checkRegistry(ServiceManager.getDefaultPort());
		if (!registySetup)   {
			MMIConsole.initServices();
		}
		// Uses the first entry read from the current login file; when it is null, no login is
		// attempted.
		String userName = PermAgency.readCurLoginFile()[0];
		if (userName != null) {
			try {
				ServiceManager.invoke("loginService", "directLogIn", userName);
			} catch (ServiceNotFoundException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    }
}
