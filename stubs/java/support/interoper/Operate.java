/*
 * Stand-in for the platform's service interface (support.interoper.Operate): a service that
 * other processes of this machine call by name through ServiceManager, over java.rmi.
 */
package support.interoper;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Operate extends Remote {
    Serializable invoke(String methodName, Serializable argument) throws RemoteException;
}
