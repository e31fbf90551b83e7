/*
 * Stand-in for the platform's support.interoper.ServiceManager: services and messages between
 * the processes of this machine, over a java.rmi registry on the loopback address at the port
 * of the setting ems.rmi.port (default 1099). A message is delivered through a listener service
 * that each process which adds a listener registers under LISTENER_PREFIX.
 */
package support.interoper;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

public class ServiceManager {
    private static final String LISTENER_PREFIX = "@listener/";
    private static final Hashtable<String, Operate> exported = new Hashtable<String, Operate>();
    private static final Hashtable<Integer, Object[]> listeners = new Hashtable<Integer, Object[]>();
    private static int nextListenerID = 1;
    private static String listenerServiceName = null;

    static {
        if (System.getProperty("java.rmi.server.hostname") == null)
            System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    private static final RMIServerSocketFactory loopback = new LoopbackSocketFactory();

    static class LoopbackSocketFactory implements RMIServerSocketFactory, Serializable {
        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
        public boolean equals(Object o) {
            return o instanceof LoopbackSocketFactory;
        }
        public int hashCode() {
            return 1;
        }
    }

    public static int getDefaultPort() {
        return Integer.getInteger("ems.rmi.port", 1099).intValue();
    }

    private static Registry getRegistry() throws RemoteException {
        return LocateRegistry.getRegistry("127.0.0.1", getDefaultPort());
    }

    /** Whether a registry answers on the port of this machine. */
    public static boolean checkRegistry(int port) {
        try {
            LocateRegistry.getRegistry("127.0.0.1", port).list();
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /** Starts the registry in this process when none answers yet. */
    public static synchronized void createRegistry() throws RemoteException {
        if (checkRegistry(getDefaultPort()))
            return;
        try {
            LocateRegistry.createRegistry(getDefaultPort(), null, loopback);
        } catch (RemoteException e) {
            if (!checkRegistry(getDefaultPort()))
                throw e;
        }
    }

    public static synchronized boolean registerService(String name, Operate operate) {
        try {
            Operate stub;
            try {
                stub = (Operate) UnicastRemoteObject.exportObject(operate, 0, null, loopback);
            } catch (ExportException e) {
                stub = (Operate) UnicastRemoteObject.toStub(operate);
            }
            Operate old = exported.put(name, operate);
            if (old != null && old != operate)
                UnicastRemoteObject.unexportObject(old, true);
            getRegistry().rebind(name, stub);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized boolean unregisterService(String name) {
        try {
            Operate operate = exported.remove(name);
            if (operate != null)
                UnicastRemoteObject.unexportObject(operate, true);
            getRegistry().unbind(name);
            return true;
        } catch (NotBoundException e) {
            return false;
        } catch (RemoteException e) {
            return false;
        }
    }

    public static Operate lookupService(String name) throws ServiceNotFoundException {
        try {
            return (Operate) getRegistry().lookup(name);
        } catch (NotBoundException e) {
            throw new ServiceNotFoundException(name);
        } catch (RemoteException e) {
            throw new ServiceNotFoundException(name);
        }
    }

    public static Serializable invoke(String name, String methodName, Serializable argument)
            throws ServiceNotFoundException, RemoteException {
        return lookupService(name).invoke(methodName, argument);
    }

    /** Hands the message to the listeners of the topic in every process of this machine. */
    public static void sendMessage(String topic, Serializable message) {
        String[] names;
        try {
            names = getRegistry().list();
        } catch (RemoteException e) {
            return;
        }
        for (String name : names) {
            if (!name.startsWith(LISTENER_PREFIX))
                continue;
            try {
                invoke(name, topic, message);
            } catch (ServiceNotFoundException e) {
            } catch (RemoteException e) {
                // the process of this listener has ended
                try {
                    getRegistry().unbind(name);
                } catch (Exception ex) {
                }
            }
        }
    }

    public static synchronized int addMessageListener(RemoteMessageListener listener, String topic) {
        if (listenerServiceName == null) {
            listenerServiceName = LISTENER_PREFIX + UUID.randomUUID();
            registerService(listenerServiceName, new Operate() {
                public Serializable invoke(String topic, Serializable message) {
                    deliver(topic, message);
                    return null;
                }
            });
        }
        int id = nextListenerID++;
        listeners.put(id, new Object[] {listener, topic});
        return id;
    }

    public static void removeMessageListener(int listenerID) {
        listeners.remove(listenerID);
    }

    private static void deliver(String topic, final Serializable message) {
        for (Object[] entry : new Vector<Object[]>(listeners.values())) {
            if (!topic.equals(entry[1]))
                continue;
            final RemoteMessageListener listener = (RemoteMessageListener) entry[0];
            new Thread("message " + topic) {
                public void run() {
                    listener.remoteMessageReceived(message);
                }
            }.start();
        }
    }

    public static GraphicsDevice getDefaultScreenDevice() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }
}
