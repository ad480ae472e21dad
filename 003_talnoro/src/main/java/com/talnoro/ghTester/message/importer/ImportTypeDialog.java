/*
 * Asks the user whether replacing a linked message part should link to the message or copy it, and
 * returns the chosen ImportTypePref. DialogContent builds a text, two radio buttons and an
 * optional warning, and keeps the button group that holds the answer. ImportPrefUpdater hands
 * PreferenceUpdatingDialog the text for the remember option and writes the same selection to
 * message preferences. Nothing in this class stores the dialog between calls.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.gui.workspace.preferences.ImportTypePref;
import com.talnoro.ghTester.gui.workspace.preferences.MessagePreferencesAccessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.CommonUserOption;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PreferenceUpdatingDialog;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * A simple dialog to get confirmation/preferences from the user when replacing
 * linked message parts.
 */
class ImportTypeDialog {

    private ImportTypeDialog() {
    }

    /**
     * Only an explicit CANCEL response gives null. Any other response returns whichever radio
     * button is selected, which starts as LINK.
     */
    static ImportTypePref showDialog(final Window parent, boolean showOverwriteWarning) {
        DialogContent content = new DialogContent(parent, showOverwriteWarning);
        PreferenceUpdatingDialog d = new PreferenceUpdatingDialog(parent, content.getComponent(),
                new ImportPrefUpdater(content), new PreferenceUpdatingDialog.UserOption[] { CommonUserOption.OK, CommonUserOption.CANCEL });

        d.show();

        CommonUserOption response = (CommonUserOption) d.getUserResponse();
        if (CommonUserOption.CANCEL == response) {
            return null;
        } else {
            return content.getSelection();
        }
    }

    /**
     * The button group is filled while build runs, and the LINK preselection comes after build so
     * that both radio buttons already belong to the group.
     */
    private static class DialogContent {
        private final ButtonGroup buttonGroup = new ButtonGroup();

        private final JComponent component;

        DialogContent(final Window parent, boolean showOverwriteWarning) throws HeadlessException {
            component = build(showOverwriteWarning);

            // Matches LINK.name() against the action commands set in buildButton.
            GeneralGUIUtils.setButtonSelection(buttonGroup, ImportTypePref.LINK.name());
        }

        JComponent getComponent() {
            return component;
        }

        ImportTypePref getSelection() {
            return GeneralGUIUtils.getButtonSelection(buttonGroup, ImportTypePref.class);
        }

        private JComponent build(boolean showOverwriteWarning) {
            // One column that fills the width. Row indices 0, 2, 4 and 6 hold the message, LINK,
            // COPY and the warning; rows 1, 3 and 5 are gaps of 5, 5 and 10 pixels. That is why
            // the cells below are "0,0", "0,2", "0,4" and "0,6".
            JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayoutConstants.FILL },
                    { TableLayoutConstants.FILL, 5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.PREFERRED, 10, TableLayoutConstants.PREFERRED } }));
            panel.add(getMessageComponent(), "0,0");
            panel.add(buildButton(ImportTypePref.LINK, GHMessages.ImportTypeDialog_updateActionLink), "0,2");
            panel.add(buildButton(ImportTypePref.COPY, GHMessages.ImportTypeDialog_updateActionCopy), "0,4");
            panel.add(buildWarningComponent(showOverwriteWarning), "0,6");

            return panel;
        }

        /**
         * Always built, but hidden unless the caller says a previous choice is about to be
         * overwritten.
         */
        private Component buildWarningComponent(boolean showOverwriteWarning) {
            JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL }, { TableLayoutConstants.PREFERRED } }));
            Icon warningIcon = GeneralGUIUtils.getIcon("com/talnoro/common/warning.png");
            JLabel label = new JLabel(warningIcon);
            panel.add(label, "0,0");
            panel.add(new JLabel(GHMessages.ImportTypeDialog_actionAlready), "2,0");
            panel.setVisible(showOverwriteWarning);
            return panel;
        }

        /**
         * The action command carries the enum constant's name, so the selected button can be
         * turned back into an ImportTypePref.
         */
        private AbstractButton buildButton(ImportTypePref type, String renderName) {
            AbstractButton b = new JRadioButton(renderName);
            b.setActionCommand(type.name());
            buttonGroup.add(b);
            return b;
        }

        /**
         * A read-only, see-through, word-wrapping text area about three rows high, so the long
         * prompt wraps where a JLabel would not.
         */
        private static Component getMessageComponent() {
            JTextArea lblMessage = new JTextArea(3, 1);

            lblMessage.setText(GHMessages.ImportTypeDialog_youArAboutToUpdate);

            lblMessage.setWrapStyleWord(true);
            lblMessage.setLineWrap(true);
            lblMessage.setOpaque(false);
            lblMessage.setEditable(false);
            return lblMessage;
        }
    }

    private static class ImportPrefUpdater implements PreferenceUpdatingDialog.PreferenceUpdater {
        private final DialogContent content;

        ImportPrefUpdater(final DialogContent content) {
            this.content = content;
        }

        @Override
        public void update() {
            // Saves the same LINK or COPY choice that showDialog returns.
            MessagePreferencesAccessor.setMessageImportPref(content.getSelection());
        }

        @Override
        public String getMessage() {
            return GHMessages.ImportTypeDialog_rememberMyDecision;
        }

        @Override
        public String getToolTip() {
            return GHMessages.ImportTypeDialog_thisWillUpdateMessage;
        }
    }
}
