/*
 * Stand-in for the platform's permmanager.model.Group: a user group that the login service keeps.
 */
package permmanager.model;

import java.io.Serializable;

public class Group implements Serializable {
}
