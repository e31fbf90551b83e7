/*
 * Stand-in for the platform's file service (agency.FileAccess), over the folder of the setting
 * ems.files (default the folder "files" of the settings folder): a set is a sub-folder.
 */
package agency;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

public class FileAccess {
    private static File root() {
        return new File(System.getProperty("ems.files",
            new File(System.getProperty("ems.config", "config"), "files").getPath()));
    }

    /** The paths of the files of a set, relative to the service's folder. */
    public static Vector SOCKET_DisplayAllSet(String host, String setName, String filter) {
        Vector paths = new Vector();
        String[] names = new File(root(), setName).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names)
                paths.add(setName + "/" + name);
        }
        return paths;
    }

    /** The lines of a file of the service; none when it cannot be read. */
    public static Vector SOCKET_OpenSetNormal(String host, String path, String type, String encoding) {
        try {
            return new Vector(Files.readAllLines(new File(root(), path).toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            return new Vector();
        }
    }
}
