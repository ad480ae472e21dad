/*
 * Lists the behaviours from a StubEditorV2Model and lets the user add, rename and remove them,
 * telling the resource viewer it is dirty after each change. Selection changes in the list are
 * passed on to registered ItemListeners through the ItemSelectable interface. The event they get
 * is null, so listeners read the selection back through getSelectedObjects. The owner calls init
 * after registering its listeners so the first selection, or an empty one, reaches them.
 */
package com.talnoro.ghTester.stub.ui.v2.behaviour;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;

import info.clearthought.layout.TableLayout;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class BehaviourEditorComponent extends JComponent implements ItemSelectable {
    private static final String DIALOG_NAME = GHMessages.BehaviourEditorComponent_behaviour;
    
    private final AbstractResourceViewer<? extends EditableResource> m_resourceViewer;
    private final StubEditorV2Model m_model;
    private final Collection<Behaviour> m_behaviours;
    private final JList m_entityList;
    private final JButton m_addButton = new JButton(GHMessages.BehaviourEditorComponent_add);
    private final JButton m_editButton = new JButton(GHMessages.BehaviourEditorComponent_editor);
    private final JButton m_removeButton = new JButton(GHMessages.BehaviourEditorComponent_remove);
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and listeners are notified in
     * no set order.
     */
    private final Collection<ItemListener> m_selectionListeners = new HashSet<ItemListener>();

    BehaviourEditorComponent(AbstractResourceViewer<? extends EditableResource> resourceViewer,
            StubEditorV2Model model) {
        m_resourceViewer = resourceViewer;
        m_model = model;
        m_behaviours = model.getBehaviours();
        m_entityList = new BehaviourSelectionList(m_behaviours, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        X_build();
        X_addListeners();
        // Edit and Remove start disabled; the list selection listener enables them once an entry
        // is selected.
        X_enableButtons(false);
    }
    
    @Override
    public Object[] getSelectedObjects() {
        return m_entityList.getSelectedValues();
    }

    @Override
    public void addItemListener(ItemListener l) {
        m_selectionListeners.add(l);
    }

    @Override
    public void removeItemListener(ItemListener l) {
        m_selectionListeners.remove(l);
    }
    
    /**
     * Selects the first entry; with an empty list nothing gets selected, so listeners are notified
     * by hand to show the empty state.
     */
    void init() {
        m_entityList.setSelectedIndex(0);
        if (m_entityList.getSelectedIndices().length == 0) {
            // setSelectedIndex does not fire change if no change required so
            // force
            X_fireSelectionChanged();
        }
    }

    private void X_build() {
        setLayout(new TableLayout(
                new double[][] {
                        { TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED },
                        { TableLayout.FILL, 5.0, TableLayout.PREFERRED } }   
                ));
        // The list spans all five columns of the top row, which fills the height; the buttons sit
        // in the three preferred-width columns below, 5 pixels apart.
        add(new JScrollPane(m_entityList), "0,0,4,0");
        add(m_addButton,    "0,2");
        add(m_editButton,   "2,2");
        add(m_removeButton, "4,2");
    }
    
    private void X_addListeners() {
        m_addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new AddBehaviourDialog(BehaviourEditorComponent.this, DIALOG_NAME, m_model) {
                    @Override protected void onOK() {
                        super.onOK();
                        // Runs only after the dialog's own OK handling, then stores the newly
                        // created behaviour.
                        addBehaviour(createBehaviour());
                    }
                }.showDialog();
            }
        });
        
        m_editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Edit is enabled only while something is selected, so this is not null; with
                // several selected, getSelectedValue gives the first one.
                final Behaviour behaviour = (Behaviour)m_entityList.getSelectedValue();
                new EditBehaviourDialog(BehaviourEditorComponent.this, DIALOG_NAME, behaviour.getName(), m_model) {
                    @Override protected void onOK() {
                        super.onOK();
                        behaviour.setName(getInstanceName());
                        X_flagResourceChanged();
                    }
                }.showDialog();
            }
        });
        
        m_removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Remembers the lowest selected index before removal. E.g. with indices 2 and 3 of
                // five selected, index is 2; after removal three entries remain and index 1 is
                // selected. When index is 0 the new first entry is selected.
                int index = m_entityList.getSelectedIndex();
                m_behaviours.removeAll(Arrays.asList(m_entityList.getSelectedValues()));

                // The list is rebuilt from m_behaviours in that collection's iteration order, not
                // re-sorted.
                m_entityList.setListData(m_behaviours.toArray(new Behaviour[0]));
                if (index == 0) {
                    m_entityList.setSelectedIndex(index);
                } else {
                    m_entityList.setSelectedIndex(index - 1);
                }
                X_flagResourceChanged();
            }
        });
        
        m_entityList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events of a drag-selection so listeners run once per finished
                // change.
                if (!e.getValueIsAdjusting()) {
                    X_fireSelectionChanged();
                    X_enableButtons(m_entityList.getSelectedIndex() != -1);
                }
            }
        });
    }
    
    private void X_enableButtons(boolean enable) {
        m_editButton.setEnabled(enable);
        m_removeButton.setEnabled(enable);
    }
    
    private void X_flagResourceChanged() {
        m_resourceViewer.fireDirty();
    }

    private void X_fireSelectionChanged() {
        for (ItemListener l : m_selectionListeners) {
            // A null event is passed; listeners must not use it.
            l.itemStateChanged(null);
        }
    }
    
    void addBehaviour(Behaviour behaviour) {
        m_behaviours.add(behaviour);
        m_entityList.setListData(m_behaviours.toArray(new Behaviour[0]));
        // Selects the new entry and scrolls to it; the selection event updates listeners before
        // the resource is flagged dirty.
        m_entityList.setSelectedValue(behaviour, true);
        X_flagResourceChanged();
    }
}
