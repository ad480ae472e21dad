/*
 * Shows every registered custom report except one fixed entry in a single-selection list beside
 * Add, Edit and Remove buttons, and keeps the list in step with the shared CustomReportsRegistry.
 * Button, key and mouse handlers open a CustomReportEditorDialog or a confirm prompt, then call
 * the inner list model. The model writes the change to the registry, fires the matching Swing list
 * event and returns the row index so the panel can reselect it. The model walks a Set in iteration
 * order, so each row index is a position in that order. Button enablement is recomputed after each
 * action and on each selection change.
 */
package com.talnoro.ghTester.gui.customreports;

import com.talnoro.ghTester.gui.resultpublisher.DialogMode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.customreports.CustomReportsRegistry;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CustomReportsManagerPanel extends JPanel {
    private static final String ICON_PATH16 = "com/talnoro/ghTester/images/customReport16.png";
    /**
     * Loaded once at class initialisation and drawn beside each entry by the cell renderer.
     */
    public static final ImageIcon ICON_16x16 = GeneralGUIUtils.getIcon(ICON_PATH16);
    
    private JButton m_addButton;
    private JButton m_editButton;
    private JButton m_removeButton;
    private JList m_reportsList;
    private CustomReportListModel m_reportsModel;

    private final TagDataStore m_tagStore;
    private final Project m_project;
    
    public CustomReportsManagerPanel(Project project, TagDataStore tagStore, CustomReportSettings selectSettings) {
        m_project = project;
        m_tagStore = tagStore;
        
        X_initUI(selectSettings);
        X_addActions();
    }
    
    /**
     * Must run before X_addActions, because the buttons that the listeners are attached to are
     * created here.
     */
    private void X_initUI(CustomReportSettings selectSettings) {
        m_reportsModel = new CustomReportListModel();
        m_reportsList = new JList(m_reportsModel);
        m_reportsList.setVisibleRowCount(10);
        m_reportsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_reportsList.setCellRenderer(new CustomReportCellRender());
        
        // Delete is bound only while the list has focus. The action does nothing without a
        // selection, so the confirm prompt does not appear when no row is chosen.
        KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        m_reportsList.getInputMap(JComponent.WHEN_FOCUSED).put(delete, "delete selection"); //$NON-NLS-1$
        m_reportsList.getActionMap().put("delete selection", new AbstractAction() { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                if (m_reportsList.getSelectedIndex() > -1) {
                    X_removeSelection();
                }
            }
        });
        
        
        JScrollPane  reportsScrollPane = new JScrollPane(m_reportsList);
        // With no settings passed, the first row is selected. Otherwise the row whose value equals
        // selectSettings is selected and scrolled into view, and if no row equals it JList clears
        // the selection. An empty list gets no selection.
        if (m_reportsModel.getSize() > 0) {
            if (selectSettings == null) {
                m_reportsList.setSelectedIndex(0);
            } else {
                m_reportsList.setSelectedValue(selectSettings, true);
                m_reportsList.ensureIndexIsVisible(m_reportsList.getSelectedIndex());
            }
        }
        
        // Columns are a 5px margin, the list (fills), a 2px gap, the buttons (preferred width) and
        // a 5px margin. Rows are a margin, the label, the first button row, the remaining height
        // and a margin. The scroll pane spans rows 2 to 3, so it starts level with the buttons and
        // takes all leftover height.
        double[][] size = new double[][]{{5.0,TableLayout.FILL,2.0,TableLayout.PREFERRED,5.0},{5.0,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.FILL,5.0}};
        JPanel panel = new JPanel(new TableLayout(size));
        panel.add(new JLabel(GHMessages.CustomReportsManagerPanel_customReport), "1,1"); //$NON-NLS-1$
        panel.add(reportsScrollPane, "1,2,1,3"); //$NON-NLS-1$
        panel.add(X_createButtons(), "3,2"); //$NON-NLS-1$
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        
        // The selection above was set before any selection listener exists, so the buttons are
        // synced by hand here.
        X_updateButtonState();
    }

    private Component X_createButtons() {
        m_addButton = new JButton(GHMessages.CustomReportsManagerPanel_add);
        m_editButton = new JButton(GHMessages.CustomReportsManagerPanel_edit);
        m_removeButton = new JButton(GHMessages.CustomReportsManagerPanel_remove);
        // Three preferred-height rows stack the buttons; the fourth 5px row stays empty.
        JPanel p = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED},{TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,5.0}}));
        p.add(m_addButton, "0,0");  //$NON-NLS-1$
        p.add(m_editButton, "0,1");       //$NON-NLS-1$
        p.add(m_removeButton, "0,2"); //$NON-NLS-1$
        return p;
    }

    private void X_addActions() {
        m_addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                X_addNew();
            }});
        
        m_editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                X_editSelected();
            }});
        
        m_removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                X_removeSelection();
            }});
        
        // Every selection change, including those made by the add, edit and remove paths, re-runs
        // the enablement check.
        m_reportsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                X_updateButtonState();
            }});
        
        m_reportsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    X_editSelected();
                }
            }
        });
    }
    
    
    /**
     * Reads the editor's result right after setVisible returns. On confirm the new report is added
     * through the model and its returned row is selected; a cancel leaves the list unchanged.
     */
    protected void X_addNew() {
        CustomReportEditorDialog dlg = new CustomReportEditorDialog(this, DialogMode.Add, GHMessages.CustomReportEditorDialog_addCustomReport, m_project, m_tagStore);
        dlg.setVisible(true);
        
        if (!dlg.wasCancelled()) {
            CustomReportSettings resource = dlg.getValue();
            int index = m_reportsModel.addReport(resource);
            m_reportsList.setSelectedIndex(index);
        }
        X_updateButtonState();
    }
    
    /**
     * Passes the selected report object itself to the editor. On confirm, replaceReport finds the
     * row by object identity, so a value that is not the object held in the set gives index -1,
     * and setSelectedIndex(-1) clears the selection.
     */
    protected void X_editSelected() {
        CustomReportEditorDialog dlg = new CustomReportEditorDialog(this, DialogMode.Edit, GHMessages.CustomReportEditorDialog_editCustomReport, m_project, m_tagStore);
        dlg.setValue((CustomReportSettings)m_reportsList.getSelectedValue());
        dlg.setVisible(true);
        
        if (!dlg.wasCancelled()) {
            CustomReportSettings resource = dlg.getValue();
            int index = m_reportsModel.replaceReport(resource);
            m_reportsList.setSelectedIndex(index);
        }
        X_updateButtonState();
    }
    
    /**
     * Asks for confirmation first. Any answer other than Yes, including closing the prompt,
     * returns without touching the list.
     */
    protected void X_removeSelection() {
        int userInput = JOptionPane.showConfirmDialog(m_reportsList, GHMessages.CustomReportsManagerPanel_youAreAbout, GHMessages.CustomReportsManagerPanel_warning, JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        if (userInput != JOptionPane.YES_OPTION) {
            return;
        }
        
        CustomReportSettings resource = (CustomReportSettings)m_reportsList.getSelectedValue();
        if (resource != null) {
            int index = m_reportsModel.removeReport(resource);
            // The removed row's index and the new size are passed to GeneralGUIUtils to choose the
            // next row to select; a negative result skips selecting.
            index = GeneralGUIUtils.getIndexToSelectAfterDelete(m_reportsModel.getSize(), index);
            if (index > -1) {
                m_reportsList.setSelectedIndex(index);
            }
        }
        X_updateButtonState();
    }
    
    /**
     * Add is always enabled; Edit and Remove need a selected row, and single-selection mode limits
     * that to one row.
     */
    private void X_updateButtonState() {
        boolean enabled = m_reportsList.getSelectedIndex() > -1;

        m_addButton.setEnabled(true);
        m_removeButton.setEnabled(enabled);
        m_editButton.setEnabled(enabled);
    }
    
    private class CustomReportCellRender extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Calls super first so selection and focus colours are applied.
            // DefaultListCellRenderer returns itself, so the setText and setIcon calls below
            // change the component returned as c.
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Every element is expected to be a CustomReportSettings; the text shown is its
            // technical description.
            CustomReportSettings report = (CustomReportSettings)value;
            setText(report.getTechnicalDescription());
            setIcon(ICON_16x16);
            return c;
        }
    }
    
    /**
     * List model backed by the registry's report set. Index i means the i-th element in the set's
     * iteration order, found by walking the iterator, so each lookup takes time proportional to
     * the set size.
     */
    private class CustomReportListModel extends AbstractListModel {
        private final Set<CustomReportSettings> m_reports;

        public CustomReportListModel() {
            m_reports = CustomReportsRegistry.getInstance().getAllReports();
            
            // The report with this fixed id is not listed here
            final CustomReportSettings report = CustomReportsRegistry.getInstance().getReportById("954B6AE1-0CBB-4B33-9FF8-A3E426B4AFA2"); //$NON-NLS-1$
            // If the registry has no report with that id, nothing is removed.
            if (report != null) {
                m_reports.remove(report);
            }
        }

        public int removeReport(CustomReportSettings resource)  {
            // The row is looked up before removal, so the index still names the row the removal
            // event reports.
            int index = indexOf(resource);
            try {
                CustomReportsRegistry.getInstance().removeReport(resource);
            } catch (GHException e) {
                GHExceptionDialog.Builder b = new GHExceptionDialog.Builder("Failed to remove the Custom Report."); //$NON-NLS-1$
                b.title("Storage Error"); //$NON-NLS-1$
                b.detailedMessage(ExceptionUtils.throwableToString(e));
                GHExceptionDialog.showDialog(b);
                // On a registry failure an error dialog is shown and the report stays in the set,
                // but its index is still returned.
                return index;
            }
            
            // The report leaves the local set only after the registry accepts the removal;
            // listeners are then told that the single row index..index disappeared.
            m_reports.remove(resource);
            fireIntervalRemoved(resource, index, index);
            return index;
        }
        
        /**
         * Saves the edited report through the registry. An IOException is shown in an error dialog
         * and the method carries on, so in both cases the row is repainted and its index returned.
         */
        public int replaceReport(CustomReportSettings resource)  {
            try {
                CustomReportsRegistry.getInstance().saveReportChanges(resource);
            } catch (IOException e) {
                GHExceptionDialog.Builder b = new GHExceptionDialog.Builder("Failed to store the Custom Report."); //$NON-NLS-1$
                b.title("Storage Error"); //$NON-NLS-1$
                b.detailedMessage(ExceptionUtils.throwableToString(e));
                GHExceptionDialog.showDialog(b);
            }
            
            int index = indexOf(resource);
            fireContentsChanged(resource, index, index);
            return index;
        }
        
        /**
         * Adds the report to the local set and fires the insertion event before persisting it. If
         * the registry write throws, the error dialog is shown and the report stays listed.
         */
        public int addReport(CustomReportSettings resource) {
            m_reports.add(resource);
            
            // The index is looked up after the add, because the Set decides where the new element
            // falls in iteration order.
            int index = indexOf(resource);
            fireIntervalAdded(resource, index, index);
            try {
                CustomReportsRegistry.getInstance().addReport(resource);
            } catch (IOException e) {
                GHExceptionDialog.Builder b = new GHExceptionDialog.Builder("Failed to store the Custom Report."); //$NON-NLS-1$
                b.title("Storage Error"); //$NON-NLS-1$
                b.detailedMessage(ExceptionUtils.throwableToString(e));
                GHExceptionDialog.showDialog(b);
            }
            return index;
        }
        
        /**
         * Compares with == rather than equals, so only the exact object held in the set matches;
         * returns -1 when none does.
         */
        public int indexOf(CustomReportSettings resource) {
            Iterator<CustomReportSettings>iter = m_reports.iterator();
            int i = 0;
            while (iter.hasNext()) {
                CustomReportSettings object = iter.next();
                if (object == resource) {
                    return i;
                }
                ++i;
            }
            
            return -1;
        }
        
        public int getSize() {
            return m_reports.size();
        }

        /**
         * Walks the iterator up to the requested position and returns that element.
         */
        public Object getElementAt(int index) {
            Iterator<CustomReportSettings>iter = m_reports.iterator();
            int i = 0;
            while (iter.hasNext()) {
                Object object = iter.next();
                if (i == index) {
                    return object;
                }
                ++i;
            }
            
            return -1;
        }
    }
}
