/*
 * Stand-in for the platform's context.model.PsApp: an application of a context.
 */
package context.model;

public class PsApp {
    private String id;

    PsApp(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
