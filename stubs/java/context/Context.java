/*
 * Stand-in for the platform's context.Context: the names of the contexts.
 */
package context;

public class Context {
    public static final String REALTIME = "realtime";
}
