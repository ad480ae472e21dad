package com.talnoro.schema.dataMasking.gui;

import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.schema.gui.roots.SchemaRootPreview;

import javax.swing.JTree;

/**
 * Used for determining the type of mask selection that has been made.
 */
public enum SelectionType {
    /** Invalid selection */
    INVALID_SELECTION,
    /** Valid masking selection */
    VALID_SELECTION,
    /** Node is already masked */
    MASKED_SELECTION;

    /**
     * The order matters. An empty tree selection is invalid before any node check. A masked node
     * reports MASKED_SELECTION even when canMask would also accept it. Sources that are not a
     * JTree skip the empty check.
     */
    public static SelectionType determine(SchemaRootPreview.MessageFieldNodeSelection selection) {
        if (selection.getSource() instanceof JTree) {
            final JTree tree = (JTree) selection.getSource();
            if (tree.isSelectionEmpty()) {
                return INVALID_SELECTION;
            }
        }

        if (DataMaskUtils.isMasked(selection.getSelection(), false)) {
            return MASKED_SELECTION;
        }

        if (DataMaskUtils.canMask(selection.getSelection())) {
            return VALID_SELECTION;
        }

        return INVALID_SELECTION;
    }
}
