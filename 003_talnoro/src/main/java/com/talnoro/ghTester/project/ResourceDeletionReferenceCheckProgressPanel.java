/*
 * Swing panel shown while the project is searched for references to resources about to be deleted;
 * it shows a message, a results table, a status label, the progress bar and the inline, delete and
 * cancel controls. The search fills the list returned by getResultsCollection. When the
 * "search_complete" subtask arrives, onSearchComplete is queued on the event thread; it removes
 * duplicates and self-references, fills the table, updates the label, completes the progress bar
 * and enables delete. The user's choice is reported to listeners as a property change named by one
 * of the two constants.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.ProgressPanel;
import com.talnoro.utils.genericGUI.RightAlignCellRenderer;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

class ResourceDeletionReferenceCheckProgressPanel extends ProgressPanel {

    /**
     * IDs of the resources being deleted; any result with one of these IDs is dropped as a
     * self-reference.
     */
    private final Collection<String> searchIds;
    /**
     * Filled by the search through getResultsCollection; the table model reads this list directly,
     * so it must be tidied before the model is set.
     */
    private final List<IApplicationItem> results = new ArrayList<IApplicationItem>();
    private final JTable searchResultsTable;
    private final JLabel searchLabel;
    private final JCheckBox inlineCheckBox;
    private final AbstractButton deleteButton;
    
    /**
     * Property names fired by the delete button, so listeners can tell a plain delete from a
     * delete that also inlines the linked resources.
     */
    public static final String DELETE_BUTTON = "delete_button";
    public static final String DELETE_BUTTON_WITH_INLINE = "delete_button_with_inline"; 

    /**
     * @param searchIds The IDs of the resources being considered for deletion.
     * @param deleteMessage Some text describing the object we are trying to delete. Shown to the user.
     * @param deleteResourceName The resource being considered for deletion.
     */
    ResourceDeletionReferenceCheckProgressPanel(Collection<String> searchIds, String deleteMessage, String deleteResourceName) {
        this.searchIds = searchIds;

        // The checkbox listener reads deleteButton only when clicked, so building the checkbox
        // before the button is allowed.
        this.searchResultsTable = buildSearchResultsComponent();
        this.searchLabel = new JLabel(GHMessages.ResourceDeletionReferenceCheckProgressPanel_searchingForReference);
        this.inlineCheckBox = buildInlineCheckBox();
        this.deleteButton = buildDeleteButton();

        build(deleteMessage, deleteResourceName);
    }

    @Override
    protected void subTask(String name) {
        // Other subtask names are ignored; the work is queued with invokeLater because it updates
        // Swing components.
        if ("search_complete".equals(name)) { //$NON-NLS-1$
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    onSearchComplete();
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy, so the search can add its results to it.
     */
    Collection<IApplicationItem> getResultsCollection() {
        return results;
    }

    private void build(String deleteMessage, String deleteResourceName) {
        // @formatter:off
        setLayout(new TableLayout(new double[][] {
                                                  { 5, TableLayout.FILL, 5 }, 
                                                  { 5, TableLayout.PREFERRED, 5, 100, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5 }
        }));
        // @formatter:on
        
        add(buildMessageComponent(deleteMessage, deleteResourceName), "1,1");
        // Cell 1,3 is the fixed 100 pixel row, so the results table scrolls inside that height;
        // the other rows take their preferred size.
        add(new JScrollPane(searchResultsTable), "1,3");
        add(searchLabel, "1,5");
        add(getProgressBar(), "1,7");
        add(buildButtonPanel(), "1,9");

    }

    /**
     * Builds the read-only message describing what is being deleted.
     */
    private JTextComponent buildMessageComponent(String deleteMessage, String deleteResourceName) {
        // The pattern gets the delete message and the platform line separator twice.
        JTextArea textArea = new JTextArea(MessageFormat.format(GHMessages.ResourceDeletionReferenceCheckProgressPanel_followingResHold, deleteMessage, System.getProperty("line.separator"), System.getProperty("line.separator"))); //$NON-NLS-1$
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(getFont());
        textArea.setOpaque(false);
        return textArea;
    }

    private JTable buildSearchResultsComponent() {
        JTable table = new JTable();
        // No header, focus or row selection, so the table acts as a read-only list of paths.
        table.setTableHeader(null);
        table.setFocusable(false);
        table.setRowSelectionAllowed(false);
        return table;
    }

    /**
     * The filling middle column pushes the delete and cancel buttons to the right while the
     * checkbox stays on the left.
     */
    private Component buildButtonPanel() {
        // @formatter:off
        JPanel panel = new JPanel(new TableLayout(new double[][] { 
                                                                  { 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }, 
                                                                  { 5, TableLayout.PREFERRED, 5 } 
        }));
        // @formatter:on

        panel.add(inlineCheckBox, "1,1"); //$NON-NLS-1$
        panel.add(deleteButton, "3,1"); //$NON-NLS-1$
        panel.add(getCancelButton(), "5,1"); //$NON-NLS-1$

        return panel;
    }

    private JCheckBox buildInlineCheckBox() {
        final JCheckBox checkBox = new JCheckBox(GHMessages.ResourceDeletionReferenceCheckProgressPanel_inlineLinkedRes);
        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only while no references were found: ticking inline disables delete and
                // unticking enables it again; once there are results the checkbox leaves the
                // button alone.
                if (results.isEmpty()) {
                    deleteButton.setEnabled(!checkBox.isSelected());
                }
            }
        });
        return checkBox;
    }

    private AbstractButton buildDeleteButton() {
        AbstractButton button = new JButton(GHMessages.ResourceDeletionReferenceCheckProgressPanel_delete);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Inline delete is reported only when the checkbox is both enabled and selected;
                // after an empty search the checkbox is disabled, so DELETE_BUTTON is sent.
                if (inlineCheckBox.isEnabled() && inlineCheckBox.isSelected()) {
                    firePropertyChanged(DELETE_BUTTON_WITH_INLINE);
                }
                else {
                    firePropertyChanged(DELETE_BUTTON);
                }
            }
        });
        return button;
    }

    private void onSearchComplete() {
        // Must run before the model is set, because the model reads results by index.
        handleResults();
        
        searchResultsTable.setModel(buildTableModel());
        // The model always has one column, so only column 0 needs the right-aligned renderer.
        TableColumn column = searchResultsTable.getColumnModel().getColumn(0);
        column.setCellRenderer(new RightAlignCellRenderer(column, true));
        
        if (results.size() == 0) {
            searchLabel.setText(GHMessages.ResourceDeletionReferenceCheckProgressPanel_wholeProjNoReferences);
        }
        else {
            // The count and a plural suffix are passed: 1 result gives an empty suffix and 3
            // results give "s".
            searchLabel.setText(MessageFormat.format(GHMessages.ResourceDeletionReferenceCheckProgressPanel_wholeProjSearchedFound, (results.size()), results.size() > 1 ? "s" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        
        // Moves the progress bar to its maximum if the search finished before reaching it.
        if (getProgressBar().getValue() < getProgressBar().getMaximum()) {
            setValue(getProgressBar().getMaximum());
        }
        if (results.isEmpty()) {
            inlineCheckBox.setEnabled(false);
        }
        // Delete is enabled when the search completes, whether or not references were found.
        deleteButton.setEnabled(true);
    }

    /**
     * Removes duplicate results and any result whose ID matches one of the
     * search ids, so those are not listed as references.
     */
    private void handleResults() {
        // The HashSet removes duplicates by equals and hashCode; after the rebuild the list
        // follows set iteration order, not search order.
        Set<IApplicationItem> resultsSet = new HashSet<IApplicationItem>(results);
        for (Iterator<IApplicationItem> it = resultsSet.iterator(); it.hasNext();) {
            IApplicationItem item = it.next();
            if (searchIds.contains(item.getID())) {
                it.remove();
            }
        }
        results.clear();
        results.addAll(resultsSet);
    }

    private TableModel buildTableModel() {
        return new AbstractTableModel() {

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Each row shows the display path of the result at that index.
                return results.get(rowIndex).getDisplayPath();
            }

            @Override
            public int getRowCount() {
                return results.size();
            }

            @Override
            public int getColumnCount() {
                return 1;
            }
        };
    }

    private void firePropertyChanged(String property) {
        // False and true are passed as old and new values so the event is not suppressed as an
        // unchanged property.
        firePropertyChange(property, false, true);
    }
}
