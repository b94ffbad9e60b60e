package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer for the subzones tree.
 */
final class SubzoneTreeRenderer extends DefaultTreeCellRenderer {

    /**
     * Sizes the node label to its text and gives leaf nodes a bullet icon.
     *
     * @param tree     the JTree that is asking the renderer to paint.
     * @param value    the value to be rendered.
     * @param sel      a boolean indicating whether the node is selected or not.
     * @param expanded a boolean indicating whether the node is expanded or not.
     * @param leaf     a boolean indicating whether the node is a leaf or not.
     * @param row      an int specifying the node's display row.
     * @param hasFocus a boolean indicating whether the node has the focus or not.
     *
     * @return the node component.
     */
    @Override
    public final Component getTreeCellRendererComponent(
            final JTree tree,
            final Object value,
            final boolean sel,
            final boolean expanded,
            final boolean leaf,
            final int row,
            final boolean hasFocus) {

        Component returnValue;

        // super returns this same renderer label for every node, so its size and icon must be set
        // again on each call.
        JLabel cellRenderer = (JLabel) super.getTreeCellRendererComponent(
                tree, value, sel,
                expanded, leaf, row,
                hasFocus);

        //resizing the node container
        JLabel cellLabel = new JLabel(value.toString());
        // The width is measured from a plain JLabel of the node text plus 20 pixels. The height
        // keeps the renderer's own preferred height.
        Dimension cellSize = cellLabel.getPreferredSize();
        cellSize.width += 20;
        cellSize.height = (int) cellRenderer.getPreferredSize().getHeight();
        cellRenderer.setMaximumSize(cellSize);
        cellRenderer.setPreferredSize(cellSize);

        returnValue = cellRenderer;
        // value must be a DefaultMutableTreeNode or the cast throws. The node's own isLeaf is used
        // rather than the leaf argument. Non-leaf nodes keep the icon set by super.
        if (((DefaultMutableTreeNode) value).isLeaf()) {
            cellRenderer.setIcon(UiConstants.bulletBlueIcon);
        }
        return returnValue;
    }

    /**
     * Background color of nodes that are not selected.
     *
     * @return always white.
     */
    @Override
    public final Color getBackgroundNonSelectionColor() {
        // Overrides the look-and-feel colour for unselected nodes.
        return Color.white;
    }
}
