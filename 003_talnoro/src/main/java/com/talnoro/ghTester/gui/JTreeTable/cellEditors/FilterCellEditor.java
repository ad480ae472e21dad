/*
 * Edits a FieldAction table cell through a panel holding a tag-aware text field and a toolbar with
 * an Edit... button that opens a ShowSingleFilterFieldEditor dialog. Equality actions (type 0)
 * show their expression in the field and can be typed into. Any other type shows its description
 * read-only and can be changed only through the dialog. getTableCellEditorComponent starts each
 * session: it records the table, row and column, loads the value, and attaches a document listener
 * that writes the action back into the table model.
 */
package com.talnoro.ghTester.gui.JTreeTable.cellEditors;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.resources.gui.actionEditor.ShowSingleFilterFieldEditor;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.GradientToolBar;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTableCellEditor;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;

public class FilterCellEditor extends AbstractTableCellEditor {

    private final JComponent m_editorPanel = new JPanel();

    private final ScrollingTagAwareTextField m_textField;
    private final JToolBar m_toolBar;
    private final ShowSingleFilterFieldEditor m_fieldEditor;

    public static final int HEIGHT = 25;

    /**
     * The action being edited; it stays null until a value is loaded or X_getFieldAction creates a
     * default.
     */
    private FieldAction m_fieldAction;

    /**
     * Captured by getTableCellEditorComponent in view coordinates; the document listener converts
     * row and column to model indices each time it writes.
     */
    private JTable m_table;
    /**
     * Kept so the listener from the previous edit session can be detached before a new one is
     * attached.
     */
    private DocumentListenerAllAdapter m_documentListener;
    private int m_column;
    private int m_row;

    public FilterCellEditor(final TagDataStore tagDataStore, final List<Class<? extends FieldAction>> possibleSupportedTypes,
            final TaggedFilePathUtils.BaseDirectory baseDirectory) {
        m_textField = new ScrollingTagAwareTextField(tagDataStore);
        m_textField.setBorder(BorderFactory.createEmptyBorder());
        m_toolBar = X_buildToolBar();
        m_fieldEditor = new ShowSingleFilterFieldEditor(tagDataStore, possibleSupportedTypes, baseDirectory);

        X_buildPanel();
    }

    private JToolBar X_buildToolBar() {
        final JToolBar toolBar = new GradientToolBar();
        toolBar.setRollover(true);
        toolBar.setFloatable(false);
        toolBar.setBorder(BorderFactory.createEtchedBorder());
        toolBar.add(X_getAction());
        return toolBar;
    }

    private Action X_getAction() {
        return new AbstractAction("Edit...", GeneralGUIUtils.getIcon("com/talnoro/common/showedit.png")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Syncs the typed text into the action first, so the dialog starts from what is in
                // the field, then loads whatever the dialog returns.
                X_setFieldAction(m_fieldEditor.showEditor(X_getFieldAction()));
            }
        };
    }

    private void X_buildPanel() {
        // One row at preferred height; the text field fills the remaining width and the toolbar
        // keeps its preferred width. Constraints are given as column,row.
        final double[][] size = new double[][] {
                { TableLayout.FILL, TableLayout.PREFERRED }, 
                { TableLayout.PREFERRED }
        };

        m_editorPanel.setLayout(new TableLayout(size));
        m_editorPanel.add(m_textField, "0,0"); //$NON-NLS-1$
        m_editorPanel.add(m_toolBar, "1,0"); //$NON-NLS-1$
    }

    /**
     * Copies the field text into the action when it is an equality action; other types keep their
     * own value because the field only shows their description. With no action yet, a new
     * EqualityAction holding the text is created and kept, e.g. text "abc" yields an equality
     * action with value "abc".
     */
    private FieldAction X_getFieldAction() {
        if (m_fieldAction != null) {
            // action type 0 is an equality action
            if (m_fieldAction.getActionType() == 0) {
                final EqualityAction action = (EqualityAction) m_fieldAction;
                action.setValue(m_textField.getText());
            }
        }

        if (m_fieldAction == null) {
            // generate a default value for the action column if it is null
            final EqualityAction equalityAction = X_createDefaultAction();
            equalityAction.setValue(m_textField.getText());
            m_fieldAction = equalityAction;
        }

        return m_fieldAction;
    }

    private void X_setFieldAction(final FieldAction fieldAction) {
        m_fieldAction = fieldAction;
        if (fieldAction.getActionType() == 0) {
            m_textField.setText(((EqualityAction) fieldAction).getExpression());
        } else {
            m_textField.setText(fieldAction.getDescription());
        }

        m_textField.setEnabled(fieldAction.isEnabled());
        // Only an enabled equality action is editable; a disabled one still shows its expression
        // but is disabled and read-only.
        m_textField.setEditable(fieldAction.getActionType() == 0 && fieldAction.isEnabled());

        stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        return X_getFieldAction();
    }

    @Override
    public void setCellEditorValue(final Object value) {
        // Null loads a fresh EqualityAction; otherwise the result of cloneAction is loaded, and
        // the field text and editability follow that action.
        X_setFieldAction(value == null ? X_createDefaultAction() : ((FieldAction) value).cloneAction());
    }

    private EqualityAction X_createDefaultAction() {
        return new EqualityAction();
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        m_table = table;
        m_row = row;
        m_column = column;
        // Detaching first stops the old listener from writing to the model while
        // setCellEditorValue replaces the field text.
        if (m_documentListener != null) {
            m_textField.getDocument().removeDocumentListener(m_documentListener);
        }
        setCellEditorValue(value);

        m_documentListener = new DocumentListenerAllAdapter() {

            @Override
            public void update(final DocumentEvent e) {
                // Each document event reaching update writes the whole action to the model at the
                // converted indices, so the model follows the text as it is typed.
                m_table.getModel().setValueAt(X_getFieldAction(), m_table.convertRowIndexToModel(m_row), m_table.convertColumnIndexToModel(m_column));
            }
        };
        m_textField.getDocument().addDocumentListener(m_documentListener);

        return m_editorPanel;
    }
}
