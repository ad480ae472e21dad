/*
 * Builds and shows a modal confirmation asking whether an existing resource node should be
 * replaced by an incoming one. showConfirmDialog wraps a private ConfirmPane in a JOptionPane
 * whose buttons are the Option values, and returns the chosen Option. The pane reads both nodes'
 * last-updated timestamps from the application model and formats them in the default locale. It
 * shows the prompt text above the existing node's date and then the replacement's, each with the
 * incoming type's icon.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfirmPane extends JPanel
{

    /**
     * The constants are the dialog's button objects. JOptionPane labels buttons with toString, so
     * each returns its localized text, and pane.getValue() returns the clicked constant.
     */
    public enum Option
    {
        YES
        {
            @Override
            public String toString()
            {
                return GHMessages.ConfirmPane_yes;
            }
        },
        NO
        {
            @Override
            public String toString()
            {
                return GHMessages.ConfirmPane_no;
            }
        },

        YES_TO_ALL
        {
            @Override
            public String toString()
            {
                return GHMessages.ConfirmPane_yesToAll;
            }
        },

        CANCEL
        {
            @Override
            public String toString()
            {
                return GHMessages.ConfirmPane_cancel;
            }
        }
    }

    private static final String replaceIconPath = "com/talnoro/ghTester/images/document_exchange.png";

    private final String m_name;
    private final String m_displayType;
    private final ImageIcon m_icon;
    private final String m_targetCreationDate;
    private final String m_sourceCreationDate;

    /**
     * With multiple set, the user also gets YES_TO_ALL and CANCEL; otherwise only YES and NO. A
     * null value from the pane is mapped to CANCEL, so callers never receive null.
     */
    public static Option showConfirmDialog(ComponentTree parent, IComponentNode existingNode, IComponentNode replacementNode, boolean multiple)
    {

        Option[] options = null;
        if (multiple)
        {
            options = new Option[] { Option.YES, Option.YES_TO_ALL, Option.NO, Option.CANCEL };

        }
        else
        {
            options = new Option[] { Option.YES, Option.NO };
        }

        JOptionPane pane = new JOptionPane(new ConfirmPane(parent, existingNode, replacementNode), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, GeneralGUIUtils.getIcon(replaceIconPath),
                options);

        JDialog dialog = pane.createDialog(GeneralGUIUtils.getWindowForParent(parent), GHMessages.ConfirmPane_confirmRes);
        // The dialog is modal, so setVisible blocks until it closes and getValue is read after the
        // user chooses.
        dialog.setVisible(true);
        Option option = (Option) pane.getValue();
        if (option == null)
        {
            option = Option.CANCEL;
        }
        return option;
    }

    /**
     * The dates come from each node's own resource. The name, display type and icon come only from
     * the replacement node, with the name's extension trimmed.
     */
    private ConfirmPane(ComponentTree tree, IComponentNode targetChild, IComponentNode sourceNode)
    {

        IApplicationModel model = tree.getApplicationModel();

        m_targetCreationDate = X_getModifiedDate(model, targetChild);
        m_sourceCreationDate = X_getModifiedDate(model, sourceNode);

        m_name = FileUtilities.trimExtension(sourceNode.getName());
        m_displayType = EditableResourceManagerUtils.getDefaultDisplayType(sourceNode.getType());
        m_icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(sourceNode.getType()));

        X_buildPane();

    }

    private void X_buildPane()
    {
        // Two columns and nine rows. The five components go in column 0 on the even rows, with
        // rows of 25 and 10 pixels as spacers between them.
        this.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED, 25, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10, TableLayout.PREFERRED } }));

        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));

        this.add(X_createTextField(MessageFormat.format(GHMessages.ConfirmPane_theContainingRes, m_displayType, m_name)), "0,0");
        this.add(X_createTextField(MessageFormat.format(GHMessages.ConfirmPane_wouldYouLikeToReplace, m_displayType)), "0,2");
        this.add(X_createLabel(m_targetCreationDate), "0,4");
        this.add(X_createTextField(GHMessages.ConfirmPane_withThisOne), "0,6");

        this.add(X_createLabel(m_sourceCreationDate), "0,8");

    }

    /**
     * A null date leaves only the modified prefix text, so a resource without a known timestamp
     * still gets its icon row.
     */
    private JLabel X_createLabel(String date)
    {
        JLabel ret = new JLabel();
        ret.setVerticalTextPosition(JLabel.BOTTOM);
        ret.setIconTextGap(10);
        ret.setBorder(null);
        String modeDate = GHMessages.ConfirmPane_modified;
        if (date != null)
        {
            modeDate = modeDate + date;
        }
        ret.setText(modeDate);
        ret.setIcon(m_icon);
        return ret;
    }

    /**
     * Read-only, unfocusable and borderless with the panel's background, so the text looks like a
     * label but wraps into the layout's fill.
     */
    private JTextField X_createTextField(String text)
    {
        JTextField ret = new JTextField(text);
        ret.setFocusable(false);
        ret.setEditable(false);
        ret.setBackground(this.getBackground());
        ret.setBorder(null);
        return ret;
    }

    /**
     * Returns null when the node has no editable resource or no known timestamp; otherwise formats
     * the millisecond value with the default date-time format.
     */
    private String X_getModifiedDate(IApplicationModel model, IComponentNode targetChild)
    {
        final EditableResource editableResource = model.getEditableResource(targetChild.getID());
        String ret = null;
        if (editableResource != null)
        {
            long lastUpdatedTimestamp = editableResource.getUpdatedTimestamp();
            // -1 marks an unknown timestamp
            if (lastUpdatedTimestamp != -1L)
            {

                ret = SimpleDateFormat.getDateTimeInstance().format(new Date(lastUpdatedTimestamp));
            }
        }
        return ret;
    }

}
