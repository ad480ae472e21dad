/*
 * Edits a field-to-tag mapping cell of a sortable table through a panel holding a label and a
 * toolbar with add/edit and remove buttons. getTableCellEditorComponent records the value, view
 * row and column that both button actions then work on. The add action opens a tag selection
 * dialog over a temporary store of unmapped tags plus copies of the row's mapped tags. It records
 * every change made to that store and replays the changes onto the model's tag store after the
 * dialog closes. Each action stops editing, changes the model, converts the returned model row to
 * a view row through the sorter, and reopens the editor there later on the event thread.
 */
package com.talnoro.ghTester.mapper.field.gui;

import com.talnoro.ghTester.mapper.FieldMapping;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagType;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.TagDataStoreFrame;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.GradientToolBar;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class FieldTagMapperCellEditor extends AbstractCellEditor implements TableCellEditor {
        
    private static final String EDIT_ICON = "com/talnoro/common/showedit.png";
    
    private final JTable m_table;
    private final FieldTagMapperTableModel m_model;
    private final TableSorter m_sorterModel;
    private final JPanel m_panel;
    
    private JLabel m_label;
    /**
     * Kept so getTableCellEditorComponent can disable add/edit for each cell it is asked to edit.
     */
    private JButton m_addButton;
    
    /**
     * Value, view row and column of the cell last given to getTableCellEditorComponent, or -1
     * before that. Both actions read these fields, so they depend on that call having come first.
     */
    private Object m_currentValue;
    private int m_currentColumn = -1;
    private int m_currentRow = -1;

    /**
     * Construct a FieldTagMapperCellEditor
     *
     * @param table
     *            is the table which the editor will be set to
     * @param model
     *            is the underlying field to tag mapping model
     * @param sorterModel
     *            is the sorter used to translate view and model rows
     */
    public FieldTagMapperCellEditor(JTable table, FieldTagMapperTableModel model, TableSorter sorterModel) {
        this.m_table = table;
        this.m_model = model;
        this.m_sorterModel = sorterModel;
        // Built once: the same panel is returned for every cell edited.
        this.m_panel = X_buildPanel();
    }

    private JPanel X_buildPanel() {
        this.m_label = new JLabel();        
        this.m_label.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

        JToolBar toolbar = X_buildToolBar();
        
        JPanel panel = new JPanel(new BorderLayout());
        
        panel.setOpaque(false);
        panel.add(this.m_label, BorderLayout.CENTER);
        panel.add(toolbar, BorderLayout.EAST);
        
        return panel;
    }

    private JToolBar X_buildToolBar() {
        JToolBar toolBar = new GradientToolBar();
        
        toolBar.setRollover(true);
        toolBar.setFloatable(false);
        toolBar.setBorder(BorderFactory.createEtchedBorder());
        
        // JToolBar.add returns the button it creates for the action, and that button is kept so it
        // can be enabled or disabled.
        this.m_addButton = toolBar.add(X_getAddAction());
        toolBar.add(X_getRemoveAction());
        
        return toolBar;        
    }
    
    private Action X_getAddAction() {
        return new AbstractAction(
                GHMessages.FieldTagMapperCellEditor_add,
                GeneralGUIUtils.getIcon(EDIT_ICON)) {
            public void actionPerformed(ActionEvent e) {
                X_editTagMappings();
            }
        };
    }
    
    private Action X_getRemoveAction() {
        return new AbstractAction(
                GHMessages.FieldTagMapperCellEditor_delete,
                ImageRegistry.getImage(SharedImages.DELETE)) {
            public void actionPerformed(ActionEvent e) {
                X_removeTagMapping();
            }
        };
    }
    
    /**
     * Clears the current row's tag, shows the cleared value and ends editing before the row's
     * mapping is removed. removeMapping takes a model index and returns a model row to move to, or
     * -1 for none. That row is converted back to a view index before it is selected and edited.
     */
    private void X_removeTagMapping() {        
        this.m_currentValue = this.m_model.createMapping(this.m_currentRow, null);
                
        FieldTagMapperCellRenderer.setLabelData(this.m_label, this.m_currentColumn, this.m_currentValue);
        stopCellEditing();        
        // With the selection cleared before the model changes, the only selection afterwards is
        // the one set by X_selectAndEditRow.
        this.m_table.getSelectionModel().clearSelection();
        int row = this.m_model.removeMapping(this.m_sorterModel.modelIndex(this.m_currentRow));
        if(row > -1) {
            row = this.m_sorterModel.viewIndex(row);
            X_selectAndEditRow(row);
        }
    }

    private void X_editTagMappings() {
        // Working store for the dialog: the model's unmapped tags, to which the row's mapped tags
        // are added below as copies. Any edit made in the dialog stays in this store until it is
        // replayed.
        final TagDataStore store = this.m_model.getUnmappedTags();
        
        final List<StoreChange> changes = new ArrayList<StoreChange>();
        
        List<String> mappedTags = this.m_model.getTagNamesForDataFieldAtRow(this.m_sorterModel.modelIndex(this.m_currentRow));
        for (String tagName : mappedTags) {
            // Names the model's store does not hold, or holds as null, are skipped.
            if (this.m_model.getTagDataStore().contains(tagName)) {
                Tag tag = this.m_model.getTagDataStore().getTag(tagName);
                if (tag != null) {
                    store.add(TagUtils.copyOf(tag));
                }
            }
        }

        // Records each change in order, with a copy of the tag as the store holds it right after
        // the event, or null when the store no longer holds that name.
        TagDataStoreListener listener = new TagDataStoreListener() {
            
            @Override
            public void tagDataChanged(TagDataStoreEvent event) {
                Tag tag = null;
                if (store.contains(event.getName())) {
                    tag = store.getTag(event.getName());
                }
                changes.add(new StoreChange(tag == null ? null : TagUtils.copyOf(tag), event.getName(), event.getType()));
            }
        };
        
        store.addTagDataStoreListener(listener);

        try {
            // The dialog is owned by the label and shows only USER tags. A null or empty result
            // leaves the mapping unchanged, but the recorded store changes are still replayed
            // below.
            List<Tag> selectTags = TagDataStoreFrame.selectTags(store, this.m_label, X_createBannerBuilder(), mappedTags,
                    X_getFilterMap(), new TagType[] { TagType.USER });
            if (selectTags != null && selectTags.size() > 0) {
                // The first selected tag becomes the cell's value, and X_replaceMappings then
                // hands the whole selected list to the model.
                this.m_currentValue = this.m_model.createMapping(this.m_currentRow, selectTags.get(0).getName());
                FieldTagMapperCellRenderer.setLabelData(this.m_label, this.m_currentColumn, this.m_currentValue);
                stopCellEditing();
                X_replaceMappings(selectTags);
            }
        } finally {
            // The finally block replays the recorded changes to the model's store and disposes of
            // the temporary store however the dialog ends. Changes are applied in the order they
            // happened, so an add followed by an update of the same name ends with the updated
            // copy.
            store.removeTagDataStoreListener(listener);

            // The flag is set only while the replay runs and is reset in a nested finally, so a
            // failing change cannot leave it set.
            this.m_model.ignoreMapperDataChangeEvent = true;
            try {
                for (StoreChange change : changes) {
                    change.applyChange(this.m_model.getTagDataStore());
                }
            } finally {
                this.m_model.ignoreMapperDataChangeEvent = false;
            }
            
            store.dispose();
        }

        // Runs after the replay, against the updated store. A returned model row other than -1 is
        // mapped to a view row, and the editor is reopened on that row.
        int row = this.m_model.removeMissingTags();
        if (row > -1) {
            row = this.m_sorterModel.viewIndex(row);
            stopCellEditing();
            X_selectAndEditRow(row);
        }
    }

    /**
     * Filter passed to the dialog: USER maps to true and SYSTEM maps to false.
     */
    private Map<TagType, Boolean> X_getFilterMap() {
        Map<TagType, Boolean> map = new HashMap<TagType, Boolean>();
        map.put(TagType.USER, true);
        map.put(TagType.SYSTEM, false);
        return map;
    }

    /**
     * Clears the selection and lets the model replace the mappings at the current row's model
     * index with the given tags. The model row it returns is converted to a view index and edited;
     * -1 means there is no row to reopen.
     */
    private void X_replaceMappings(List<Tag> subList) {
        this.m_table.getSelectionModel().clearSelection();
        
        int row = this.m_model.replaceMappings(subList, this.m_sorterModel.modelIndex(this.m_currentRow));
        if (row > -1) {
            row = this.m_sorterModel.viewIndex(row);       
            X_selectAndEditRow(row);
        }
    }

    /**
     * Uses the saved column, so the reopened editor sits in the same column as the one just
     * edited. It scrolls column 0 of the row into view.
     */
    private void X_selectAndEditRow(final int row) {
        // post a runnable on to the EDT so that the selection is updated after 
        // the rows have been updated
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                m_table.getSelectionModel().setSelectionInterval(row, row);
                m_table.scrollRectToVisible(m_table.getCellRect(row, 0, true));
                m_table.editCellAt(row, m_currentColumn);
            }
        });
    }

    private BannerPanel.BannerBuilder X_createBannerBuilder() {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.FieldTagMapperCellEditor_selectTags);
        b.text(GHMessages.FieldTagMapperCellEditor_selectTagsMappedToAData);
        b.iconPath("com/talnoro/tags/gui/images/tags.gif");
        return b;
    }

    /**
     * Returns the value set by the last action or by getTableCellEditorComponent. JTable reads it
     * when stopCellEditing ends the edit.
     */
    public Object getCellEditorValue() {
        return this.m_currentValue;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        
        FieldTagMapperCellRenderer.setLabelData(this.m_label, column, value);
        this.m_currentValue = value;
        this.m_currentColumn = column;
        this.m_currentRow = row;
        
        // Add/edit is enabled only for FieldMapping values whose type is not MISSING_DATA_FIELD.
        // Any other value, null included, disables it, while remove stays enabled.
        boolean enabled = (value instanceof FieldMapping && ((FieldMapping)value).getType() != FieldMapping.FieldMappingType.MISSING_DATA_FIELD);
        this.m_addButton.setEnabled(enabled);
        
        return this.m_panel;
    }
    
    /**
     * One change seen on the dialog's store, kept so it can be replayed onto another store.
     */
    private static class StoreChange{
        private final  Tag m_changedTag;
        private final String m_changedName;
        private final TagDataStoreEvent.TagDataStoreEventType m_changeType;

        public StoreChange(Tag tag, String name, TagDataStoreEvent.TagDataStoreEventType changeType) {
            this.m_changedTag = tag;
            this.m_changedName = name;
            this.m_changeType = changeType;
        }
        
        public void applyChange(TagDataStore target) {
            // An update is replayed as a removal by name followed by an add of the stored copy.
            // Event types other than these three are ignored.
            switch(this.m_changeType) {
                case VALUE_ADDED:
                    target.add(this.m_changedTag);
                    break;
                case VALUE_REMOVED:
                    target.remove(this.m_changedName);
                    break;
                case VALUE_UPDATED:
                    target.remove(this.m_changedName);
                    target.add(this.m_changedTag);
                    break;
                default:
                    break;
            }
        }
    }
}
