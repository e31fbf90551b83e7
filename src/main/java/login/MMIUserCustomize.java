/*
 * Subclass of MMIUser that adds nothing, inheriting every permission lookup unchanged.
 */
package login;

import java.io.Serializable;

public class MMIUserCustomize extends MMIUser implements Serializable {
  public MMIUserCustomize() {
  }
}
