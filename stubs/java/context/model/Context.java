/*
 * Stand-in for the platform's context.model.Context: the contexts (context_def, realtime = 0)
 * and their applications (context_app) in the middle layer's stand-in database.
 */
package context.model;

import java.util.ArrayList;
import java.util.Vector;

import agency.MidLayerAccessException;
import support.DataClient;

public class Context {
    private String id;

    Context(String id) {
        this.id = id;
    }

    static ArrayList read(int realtime) {
        ArrayList list = new ArrayList();
        try {
            Vector rows = DataClient.query("select id from context_def where realtime = ? order by id", realtime);
            for (int i = 0; i < rows.size(); i++) {
                String id = (String) ((Vector) rows.get(i)).get(0);
                list.add(realtime == 1 ? new RealtimeContext(id) : new Context(id));
            }
        } catch (MidLayerAccessException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList getAllContexts() {
        return read(0);
    }

    public String getId() {
        return id;
    }

    public ArrayList getPsApps() {
        ArrayList apps = new ArrayList();
        try {
            Vector rows = DataClient.query("select app_id from context_app where context_id = ? order by app_id", id);
            for (int i = 0; i < rows.size(); i++)
                apps.add(new PsApp((String) ((Vector) rows.get(i)).get(0)));
        } catch (MidLayerAccessException e) {
            e.printStackTrace();
        }
        return apps;
    }
}
