/*
 * Dialog with OK and Cancel that asks whether changes made to a linked message action are kept or
 * discarded. Each option is a radio button whose action command is its enum constant name, so the
 * selected button maps back to a ChangeOption. showDialog constructs the dialog, which builds the
 * panel, preselects discard, packs, centres, fixes its size and shows it. The result is read once
 * the constructor returns from setVisible.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ChangesDialog extends GHGenericDialog {
    /**
     * getRenderName gives the button label. name() serves as the button's action command, so
     * renaming a constant changes how selections are matched.
     */
    public static enum ChangeOption {
        KEEP_CHANGES {
            @Override
            public String getRenderName() {
                return GHMessages.ChangesDialog_keepChange;
            }
        },
        DISCARD_CHANGES {
            @Override
            public String getRenderName() {
                return GHMessages.ChangesDialog_discardAnyChanges;
            }
        };

        public abstract String getRenderName();
    };

    private static final long serialVersionUID = 1L;

    private final ButtonGroup m_buttonGroup = new ButtonGroup();

    public ChangesDialog(final Component parent) throws HeadlessException {
        super(com.talnoro.utils.genericGUI.GeneralGUIUtils.getWindowForParent(parent), GHMessages.ChangesDialog_linkedMessageAction, OK_CANCEL, true);
        build();
        // Must come after build(), since the button group is empty until the buttons are added.
        // Matching by name() means discard starts selected.
        GeneralGUIUtils.setButtonSelection(m_buttonGroup, ChangeOption.DISCARD_CHANGES.name());
        pack();
        GeneralGUIUtils.centreOnScreen(this);
        setResizable(false);
        setVisible(true);
    }

    /**
     * Returns null when the dialog was cancelled. Otherwise it returns the option whose constant
     * name equals the selected button's action command.
     */
    private ChangeOption getResult() {
        if (!wasCancelled()) {
            return GeneralGUIUtils.getButtonSelection(m_buttonGroup, ChangeOption.class);
        } else {
            return null;
        }
    }

    /**
     * The message label sits in cell 1,1 and takes the spare height. The options panel in cell 1,3
     * keeps its preferred height.
     */
    private void build() {
        // TableLayout sizes: 5 is a fixed pixel gap around and between rows.
        final JComponent component = new JPanel(new TableLayout(new double[][] {
                { 5, TableLayout.FILL, 5 }, // Columns
                { 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5 } // Rows
        }));

        component.add(new JLabel(GHMessages.ChangesDialog_changesHaveBeenMade), "1,1");
        component.add(buildOptionsComponent(), "1,3");

        add(component);
    }

    private JComponent buildOptionsComponent() {
        // A single column: discard goes in row 0 and keep in row 2, with row 1 as a 5-pixel
        // spacer.
        final JComponent component = new JPanel(new TableLayout(new double[][] {
                { TableLayout.FILL }, // Columns
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } // Rows
        }));

        component.add(buildButton(ChangeOption.DISCARD_CHANGES), "0,0");

        component.add(buildButton(ChangeOption.KEEP_CHANGES), "0,2");

        return component;
    }

    private AbstractButton buildButton(final ChangeOption option) {
        final AbstractButton button = new JRadioButton(option.getRenderName());
        // Ties the button to the enum constant by name, which both the preselection and getResult
        // rely on.
        button.setActionCommand(option.name());
        m_buttonGroup.add(button);
        return button;
    }

    /**
     * Callers must handle null, which means cancelled, as well as the two options.
     */
    public static ChangeOption showDialog(final Component parent) {
        return new ChangesDialog(parent).getResult();
    }
}
