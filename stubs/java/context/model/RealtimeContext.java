/*
 * Stand-in for the platform's context.model.RealtimeContext: the real-time contexts
 * (context_def, realtime = 1).
 */
package context.model;

import java.util.ArrayList;

public class RealtimeContext extends Context {
    RealtimeContext(String id) {
        super(id);
    }

    public static ArrayList getAllRealtimeContexts() {
        return read(1);
    }
}
