package login;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import support.CustomUtilities;
import support.PaintedPanel;

/** 本类封装了系统的图标,登录之后使用此类中的方法来增加登录用户拥有的图标

 * */

public class IconPanel extends JPanel {
  private JTabbedPane tabPane = new JTabbedPane();
  private HashMap groups = new HashMap();

  public IconPanel() {
      super(new BorderLayout());
      add(tabPane, BorderLayout.CENTER);
      setOpaque(false);
      setVisible(false);
  }

  public void add(UIIcon icon) {
      // Icons are grouped by group name; the first icon of a new group creates its tab, later ones
      // reuse that tab's panel.
      JPanel panel = (JPanel) groups.get(icon.getGroupName());
      if (panel == null) {
          panel = addTab(icon);
      }
      panel.add(icon);
  }

  private JPanel addTab(UIIcon icon) {
      JScrollPane sp = new JScrollPane();
      PaintedPanel panel = new PaintedPanel(new FlowLayout(FlowLayout.LEFT, 1, 1)) {
          public Dimension getPreferredSize() {
              Dimension preferredSize = super.getPreferredSize();
              // The preferred width is capped to the scroll pane's visible width minus room for
              // the vertical scrollbar, and the height grows in proportion so the wrapped icons
              // keep roughly the same area; e.g. preferred 600x40 in a 314-wide pane gives a
              // visible width of 300 and becomes 300x80.
              // Before the scroll pane is laid out (visible width not above 0) the size is left as
              // it is.
              int visibleWidth = sp.getWidth() - 14;  //14 is vertical scrollbar's width
              if (visibleWidth > 0 && preferredSize.width > visibleWidth) {
                  preferredSize.height = preferredSize.width * preferredSize.height / visibleWidth;
                  preferredSize.width = visibleWidth;
              }
              return preferredSize;
          }
      };

      panel.setBackgroundIcon(CustomUtilities.bg2Icon);
      sp.setViewportView(panel);
      sp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), sp.getBorder()));
      sp.setOpaque(false);

      groups.put(icon.getGroupName(), panel);
      tabPane.addTab(icon.getGroupName(), sp);
      return panel;
  }

  /**
   * Clears both the tabs and the group map together, so a later add() rebuilds a tab instead of
   * reusing a detached panel.
   */
  public void removeAll() {
      tabPane.removeAll();
      groups.clear();
  }

  public void setTabFont(Font font) {
      if (tabPane != null)
          tabPane.setFont(font);
  }
}
