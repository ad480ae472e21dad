/*
 * Base for table actions that read selected tag names from a TagTable and change tags through a
 * UserTagDataStore. The input or output side is fixed at construction, but the store arrives later
 * through setTagDataStore and must be set before any subclass's doAction runs.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import com.talnoro.tags.gui.components.TagTable;
import com.talnoro.tags.user.UserTagDataStore;
import com.talnoro.utils.genericGUI.table.AbstractTableAction;
import com.talnoro.utils.genericGUI.table.ActionAppearance;
import com.talnoro.utils.genericGUI.table.SelectionStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableModel;

public abstract class AbstractUserTagAction extends AbstractTableAction {
    /**
     * Null until setTagDataStore is called.
     */
    private UserTagDataStore m_store;
    private final boolean m_isInput;
    
    public AbstractUserTagAction(ActionAppearance appearance, TagTable table, SelectionStrategy strategy,
            boolean isInput) {
        super(appearance, table, strategy);
        m_isInput = isInput;
    }

    @Override
    protected TagTable getTable() {
        return (TagTable)super.getTable();
    }
    
    protected UserTagDataStore getStore() {
        return m_store;
    }
    
    public void setTagDataStore(UserTagDataStore store) {
        m_store = store;
    }

    protected boolean isInput() {
        return m_isInput;
    }
    
    protected String getSelectedTagName() {
        if (!getTable().getSelectionModel().isSelectionEmpty()) {
            // Column 0 of the model holds the tag name.
            return (String)getTable().getModel().getValueAt(getTable().getSelectedRow(), 0);
        }
        
        return null;
    }

    /**
     * Returns a new list in getSelectedRows order, or the immutable empty list when nothing is
     * selected, so callers must not add to it.
     */
    protected List<String> getSelectedTagNames() {
        if (!getTable().getSelectionModel().isSelectionEmpty()) {
            List<String> ret = new ArrayList<String>();
            TableModel model = getTable().getModel();
            for (int row : getTable().getSelectedRows()) {
                ret.add((String)model.getValueAt(row, 0));
            }
            return ret;
        }
        
        return Collections.emptyList();
    }
}
