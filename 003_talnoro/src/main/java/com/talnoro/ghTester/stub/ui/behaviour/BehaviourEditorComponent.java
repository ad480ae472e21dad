/*
 * Shows the behaviour collection as a list with add, edit and remove buttons, keeps the collection
 * and list in step, and marks the enclosing resource viewer dirty after every change. List
 * selection changes are forwarded to registered ItemListeners with a null event, so listeners read
 * the selection through getSelectedObjects. Edit and remove start disabled; init must run after
 * listeners are added so they see the first selection or the empty state.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;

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
	
	/**
	 * The resource viewer this panel is inside, which will be used
	 * to flag the resource as dirty on change.
	 */
	private final AbstractResourceViewer<? extends EditableResource> m_resourceViewer;

	/**
	 * The behaviours available to select from. 
	 */
	private final Collection<Behaviour> m_behaviours;
	
    private final JList m_entityList;
    private final JButton m_addButton = new JButton(GHMessages.BehaviourEditorComponent_add);
    private final JButton m_editButton = new JButton(GHMessages.BehaviourEditorComponent_editor);
    private final JButton m_removeButton = new JButton(GHMessages.BehaviourEditorComponent_remove);
    
    /**
     * A set, so a listener added twice is notified once.
     */
    private final Collection<ItemListener> m_selectionListeners = new HashSet<ItemListener>();

	BehaviourEditorComponent(final AbstractResourceViewer<? extends EditableResource> resourceViewer, final Collection<Behaviour> behaviours) {
		m_resourceViewer = resourceViewer;
		m_behaviours = behaviours;
		// Multiple selection is allowed; edit then acts on the lowest selected row.
		m_entityList = new BehaviourSelectionList(m_behaviours, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 
		
		X_build();
		X_addListeners();
		X_enableButtons(false);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.ItemSelectable#getSelectedObjects()
	 */
	@Override
	public Object[] getSelectedObjects() {
		return m_entityList.getSelectedValues();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.ItemSelectable#addItemListener(java.awt.event.ItemListener)
	 */
	@Override
	public void addItemListener(ItemListener l) {
		m_selectionListeners.add(l);
	}

	/* (non-Javadoc)
	 * @see java.awt.ItemSelectable#removeItemListener(java.awt.event.ItemListener)
	 */
	@Override
	public void removeItemListener(ItemListener l) {
		m_selectionListeners.remove(l);
	}
	
	void init() {
		// Selecting row 0 fires the selection listener below; on an empty list nothing is selected
		// and no event arrives, so listeners are notified by hand.
		m_entityList.setSelectedIndex(0);
		if (m_entityList.getSelectedIndices().length == 0) {
			X_fireSelectionChanged();
		}
	}
	
	private void X_build() {
		setLayout(new TableLayout(
				new double[][] {
						{
							TableLayout.PREFERRED,
							5, 
							TableLayout.PREFERRED,
							5, 
							TableLayout.PREFERRED
						},
						{
							TableLayout.FILL,
							5,
							TableLayout.PREFERRED
						}
					}
				  )
		  );
		
		// The list spans all five columns of the filling top row; the buttons take the three
		// preferred-width columns of the bottom row, 5 pixels apart.
		add(new JScrollPane(m_entityList), "0,0,4,0");
		add(m_addButton, "0,2");
		add(m_editButton, "2,2");
		add(m_removeButton, "4,2");
	}
	
	private void X_addListeners() {
		m_addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AddBehaviourDialog diag = new AddBehaviourDialog(BehaviourEditorComponent.this, DIALOG_NAME, m_behaviours) {
					@Override protected void onOK() {
						super.onOK();
						// Runs after the dialog's own OK handling; addBehaviour appends, selects
						// and flags the new behaviour.
						addBehaviour(createBehaviour());
					}
				};
	
				diag.showDialog();
			}
		});
		
		m_editButton.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				// The button is enabled only while a row is selected, so a behaviour is present
				// here.
				final Behaviour behaviour = (Behaviour) m_entityList.getSelectedValue();
				
				EditBehaviourDialog abd = new EditBehaviourDialog(BehaviourEditorComponent.this, DIALOG_NAME, behaviour.getName(), m_behaviours) {
					@Override protected void onOK() {
						super.onOK();
						behaviour.setName(getInstanceName());
						X_flagResourceChanged();
					}
				};
	
				abd.showDialog();
			}
		});
		
		m_removeButton.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				int selectedIndex = m_entityList.getSelectedIndex();
				
				m_behaviours.removeAll(Arrays.asList(m_entityList.getSelectedValues()));
				// Replacing the list data clears the selection, which notifies listeners and
				// disables the buttons.
				m_entityList.setListData(m_behaviours.toArray(new Behaviour[0]));
				// Removing rows 3 and 4 selects row 2, the one above; removing row 0 selects the
				// new row 0, and on an emptied list nothing gets selected.
				if (selectedIndex == 0) {
					m_entityList.setSelectedIndex(selectedIndex);
				} else {
					m_entityList.setSelectedIndex(selectedIndex - 1);
				}
				X_flagResourceChanged();
			}
		});
		
		m_entityList.addListSelectionListener(new ListSelectionListener() {
			@Override public void valueChanged(ListSelectionEvent e) {
				// Adjusting events, such as those during a mouse drag, are skipped so listeners
				// get one notification per finished change.
				if (! e.getValueIsAdjusting()) {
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
			l.itemStateChanged(null);
		}
	}
	
	/**
	 * Rebuilds the list from the collection, then selects and scrolls to the new entry, whose
	 * selection change reaches listeners before the resource is flagged dirty.
	 */
	void addBehaviour(Behaviour behaviour) {
		m_behaviours.add(behaviour);
		m_entityList.setListData(m_behaviours.toArray(new Behaviour[0]));
		m_entityList.setSelectedValue(behaviour, true);
		
		X_flagResourceChanged();
	}
}
