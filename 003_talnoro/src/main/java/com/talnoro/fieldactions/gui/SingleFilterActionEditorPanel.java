/*
 * Edits one filter of a field action group in a Swing panel: a combo box of filter kinds led by a
 * None entry, a tag-aware value field and, below them, the settings component the factory gives
 * for the chosen kind. setFieldActionGroup fills the combo from the mediator and selects the kind
 * of the group's first validate action. Choosing a kind only changes the action shown; the group
 * itself changes only in stopEditing. Listeners hear of each user change, while the m_populating
 * flag keeps them silent during filling.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.swing.DocumentAdapter;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

/**
 * Edits the one filter of a field: the kind of check (or none) among those the mediator offers
 * for filters, and its value. The filter is the first check (validate action) of the group;
 * {@link #stopEditing()} writes the choice into the group, replacing the check where its kind
 * changed and removing it where none is chosen.
 */
public class SingleFilterActionEditorPanel implements ActionsEditorPanel<JPanel> {

	/**
	 * The first combo entry, so combo index i + 1 stands for m_kinds index i.
	 */
	private static final String NONE = "None"; //$NON-NLS-1$

	private final ActionEditorPanelFactory m_factory;
	/**
	 * Copy-on-write so that a listener may add or remove listeners while X_changed walks the list.
	 */
	private final List<FieldActionEditorListener> m_listeners = new CopyOnWriteArrayList<FieldActionEditorListener>();
	/**
	 * Kinds in combo order after None; it holds only kinds that can be built through a no-argument
	 * constructor and that the factory supports.
	 */
	private final List<Class<? extends FieldAction>> m_kinds = new ArrayList<Class<? extends FieldAction>>();
	private final JPanel m_component = new JPanel(new BorderLayout(5, 5));
	private final JComboBox<String> m_kind = new JComboBox<String>();
	private final ScrollingTagAwareTextField m_value;
	private final JPanel m_settings = new JPanel(new BorderLayout());
	private FieldActionGroup m_group = new FieldActionGroup();
	private FieldActionTypeMediator m_mediator;
	/**
	 * The filter that stands in the group, or null where the group has none.
	 */
	private FieldAction m_filter;
	/**
	 * The action the settings component edits: the group's filter, a new action of another chosen
	 * kind, or null for None. It enters the group only in stopEditing.
	 */
	private FieldAction m_shown;
	private FieldActionComponent m_filterComponent;
	/**
	 * True while setFieldActionGroup fills the controls, so the combo's action events neither
	 * rebuild the settings nor notify listeners.
	 */
	private boolean m_populating;

	public SingleFilterActionEditorPanel(final MRUHistorySource historySource, final TagDataStore tagDataStore, final ITagContext tagContext,
			final TagFrameProvider tagFrameProvider, final ActionEditorPanelFactory factory, final TaggedFilePathUtils.BaseDirectory baseDirectory) {
		m_factory = factory;
		m_value = new ScrollingTagAwareTextField(tagDataStore);
		final JPanel top = new JPanel(new BorderLayout(5, 0));
		top.add(new JLabel("Filter:"), BorderLayout.WEST); //$NON-NLS-1$
		top.add(m_kind, BorderLayout.CENTER);
		final JPanel value = new JPanel(new BorderLayout(5, 0));
		value.add(new JLabel("Value:"), BorderLayout.WEST); //$NON-NLS-1$
		value.add(m_value.asComponent(), BorderLayout.CENTER);
		top.add(value, BorderLayout.SOUTH);
		m_component.add(top, BorderLayout.NORTH);
		m_component.add(m_settings, BorderLayout.CENTER);
		m_kind.addActionListener(e -> X_kindChosen());
		m_value.getDocument().addDocumentListener(DocumentAdapter.createForAll(e -> X_changed()));
	}

	@Override
	public JPanel getComponent() {
		return m_component;
	}

	@Override
	public ActionEditorPanelFactory getEditorFactory() {
		return m_factory;
	}

	@Override
	public void setFieldActionGroup(final FieldActionGroup group, final FieldActionTypeMediator mediator) {
		// A null group becomes an empty one, so the later add, replace and remove calls need no
		// null check.
		m_group = group == null ? new FieldActionGroup() : group;
		m_mediator = mediator;
		m_filter = null;
		// Only the first validate action counts as the filter; any later ones are left untouched.
		for (final FieldAction action : m_group) {
			if (action.getCategory() == FieldActionCategory.VALIDATE) {
				m_filter = action;
				break;
			}
		}
		m_populating = true;
		try {
			m_kinds.clear();
			m_kind.removeAllItems();
			m_kind.addItem(NONE);
			final List<Class<? extends FieldAction>> types = mediator == null ? null : mediator.getSupportedTypes(FieldActionCategory.FILTER);
			if (types != null) {
				for (final Class<? extends FieldAction> type : types) {
					// A prototype is built only to read the kind's display name; a kind it cannot
					// build is left out of the list.
					final FieldAction prototype = X_create(type);
					if (prototype != null && m_factory.isSupportedAction(type)) {
						m_kinds.add(type);
						m_kind.addItem(prototype.getActionName());
					}
				}
			}
			// Example: with kinds [A, B] and a filter of class B, indexOf gives 1 and the combo
			// shows entry 2. A filter whose class is not listed gives -1, and the combo shows
			// None.
			final int index = m_filter == null ? -1 : m_kinds.indexOf(m_filter.getClass());
			m_kind.setSelectedIndex(index + 1);
			m_value.setText(m_filter instanceof EditableFieldAction ? ((EditableFieldAction) m_filter).getValue() : ""); //$NON-NLS-1$
			m_shown = m_filter;
			X_showSettings();
		} finally {
			// Cleared in finally so that a failure while filling does not leave the panel deaf to
			// later user changes.
			m_populating = false;
		}
	}

	@Override
	public void setCategoryVisible(final FieldActionCategory category) {
	}

	@Override
	public boolean stopEditing() {
		// The kind's settings component is asked first; if it refuses, the group is left as it
		// was.
		if (m_filterComponent != null && !m_filterComponent.stopEditing()) {
			return false;
		}
		// Undoes the None offset, so -1 means None.
		final int index = m_kind.getSelectedIndex() - 1;
		if (index < 0) {
			if (m_filter != null) {
				m_group.remove(m_filter);
				m_filter = null;
			}
			return true;
		}
		// A filter of the same kind is kept and only its value is updated. Another kind puts
		// m_shown in the filter's place, or at the head of the group where there was no filter.
		if (m_filter == null || m_filter.getClass() != m_kinds.get(index)) {
			final FieldAction replacement = m_shown;
			if (m_filter == null) {
				m_group.add(0, replacement);
			} else {
				m_group.replace(m_filter, replacement);
			}
			m_filter = replacement;
		}
		if (m_filter instanceof EditableFieldAction) {
			((EditableFieldAction) m_filter).setValue(m_value.getText());
		}
		return true;
	}

	@Override
	public void cancelEditing() {
		// Rereads the filter from the group, dropping the choices that stopEditing has not yet
		// written.
		setFieldActionGroup(m_group, m_mediator);
	}

	@Override
	public void addFieldActionEditorListener(final FieldActionEditorListener listener) {
		m_listeners.add(listener);
	}

	@Override
	public void removeFieldActionEditorListener(final FieldActionEditorListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public void dispose() {
		m_listeners.clear();
	}

	private static FieldAction X_create(final Class<? extends FieldAction> type) {
		try {
			// Builds through the no-argument constructor; any reflective failure, such as a
			// missing or inaccessible constructor, gives null.
			return type.getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			return null;
		}
	}

	/** The settings editor of the filter's kind, where one is registered. */
	private void X_showSettings() {
		// Drops the previous kind's component; the revalidate and repaint below make Swing lay out
		// and draw the new content.
		m_settings.removeAll();
		m_filterComponent = m_shown == null ? null : m_factory.createComponent(m_shown);
		if (m_filterComponent != null) {
			m_settings.add(m_filterComponent, BorderLayout.CENTER);
		}
		m_settings.revalidate();
		m_settings.repaint();
	}

	private void X_kindChosen() {
		// The value field is enabled for any kind but None. This also runs while filling, so the
		// field matches the selection made there.
		m_value.asComponent().setEnabled(m_kind.getSelectedIndex() > 0);
		if (!m_populating) {
			final int index = m_kind.getSelectedIndex() - 1;
			// Reuses the existing filter when its kind is chosen again, so its settings survive
			// switching away and back; any other kind gets a fresh instance.
			m_shown = index < 0 ? null
					: m_filter != null && m_filter.getClass() == m_kinds.get(index) ? m_filter : X_create(m_kinds.get(index));
			X_showSettings();
		}
		X_changed();
	}

	private void X_changed() {
		if (!m_populating) {
			for (final FieldActionEditorListener listener : m_listeners) {
				listener.fieldActionEditorChanged();
			}
		}
	}
}
