/*
 * Renders a table cell that sums up a stub status as up to three icon-and-count labels, for new
 * stubs, new versions and overwritten stubs, with a matching tooltip. One panel is reused for
 * every cell, so each call clears it and resets its opacity, border and tooltip before building
 * the labels. A null value means the status is still loading and shows only a loading tooltip.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import sun.swing.DefaultLookup;

public class StubsStatusRenderer implements TableCellRenderer {

    private static final String PUBLISH_NEW_STUB_ICON = "com/talnoro/ghTester/stub/publish/add2.png";
    private static final String PUBLISH_NEW_STUB_VERSION_ICON = "com/talnoro/ghTester/stub/publish/arrow_up_blue.png";
    private static final String PUBLISH_OVERWRITTEN_STUB_ICON = "com/talnoro/ghTester/stub/publish/replace2.png";

    private static final Border DEFAULT_BORDER = new EmptyBorder(1, 1, 1, 1);

    /**
     * Shared by every cell this renderer paints; labels are laid out from the leading edge with 10
     * pixels between them.
     */
    private final JPanel component = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 0));

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Clearing first stops labels from the previous cell carrying over into this one.
        component.removeAll();
        if (isSelected) {
            component.setBackground(SystemColor.textHighlight);
            component.setOpaque(true);
        } else {
            // Unselected cells are not opaque, so the table's own background shows through and the
            // highlight color left from a selected cell is not painted.
            component.setOpaque(false);
        }

        // pick the look-and-feel table cell border for the current focus state
        Border border = null;
        if (hasFocus) {
            border = DefaultLookup.getBorder(component, component.getUI(), "Table.focusSelectedCellHighlightBorder");
            if (border == null) {
                border = DefaultLookup.getBorder(component, component.getUI(), "Table.focusCellHighlightBorder");
            }
        } else {
            border = DefaultLookup.getBorder(component, component.getUI(), "Table.cellNoFocusBorder");
        }

        // The fixed one-pixel empty border is used when the look and feel defines none of these
        // keys.
        if (border == null) {
            border = DEFAULT_BORDER;
        }
        component.setBorder(border);

        StringBuilder tooltip = new StringBuilder();

        if (value != null) {
            // Each nonzero count adds one label and one tooltip sentence, in the fixed order new,
            // new version, overwritten; zero counts add nothing.
            EnvironmentPublishTableModel.StubsStatus status = (EnvironmentPublishTableModel.StubsStatus)value;

            int newStubsCount =  status.getNewStubsCount();
            if (newStubsCount > 0) {
                String text = "";
                // A count of one picks the singular message and a larger count picks the plural
                // one. MessageFormat then inserts the count, so 3 new stubs yields the plural text
                // with 3.
                if (newStubsCount == 1) {
                    text = GHMessages.StubsStatusRenderer_newStubSingle;
                } else if (newStubsCount > 1) {
                    text = GHMessages.StubsStatusRenderer_newStubMultiple;
                }
                tooltip.append(MessageFormat.format(text, newStubsCount));
                addIcon(component, newStubsCount, PUBLISH_NEW_STUB_ICON);
            }
            int newVersionStubsCount =  status.getNewVersionStubsCount();
            if (newVersionStubsCount > 0) {
                String text = "";
                if (newVersionStubsCount == 1) {
                    text = GHMessages.StubsStatusRenderer_newVersionSingle;
                } else if (newVersionStubsCount > 1) {
                    text = GHMessages.StubsStatusRenderer_newVersionMultiple;
                }
                tooltip.append(MessageFormat.format(text, newVersionStubsCount));
                addIcon(component, newVersionStubsCount, PUBLISH_NEW_STUB_VERSION_ICON);
            }
            int overwrittenStubsCount =  status.getOverwrittenStubsCount();
            if (overwrittenStubsCount > 0) {
                String text = "";
                if (overwrittenStubsCount == 1) {
                    text = GHMessages.StubsStatusRenderer_overwrittenSingle;
                } else if (overwrittenStubsCount > 1) {
                    text = GHMessages.StubsStatusRenderer_overwrittenMultiple;
                }
                tooltip.append(MessageFormat.format(text, overwrittenStubsCount));
                addIcon(component, overwrittenStubsCount, PUBLISH_OVERWRITTEN_STUB_ICON);
            }
        } else {
            // A null value shows no labels, only the loading tooltip.
            tooltip.append(GHMessages.StubsStatusRenderer_loadingMessage);
        }

        // Messages are joined with no separator and trim removes outer whitespace; an all-zero
        // status gives an empty tooltip.
        component.setToolTipText(tooltip.toString().trim());
        return this.component;
    }

    /**
     * Adds a label that shows the count beside the given icon, aligned to the trailing edge; for
     * example, a count of 2 with the add icon for two new stubs.
     */
    private void addIcon(JPanel component, int newStubsCount, String newStubsIcon) {
        final ImageIcon stubIcon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", newStubsIcon); //$NON-NLS-1$
        JLabel labelComponent = new JLabel(String.valueOf(newStubsCount), stubIcon, JLabel.TRAILING);
        labelComponent.setBorder(null);
        component.add(labelComponent);

    }
}
