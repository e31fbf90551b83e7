/*
 * Stand-in for the platform's support.PaintedPanel: a panel whose background icon is painted,
 * tiled, behind its children.
 */
package support;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JPanel;

public class PaintedPanel extends JPanel {
    private Icon backgroundIcon = null;

    public PaintedPanel() {
    }

    public PaintedPanel(LayoutManager layout) {
        super(layout);
    }

    public void setBackgroundIcon(Icon icon) {
        backgroundIcon = icon;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (backgroundIcon == null || backgroundIcon.getIconWidth() <= 0
                || backgroundIcon.getIconHeight() <= 0)
            return;
        for (int x = 0; x < getWidth(); x += backgroundIcon.getIconWidth())
            for (int y = 0; y < getHeight(); y += backgroundIcon.getIconHeight())
                backgroundIcon.paintIcon(this, g, x, y);
    }
}
