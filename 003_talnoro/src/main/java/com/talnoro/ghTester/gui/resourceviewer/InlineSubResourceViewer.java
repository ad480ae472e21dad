/*
 * Manages a list of inline sub-resources shown by ID beside an editor for the one selected. IDs
 * live in a thread-safe event list, shown directly or through a sorted view whose comparator
 * compares resources fetched by ID, and resources are cached in a map, loaded lazily through
 * resolveResource. getComponent must run before selection or the actions work, since it stores the
 * outer viewer, builds the panel and actions and attaches the selection listener. A change of
 * selection saves the current editor, detaches its listener and installs a new editor made by the
 * resource. The add, copy and remove actions update both list and map and call the matching fire
 * hook.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.ui.NameResolver;
import com.talnoro.ghTester.probe.ui.NameResolverListCellRenderer;
import com.google.common.base.Predicate;
import com.jidesoft.swing.JideSplitButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A reusable piece of viewer code to manage editing in line sub-resources.
 * 
 */
public abstract class InlineSubResourceViewer<T extends EditableResource> {
	/**
	 * IDs in insertion order; every add, set or remove here updates the JList model.
	 */
	private final EventList<String> m_rawList = GlazedLists.threadSafeList(new BasicEventList<String>());
	/**
	 * Cache of resources by ID, filled by fetchResource and X_addResourceToModel; withResources
	 * visits only these loaded entries.
	 */
	private final Map<String, T> m_resources = new HashMap<String, T>();
	/**
	 * Editor of the resource last opened; it is replaced only when a new resource is found for the
	 * selected ID.
	 */
	private ResourceViewer<T> m_selectionEditor;
	private ResourceViewerListener m_selectionEditorListener;
	private final JPanel m_selectionPane = new JPanel();
	private final JList m_listComponent;
	private final NameResolver m_typeNameResolver;
	private Action m_copyAction;
	private Action m_removeAction;

	/**
	 * Set in getComponent; its input and site are passed to each new editor, so getComponent must
	 * run before any selection change.
	 */
	private AbstractResourceViewer<?> m_viewer;

	public InlineSubResourceViewer(final Collection<String> resourceIDs, final NameResolver typeNameResolver) {
		this(resourceIDs, typeNameResolver, null);
	}

	public InlineSubResourceViewer(final Collection<String> resourceIDs, final NameResolver typeNameResolver, final Comparator<T> compare) {
		// With no comparator the model reads m_rawList directly; otherwise a SortedList orders IDs
		// by their resources, so the IDs added below already appear sorted.
		this.m_listComponent = new JList(new EventListModel(compare == null ? this.m_rawList : new SortedList(this.m_rawList, X_wrap(compare))));
		this.m_typeNameResolver = typeNameResolver;
		
		for (final String id : resourceIDs) {
			this.m_rawList.add(id);
		}
	}
	
	protected abstract String getLabel(T r);

	/**
	 * Each comparison may call fetchResource, so sorting can resolve and cache resources.
	 */
	private Comparator<String> X_wrap(final Comparator<T> compare) {
		return new Comparator<String>() {
			@Override
			public int compare(final String o1, final String o2) {
				return compare.compare(fetchResource(o1), fetchResource(o2));
			}
		};
	}

	/**
	 * fireCreate runs before the resource is in the map or list; selecting the ID then opens its
	 * editor through the selection listener, if getComponent has attached it, and scrolls to it.
	 */
	private void X_addResourceToModel(final T r) {
        fireCreate(r.getID());

		this.m_resources.put(r.getID(), r);
		this.m_rawList.add(r.getID());
		this.m_listComponent.setSelectedValue(r.getID(), true);
	}
	
	/**
	 * Copy needs only a selection; remove also needs canRemove on the resource being edited, and
	 * defaults to allowed while no editor exists.
	 */
	private void X_applyButtonStates() {
		boolean isSelection = this.m_listComponent.getSelectedValue() != null;
		
		this.m_copyAction.setEnabled(isSelection);

		boolean isDeletable = true;
		if (this.m_selectionEditor != null) {
			isDeletable = canRemove(this.m_selectionEditor.getResource());
		}
		
		this.m_removeAction.setEnabled(isSelection && isDeletable);
	}

	/**
	 * Apply changes to the in line resources.
	 */
	public void applyChanges() {
		if (this.m_selectionEditor != null) {
			this.m_selectionEditor.doSave();
		}
	}

	/**
	 * Copy a resource. Implementors may override this.
	 */
	protected T copyResource(final T r) {
		// The default copy is the resource's clone cast to T; the copy's ID becomes its list
		// entry.
		return (T) r.clone();
	}

	/**
	 * Create a new resource of the specified type.
	 * 
	 * @param selectedType
	 *            the type to create.
	 * @return the created resource
	 */
	protected abstract T createTemplate(String selectedType);

	/**
	 * Call this when you are done with the viewer.
	 */
	public void dispose() {
		if (this.m_selectionEditor != null) {
			this.m_selectionEditor.dispose();
		}
	}

	/**
	 * A map hit returns at once; a miss calls resolveResource and caches the result. A cached null
	 * still reads as a miss, so resolveResource is called again on the next lookup.
	 */
	public T fetchResource(final String id) {
		T r = this.m_resources.get(id);
		if (r == null) {
			r = resolveResource(id);
			this.m_resources.put(id, r);
		}

		return r;
	}

	/**
	 * Empty hooks; subclasses override them to hear of creates, deletes and updates by ID.
	 */
	protected void fireCreate(String id) {
    }

    protected void fireDelete(String id) {
    }

	protected void fireUpdate(String id) {
    }

	/**
	 * One AddAction per template type, in getTemplateTypes order; X_makePanel calls this twice, so
	 * the split button's default action and its menu hold separate Action instances.
	 */
	private List<Action> X_getAddActions() {
		final List<Action> rval = new ArrayList<Action>(this.getTemplateTypes().size());
		for (final String templateType : getTemplateTypes()) {
			rval.add(X_makeAction(templateType));
		}

		return rval;
	}

	/**
	 * Get the types which can be created with this viewer. The first will be
	 * the default.
	 */
	public abstract List<String> getTemplateTypes();

	/**
	 * Allows implementors to specify whether a particular resource can be removed.
	 * The default is true.
	 */
	protected boolean canRemove(final T r) {
		return true;
	}

	/**
	 * Order matters: the listener and the actions must exist before the first editor is opened and
	 * the button states are set, and the selection listener is attached last, so the first entry's
	 * editor is opened explicitly here.
	 */
	public JComponent getComponent(final AbstractResourceViewer<?> viewer) {
		this.m_viewer = viewer;

		this.m_selectionEditorListener = new ResourceViewerAdapter() {
			@Override
			public void resourceChanged(final ResourceViewerEvent re) {
				// Any edit in the sub-editor marks the outer viewer dirty and reports an update
				// for that resource's ID.
				viewer.fireDirty();
				fireUpdate(re.getResource().getID());
			}
		};

		final JComponent rval = X_makePanel();

		if (this.m_listComponent.getModel().getSize() == 0) {
			X_setSelectionEditor(null);
		} else {
			this.m_listComponent.setSelectedIndex(0);
			X_setSelectionEditor((String) this.m_listComponent.getModel().getElementAt(0));
		}

		X_applyButtonStates();

		AbstractResourceViewers.registerResourceChanger(viewer, m_listComponent.getModel());
		m_listComponent.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				X_setSelectionEditor((String) m_listComponent.getSelectedValue());
				X_applyButtonStates();
			}
		});

		return rval;
	}

	private Action X_makeAction(final String type) {
		return new AddAction(type, this.m_typeNameResolver.getName(type));
	}

	private JComponent X_makePanel() {
		final JPanel component = new JPanel();

		// Buttons at 0,0, list at 0,2 and editor at 2,2, with 5-pixel gaps between.
		final double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL }, };

		component.setLayout(new TableLayout(size));
		component.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		// Add, copy and remove sit in columns 0, 2 and 4; the trailing fill column keeps them
		// packed to the left.
		final double[][] buttonSize = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED }, };

		final JPanel buttonComponent = new JPanel(new TableLayout(buttonSize));

		// The main part of the split button runs AddChoiceAction; its drop-down lists each type's
		// action directly.
		final JideSplitButton addButton = new JideSplitButton(new AddChoiceAction(X_getAddActions()));
		for (final Action ac : X_getAddActions()) {
			addButton.add(ac);
		}

		buttonComponent.add(addButton, "0,0");

		this.m_copyAction = new CopyAction();
		buttonComponent.add(new JButton(this.m_copyAction), "2,0");

		this.m_removeAction = new RemoveAction();
		buttonComponent.add(new JButton(this.m_removeAction), "4,0");

		// Cells show the label of the resolved resource, not the raw ID, so rendering also fills
		// the cache.
		this.m_listComponent.setCellRenderer(new NameResolverListCellRenderer(new NameResolver() {
			@Override
			public String getName(final String theInput) {
				final T resource = fetchResource(theInput);
				return getLabel(resource);
			}
		}));
		this.m_listComponent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		component.add(buttonComponent, "0,0");
		component.add(new JScrollPane(this.m_listComponent), "0,2");
		component.add(new JScrollPane(this.m_selectionPane), "2,2");

		return component;
	}

	/**
	 * Resolve the resource with the specified id
	 */
	protected abstract T resolveResource(String id);

	/**
	 * Passing null blanks the pane; passing the ID already being edited returns at once without
	 * saving.
	 */
	private void X_setSelectionEditor(final String editorResourceID) {

		if (this.m_selectionEditor != null) {
			if (this.m_selectionEditor.getResource().getID().equals(editorResourceID)) {
				return;
			}

			this.m_selectionEditor.doSave();
			this.m_selectionEditor.removeResourceViewerListener(this.m_selectionEditorListener);
			String editedProbeId = m_selectionEditor.getResource().getID();
			// ensure the list is sorted, as if the ID has been changed
			// and we have a sorted list, we need to invalidate the list
			int editingIndex = m_rawList.indexOf(editedProbeId);
			if (editingIndex >= 0){
				m_rawList.set(editingIndex, editedProbeId);
			}
		}

		if (this.m_selectionEditor != null && this.m_selectionEditor.getResource().getID().equals(editorResourceID)) {
			return;
		}
		this.m_selectionPane.removeAll();
		String blankPanelMessage = null;

		if (editorResourceID == null) {
			// No resource selected. Keep the panel blank
			blankPanelMessage = GHMessages.InlineSubResourceViewer_nothingSelected;
		} else {
			final T editResource = fetchResource(editorResourceID);
			if (editResource == null) {
				// No resource found. Keep the panel blank
				blankPanelMessage = GHMessages.InlineSubResourceViewer_anEditor;
			} else {
				// Each selection gets a fresh viewer from the resource, initialised with the outer
				// viewer's input and site.
				this.m_selectionEditor = editResource.getResourceViewer();
				this.m_selectionEditor.init(this.m_viewer.getInput(), this.m_viewer.getSite());
	
				this.m_selectionEditor.addResourceViewerListener(this.m_selectionEditorListener);
	
				final double[][] panePanelSize = { { TableLayout.FILL }, { TableLayout.FILL } };
				this.m_selectionPane.setLayout(new TableLayout(panePanelSize));
				this.m_selectionPane.add(this.m_selectionEditor.getViewerComponent(this.m_selectionPane), "0,0");
				setValidator(this.m_selectionEditor);
				
			}
		}
		// Both the null-ID and the not-found cases end here with a centred message in place of an
		// editor.
		if (blankPanelMessage != null) {
			this.m_selectionPane.setLayout(new BorderLayout());
			final JLabel noSelectionLabel = new JLabel(blankPanelMessage);
			noSelectionLabel.setHorizontalAlignment(JLabel.CENTER);
			this.m_selectionPane.add(noSelectionLabel, BorderLayout.CENTER);
		}

		// Re-lays out the pane after removeAll and the new child.
		this.m_selectionPane.validate();
	}

	/**
	 * Implementors can override this method to allow for validation. By
	 * default no validation takes place.
	 */
	protected void setValidator(final ResourceViewer<? extends T> selectionEditor) {
	}

	/**
	 * Implementors can use this method to look at any resource which has been
	 * loaded. Supply a visitor to do something, return false to stop processing
	 * any more resources.
	 */
	public boolean withResources(final Predicate<T> visitor) {
		// HashMap order is unspecified; returns false only if the visitor stopped the walk.
		boolean rval = true;

		final Iterator<T> i = this.m_resources.values().iterator();
		while (rval && i.hasNext()) {
			rval = visitor.apply(i.next());
		}

		return rval;
	}

	private class CopyAction extends AbstractAction {
		public CopyAction() {
			super(GHMessages.InlineSubResourceViewer_copy);
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final String probeID = (String) m_listComponent.getSelectedValue();
			if (probeID != null) {
				// Saves the open editor first so the copy includes its unsaved edits.
				applyChanges();
				T resource = m_resources.get(probeID);
				X_addResourceToModel(copyResource(resource));
			}
		}
	}

	private class RemoveAction extends AbstractAction {
		public RemoveAction() {
			super(GHMessages.InlineSubResourceViewer_remove);
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final String id = (String) m_listComponent.getSelectedValue();
			if (id != null) {
				// Index taken before removal. Removing index 3 selects 2; removing index 1 or 0
				// selects the new first entry; an emptied list blanks the editor.
				int deleteIndex= m_listComponent.getSelectedIndex();
				
				m_rawList.remove(id);
				m_resources.remove(id);
				
                fireDelete(id);

				if (m_listComponent.getModel().getSize() == 0) {
					X_setSelectionEditor(null);
				}
				else if (deleteIndex > 1) {
					m_listComponent.setSelectedIndex(deleteIndex - 1);
				}
				else {
					m_listComponent.setSelectedIndex(0);
				}
			}
		}
	}

	private class AddAction extends AbstractAction {
		private final String m_type;

		public AddAction(final String type, final String name) {
			super(name);
			m_type = type;
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Saves the open editor before the new template is added and selected.
			applyChanges();
            X_addResourceToModel(createTemplate(m_type));
		}
		
		@Override
		public String toString() {
			// The input dialog in AddChoiceAction shows each choice through this display name.
			return (String) getValue(Action.NAME);
		}
	}

	private static class AddChoiceAction extends AbstractAction {
		private final List<Action> m_actions;

		public AddChoiceAction(final List<Action> actions) {
			super(GHMessages.InlineSubResourceViewer_add1);
			this.m_actions = actions;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {

			// No types does nothing; one type runs directly; more show a dialog with the first as
			// default, and cancelling returns null so nothing is added.
			if (this.m_actions.isEmpty()) {
				return;
			} else {
				final int s = this.m_actions.size();
				if (s == 1) {
					this.m_actions.get(0).actionPerformed(e);
				} else {
					final Object selectedValue = JOptionPane.showInputDialog((Component) e.getSource(),
            				GHMessages.InlineSubResourceViewer_whatWouldYou,
            				GHMessages.InlineSubResourceViewer_add, JOptionPane.PLAIN_MESSAGE,
							null, this.m_actions.toArray(), this.m_actions.get(0));

					if (selectedValue != null) {
						((Action) selectedValue).actionPerformed(e);
					}
				}
			}
		}
	}
}
