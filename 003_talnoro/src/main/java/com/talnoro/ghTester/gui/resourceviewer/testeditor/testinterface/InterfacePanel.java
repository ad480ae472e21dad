/*
 * Edits one side, input or output, of a tag interface. It shows a TagTable filtered to that side's
 * tags, Add, Edit and Remove actions on the table, and an InterfaceModePanel. The mode is loaded
 * from the store at construction and written back only by applyChanges. X_buildState keeps the
 * table enabled only in SELECT mode and forces SELECT when the number of listed tags changes. It
 * runs at construction, on each mode change and on each table model change.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.gui.components.TagTable;
import com.talnoro.tags.user.InterfaceMode;
import com.talnoro.tags.user.UserTagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A panel to configure an input/output tag interface.
 */
public class InterfacePanel extends JPanel {

    public final static String PANEL_UPDATED = "interfacePanelUpdated";
    
    private final boolean isInput;
    
    private final AddUserTagAction addAction;
    private final EditUserTagAction editAction;
    private final RemoveUserTagAction removeAction;
    private final InterfaceModePanel modePanel;
    
    private final UserTagDataStore store;
    private final TagTable table;
    
    /**
     * -1 means no size has been recorded yet; the first X_buildState call replaces it.
     */
    private int previousSize = -1;

    public InterfacePanel(boolean isInput, UserTagDataStore store) {
        this.isInput = isInput;
        this.store = store;
        
        table = new TagTable(store);
        table.addFilter(isInput ? TagTable.INPUT_TAGS_FILTER : TagTable.OUTPUT_TAGS_FILTER);
        
        modePanel = new InterfaceModePanel();

        // The viewport is sized to show three rows.
        table.setPreferredScrollableViewportSize(new Dimension(100, table.getRowHeight() * 3));
        
        addAction = new AddUserTagAction(table, isInput);
        editAction = new EditUserTagAction(table, isInput);
        removeAction = new RemoveUserTagAction(table, isInput);
        
        // Set before X_setListeners runs, so this initial value does not reach the mode listener.
        modePanel.setValue(X_getInterfaceMode());
        
        addAction.setTagDataStore(store);
        editAction.setTagDataStore(store);
        removeAction.setTagDataStore(store);
        
        X_build();
        // This first call only records the starting row count, so the loaded mode is not
        // overridden.
        X_buildState();
        X_setListeners();
    }

    public void dispose() {
        table.dispose();
    }
    
    public void applyChanges() {
        // Only this side's mode is written here; tag flag changes reach the store when the actions
        // run.
        if (isInput) {
            store.setInputMode(modePanel.getValue());
        } else {
            store.setOutputMode(modePanel.getValue());
        }
    }

    private void X_build() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(X_getTitle()),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        

        JPanel actionsPanel = X_createActionsPanel();
        actionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        add(modePanel, BorderLayout.NORTH);
        add(actionsPanel, BorderLayout.EAST);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    private void X_setListeners() {
        // A mode change also refreshes table enablement and is reported to the parent as
        // PANEL_UPDATED.
        modePanel.addPropertyChangeListener(InterfaceModePanel.PANEL_UPDATED, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                X_buildState();
                firePropertyChange(PANEL_UPDATED, false, true);
            }
        });
        
        // Table changes are not reported upward directly; they only refresh state, which may
        // switch the mode to SELECT.
        TableModelListener changeTML = new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                X_buildState();
            }
        };

        table.getModel().addTableModelListener(changeTML);
    }

    /**
     * Records the current count on every call and reports a change only once a previous count
     * exists: -1 then 3 gives false, 3 then 4 gives true, 4 then 4 gives false.
     */
    private boolean hasTableChangedInSize() {
        int size = table.getTags().size();
        int previousSizeTemp = previousSize;
        previousSize = size;

        if (previousSizeTemp != -1 && size != previousSizeTemp) {
            return true;
        }
        return false;
    }
    
    private void X_buildState() {
        // previousSize is updated on every call, whatever the mode. A row count
        // change in NONE or ALL switches the mode to SELECT.
        if (hasTableChangedInSize() && modePanel.getValue() != InterfaceMode.SELECT) {
            modePanel.setValue(InterfaceMode.SELECT);
        }
        
        table.setEnabled(modePanel.getValue() == InterfaceMode.SELECT);
    }
    
    private JPanel X_createActionsPanel() {
        // The buttons sit in rows 0, 2 and 4 with 5-pixel gaps between them.
        JPanel ret = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED},{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED}}));
        
        JButton addB = new JButton(addAction);
        JButton editB = new JButton(editAction);
        JButton removeB = new JButton(removeAction);
        
        // Clearing the text leaves only the action icons on the buttons.
        addB.setText(null);
        editB.setText(null);
        removeB.setText(null);
        
        ret.add(addB, "0,0");
        ret.add(editB, "0,2");
        ret.add(removeB, "0,4");
        
        return ret;
    }
    
    private InterfaceMode X_getInterfaceMode() {
        return isInput ? store.getInputMode() : store.getOutputMode();
    }
    
    private String X_getTitle() {
        return isInput ? GHMessages.InterfacePanel_input : GHMessages.InterfacePanel_output;
    }
}
