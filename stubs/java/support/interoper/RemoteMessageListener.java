/*
 * Stand-in for the platform's message listener (support.interoper.RemoteMessageListener): it
 * receives the messages that any process of this machine sends on a topic.
 */
package support.interoper;

import java.io.Serializable;

public interface RemoteMessageListener {
    void remoteMessageReceived(Serializable message);
}
