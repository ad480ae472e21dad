package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagType;
import com.talnoro.tags.gui.UserTagListCellRenderer;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.tags.gui.components.TagAwareTextPaneListener;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.tags.user.InterfaceMode;
import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDataStore;
import com.talnoro.utils.genericGUI.ListEditor.DualListPanel;
import com.talnoro.utils.genericGUI.ListEditor.DualListPanelListener;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Tag Bindings Panel is a graphical utility that keeping track of mapped <i>map</i> tags with their 
 * associated <i>value</i> tags.  Its primary responsibility is to easily change the unmapped and mapped
 * bindings and change the mapped <i>value</i> values using a Tag aware Text Pane.
 * 
 * <br><br>
 * You can set up the Tags Bindings Panel in the following manner: <br>
 * <pre>
 *    TagBindingsPanel panel = new TagBindingsPanel(bindings);
 *    panel.setMapTagDataStore(mapDataStore);
 *    panel.setValuesTagDataStore(valuesDataStore);
 * </pre>
 * 
 * Optionally, you can set a listener on this panel through the following:<br>
 * <pre> panel.addTagBindingsPanelListener(listener);</pre>
 * and when finished with the panel, it can be disposed accordingly:<br>
 * <pre> panel.dispose();</pre>
 * 
 */
 public class TagBindingsPanel extends JPanel implements DualListPanelListener, TagDataStoreListener {
    
    /**
     * Every name in the left list holds a binding in m_tagBindings, while names in the right list
     * hold none. The list listeners in setActions keep this true.
     */
    private final TagBindings                     m_tagBindings;
    private UserTagDataStore                      m_mapStore;
    private UserTagDataStore                      m_valuesStore;
    private DualListPanel<String>                 m_dualListPanel;
    private final InterfaceTagAwareTextPane       m_tagAwareTextPane;
    private final List<TagBindingsPanelListener>  m_listeners = new ArrayList<>();
    private boolean                               m_textPaneActionsSet;
    
    /**
     * Creates a Tag Bindings panel representing the given <code>TagBinding</code> object.
     * @param tagBindings is the logical representation of the bindings that this panel graphically represents.
     */
    public TagBindingsPanel(TagBindings tagBindings) {
       this(tagBindings, null);
    }


    /**
     * A null isInput turns off input/output filtering of user tags in the value editor's tag menu.
     * True or false applies the user store's input or output mode instead.
     */
    public TagBindingsPanel(TagBindings tagBindings, Boolean isInput) {
        m_tagBindings = tagBindings;
        // The cast assumes guideEnable returns a component of the type passed in.
        m_tagAwareTextPane = (InterfaceTagAwareTextPane) GuideAccessibles.guideEnable(new InterfaceTagAwareTextPane(null, isInput), "valueEditor");

        // This runs before any store is set, so the first lists are built with a null map store.
        // Setting a non-null map store later rebuilds them.
        refresh();
    }
    
    /**
     * Clears the Tag Bindings.
     */
    public void clearBindings() {
        m_tagBindings.clearBindings();
        refresh();
    }

    /**
     * Refreshes the Tag Bindings Panel.<br>
     * This will cause the panel to be cleared and redrawn, re-creating the lists and setting their actions
     * after the layout has been rebuilt.
     */
    public void refresh() {
        // Every call replaces the DualListPanel, so renderers and listeners are attached to the
        // new lists below, and X_layout drops the old panel.
        List<String>  unmappedTags  = m_tagBindings.getUnmappedNames(m_mapStore);
        List<String>  mappedTags    = m_tagBindings.getMappedNames(m_mapStore);
        
        m_dualListPanel = new DualListPanel(mappedTags, unmappedTags, GHMessages.TagBindingsPanel_mapped, GHMessages.TagBindingsPanel_unmapped, LocaleSensitiveStringComparator.get());
        m_dualListPanel.getRightList().setCellRenderer(new UserTagListCellRenderer(m_mapStore, this));
        m_dualListPanel.getLeftList().setCellRenderer(new UserTagListCellRenderer(m_mapStore, this));
        m_dualListPanel.addDualListPanelListener(this);
        
        // The values store reaches the text pane only here, so a new values store takes effect on
        // the next refresh.
        m_tagAwareTextPane.setTagDataStore(m_valuesStore);
        
        X_layout();
        setActions();
        setTextAreaState();
        
        // Components have been swapped on a panel that may already be showing, so it must be
        // validated and repainted.
        validate();
        repaint();
    }
    
    /**
     * Sets the state of the text area depending on the selection of the left list and what value has been assigned to it.
     */
    private void setTextAreaState() {
        // Only a left-list name has a binding, so only then is the editor enabled. getBinding
        // relies on the putBinding made when the name entered the left list.
        if (m_dualListPanel.getLeftList().getSelectedIndex() != -1) {
            String tagName = m_dualListPanel.getLeftList().getSelectedValue();
            m_tagAwareTextPane.setEnabled(true);
            m_tagAwareTextPane.setText(m_tagBindings.getBinding(tagName).getValue());
        } else {
            m_tagAwareTextPane.setEnabled(false);
            m_tagAwareTextPane.setText("");
        }
    }
    
    /**
     * Obtains the current map Tag data store.
     * @return a reference to this panel's map Tag data store.
     * 
     * @see #setMapTagDataStore(UserTagDataStore)
     */
    public TagDataStore getMapTagDataStore() {
         return m_mapStore;
    }
    
    /**
     * Sets the map tag data store for this panel.  Tags within this tag data store will be used
     * as the list for mapped tags (left list) and unmapped tags (right list).
     * @param tagDataStore is the tag data store to be set on the map panel.
     * 
     * @see #getMapTagDataStore()
     */
    public void setMapTagDataStore(UserTagDataStore tagDataStore) {
        // The listener is removed from the old store before the new store is assigned and
        // registered with, so at most one store notifies this panel. A null store leaves the panel
        // unrefreshed.
        removeTagDataStoreListener();
        m_mapStore = tagDataStore;
        X_addTagDataStoreListener();
    }
    
    /**
     * Registers with the map store and rebuilds the panel. Does nothing while the map store is
     * null.
     */
    public void X_addTagDataStoreListener() {
        if (m_mapStore != null) {
            m_mapStore.addTagDataStoreListener(this);
            refresh();
        }
    } 
    
    /**
     * Obtains the current values tag data store.
     * @return a reference to this panel's values tag data store.
     * 
     * @see #setValuesTagDataStore(UserTagDataStore)
     */
    public TagDataStore getValuesTagDataStore() {
        return m_valuesStore;
    }
    
    /**
     * Sets the values tag data store for this panel.  Tags within this tag data store will be used
     * as the tag data store for the tag aware text panel.  And is the tag data store that will allow us set <i>values</i>
     * onto the mapped tags within the map tag data store.
     * @param tagDataStore is the tag data store to be set on the value text panel.
     * 
     * @see #getValuesTagDataStore()
     */
    public void setValuesTagDataStore(UserTagDataStore tagDataStore) {
        // The values store is not listened to. Re-registering on the map store triggers the
        // refresh that hands this store to the text pane, and that happens only when a map store
        // is already set.
        m_valuesStore = tagDataStore;
        removeTagDataStoreListener();
        X_addTagDataStoreListener();
    }
    
    /**
     * Adds a listener to listen to changes to the Tag Bindings Panel.
     * @param listener is the listener to add.
     */
    public void addTagBindingsPanelListener(TagBindingsPanelListener listener) {
        // Duplicates are ignored, so each listener gets one callback per change.
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }
    
    /**
     * Removes a registered listener.
     * @param listener is the listener to be removed.
     */
    public void removeTagBindingsPanelListener(TagBindingsPanelListener listener) {
        m_listeners.remove(listener);
    }
    
    /**
     * Allows this panel to notify of any listeners that they've changed.
     */
    protected void fireListenerEvent() {
        for (TagBindingsPanelListener listener : m_listeners) {
            listener.bindingsPanelChanged();
        }
    }
    
    /**
     * Sets the action listeners to the interface components.
     */
    @SuppressWarnings("unchecked")
    private void setActions() {
        // Selecting a left-list name loads its value into the editor. Clearing the selection
        // disables the editor and empties it.
        m_dualListPanel.getLeftList().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                setTextAreaState();
            }
        });
        
        // A name arriving in the left list gets a binding with an empty value. The index range is
        // inclusive, hence the <=.
        m_dualListPanel.getLeftList().getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                for (int i = e.getIndex0(); i <= e.getIndex1(); ++i) {
                    String tagName = m_dualListPanel.getLeftList().getModel().getElementAt(i);
                    m_tagBindings.putBinding(new Binding(tagName, ""));
                }
            }
            
            public void intervalRemoved(ListDataEvent e) { }
            public void contentsChanged(ListDataEvent e) { }
        });
        
        // A name arriving in the right list loses its binding, together with any value typed for
        // it.
        m_dualListPanel.getRightList().getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                for (int i = e.getIndex0(); i <= e.getIndex1(); ++i) {
                    String tagName = m_dualListPanel.getRightList().getModel().getElementAt(i);
                    m_tagBindings.removeBinding(tagName);
                }
            }
            
            public void intervalRemoved(ListDataEvent e) { }
            public void contentsChanged(ListDataEvent arg0) { }
        });
        
        // The text pane is reused across refreshes and its listeners read the current lists, so
        // they are attached only once.
        if (m_textPaneActionsSet) {
            return;
        }
        m_textPaneActionsSet = true;
        
        // The binding is written on press, release and typed. This way it ends up with the text as
        // it stands after the key has taken effect, which keyPressed alone would not see.
        m_tagAwareTextPane.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (m_dualListPanel.getLeftList().getSelectedIndex() != -1) {
                    String tagName = m_dualListPanel.getLeftList().getSelectedValue();
                    m_tagBindings.getBinding(tagName).setValue(m_tagAwareTextPane.getText());
                }
            }

            @Override
            public void keyReleased(KeyEvent arg0) {
                if (m_dualListPanel.getLeftList().getSelectedIndex() != -1) {
                    String tagName = m_dualListPanel.getLeftList().getSelectedValue();
                    m_tagBindings.getBinding(tagName).setValue(m_tagAwareTextPane.getText());
                }
            }

            @Override
            public void keyTyped(KeyEvent arg0) {
                if (m_dualListPanel.getLeftList().getSelectedIndex() != -1) {
                    String tagName = m_dualListPanel.getLeftList().getSelectedValue();
                    m_tagBindings.getBinding(tagName).setValue(m_tagAwareTextPane.getText());
                }
            }
        });
        
        // changedUpdate reports attribute changes only, so just inserts and removals count as
        // edits.
        m_tagAwareTextPane.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent arg0) { }
            
            public void insertUpdate(DocumentEvent arg0) {
                fireListenerEvent();
            }
            
            public void removeUpdate(DocumentEvent arg0) {
                fireListenerEvent();
            }
        });
        
        // Inserting a tag from the menu also updates the selected binding, so text changed without
        // typing is not lost.
        m_tagAwareTextPane.setListener(new TagAwareTextPaneListener() {
            @Override
            public void tagInserted() {
                if (m_dualListPanel.getLeftList().getSelectedIndex() != -1) {
                    String tagName = m_dualListPanel.getLeftList().getSelectedValue();
                    m_tagBindings.getBinding(tagName).setValue(m_tagAwareTextPane.getText());
                }
            }
        });
    }
    
    /**
     * Layouts up the panel.<p>
     * This handles removing all the components from the panel, setting up the layout and putting the components back
     * onto the panel.
     */
    private void X_layout() {
        // Each refresh brings a new DualListPanel, so the panel is emptied first to keep old ones
        // from stacking up.
        removeAll();
        
        // One full-width column. The rows are the lists at preferred height, a 5-pixel gap, then
        // the value editor taking the remaining height.
        double columns[]  = { TableLayout.FILL };
        double rows[]     = { TableLayout.PREFERRED, 5, TableLayout.FILL };
        setLayout(new TableLayout(columns, rows));
        
        // Constraints are "column,row", so the value panel goes in row 2, below the gap row.
        add(m_dualListPanel, "0,0");
        
        JPanel     valuePanel = new JPanel(new BorderLayout());
        JPanel     labelPanel = new JPanel(new BorderLayout());
        
        labelPanel.add(new JLabel(GHMessages.TagBindingsPanel_value), BorderLayout.WEST);
        valuePanel.add(labelPanel, BorderLayout.NORTH);
        valuePanel.add(new JScrollPane(m_tagAwareTextPane), BorderLayout.CENTER);
        add(valuePanel, "0,2");
        setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        
    }
    
    //==================================================================
    // DualListPanelListener Method.
    //==================================================================
    
    public void dataChanged() {
        // Forwarded so that panel listeners hear of list changes as well as text edits.
        fireListenerEvent();
    }
    
    /**
     * Extension of the Tag Aware Text Pane just so that the tag menu is the interface tag menu.
     *
     */
    private static class InterfaceTagAwareTextPane extends TagAwareTextPane {
        
        /**
         * This filter is applied to every tag menu the pane creates, so the value editor offers
         * only tags that pass it.
         */
        private final InterfaceTagFilter m_interfaceFilter;
        
        public InterfaceTagAwareTextPane(TagDataStore tagDataStore, Boolean isInput) {
            super(tagDataStore);
            m_interfaceFilter = new InterfaceTagFilter(isInput);
        }
        
        
        @Override
        protected TagMenu createTagMenu(TagDataStore tagDataStore, String defaultTagValue) {
            return new TagMenu(tagDataStore, defaultTagValue, m_interfaceFilter);
        }
    }
    
    /**
     * Drops deprecated tags first. Then, when isInput is set, user tags must pass the store's
     * input or output mode; tags of other types always pass.
     */
    private static class InterfaceTagFilter implements TagMenu.TagFilter {
        private final Boolean m_isInput;

        public InterfaceTagFilter(Boolean isInput) {
            m_isInput = isInput;
        }

        @Override
        public boolean includeTag(TagType type, String tagName, TagDataStore store) {
            if (!TagMenu.DEPRECATED_TAG_FILTER.includeTag(type, tagName, store)) {
                return false;
            }
            // Null means no direction was given, so every tag that is not deprecated is shown.
            if (m_isInput == null) {
                return true;
            }
            Tag tag = store.getTag(tagName);
            if (tag.getType() == TagType.USER) {
                return filterUserTag(store, tag);
            }
            return true;
        }

        private boolean filterUserTag(TagDataStore store, Tag tag) {
            // Only a UserTagDataStore carries modes; with any other store all user tags are
            // included.
            if (store instanceof UserTagDataStore) {
                UserTagDataStore uTDS = (UserTagDataStore) store;

                if (m_isInput) {
                    // NONE hides all user tags, ALL shows them all, and SELECT keeps only tags
                    // whose descriptor is marked for input. The output branch below works the same
                    // way.
                    switch(uTDS.getInputMode()) {
                    case NONE:
                        return false;
                    case ALL:
                        return true;
                    case SELECT:
                        UserTag userTag = (UserTag)tag;
                        return userTag.getDescriptor().isInput();
                    }
                } else {
                    switch(uTDS.getOutputMode()) {
                    case NONE:
                        return false;
                    case ALL:
                        return true;
                    case SELECT:
                        UserTag userTag = (UserTag)tag;
                        return userTag.getDescriptor().isOutput();
                    }
                }
            }
            return true;
        }
    }

    @Override
    public void tagDataChanged(TagDataStoreEvent event) {
        // Only additions change the lists. Every event repaints so the renderers show current tag
        // data.
        if (event.getType() == TagDataStoreEvent.TagDataStoreEventType.VALUE_ADDED) {
            m_dualListPanel.addValue(event.getName());
        }
        repaint();
    }
    
    /**
     * After this the panel no longer receives map store events.
     */
    public void dispose() {
        removeTagDataStoreListener();
    }
    
    private void removeTagDataStoreListener() {
        if(m_mapStore != null) {
            m_mapStore.removeTagDataStoreListener(this);
        }
    }
}
