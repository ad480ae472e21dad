package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.ResourceSelectionSupport;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionComponentFactory;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import javax.swing.table.TableCellEditor;

/**
 * Makes the editors of field actions for an actions editor panel: the settings component that a
 * plug-in registers for an action's kind, and the table cell editor of an action's value. Made for
 * a field editor, the actions' editing context names the field being edited.
 */
public class ActionEditorPanelFactory {

	private final MRUHistorySource m_historySource;
	private final TagDataStore m_tagDataStore;
	private final TagFrameProvider m_tagFrameProvider;
	private final FieldActionEditingContext m_editingContext;
	private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;
	private ActionTypeMediator m_actionTypeMediator;
	private ResourceSelectionSupport m_resourceSelectionSupport;

	public ActionEditorPanelFactory(final MRUHistorySource historySource, final TagDataStore tagDataStore,
			final TaggedFilePathUtils.BaseDirectory baseDirectory) {
		this(historySource, tagDataStore, null, null, null, baseDirectory);
	}

	/**
	 * @param fieldEditor the editor of the field whose actions are edited; its node's name is the
	 *            value the actions' editors start from
	 * @param tagContext the message being edited
	 */
	public ActionEditorPanelFactory(final MRUHistorySource historySource, final TagDataStore tagDataStore, final TagFrameProvider tagFrameProvider,
			final FieldEditor<? extends MessageFieldNode> fieldEditor, final ITagContext tagContext, final TaggedFilePathUtils.BaseDirectory baseDirectory) {
		m_historySource = historySource;
		m_tagDataStore = tagDataStore;
		m_tagFrameProvider = tagFrameProvider;
		m_editingContext = fieldEditor == null ? null : () -> {
			final MessageFieldNode node = fieldEditor.getMessageFieldNode();
			return node == null ? null : node.getName();
		};
		m_baseDirectory = baseDirectory;
	}

	/** Limits the kinds of action offered to those the mediator supports; returns this factory. */
	public ActionEditorPanelFactory actions(final ActionTypeMediator mediator) {
		m_actionTypeMediator = mediator;
		return this;
	}

	/** Whether the kind of action may be offered; every kind where no mediator is set. */
	public boolean isSupportedAction(final Class<? extends FieldAction> actionType) {
		return m_actionTypeMediator == null || m_actionTypeMediator.isSupportedAction(actionType);
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public void setResourceSelectionSupport(final ResourceSelectionSupport resourceSelectionSupport) {
		m_resourceSelectionSupport = resourceSelectionSupport;
	}

	public ResourceSelectionSupport getResourceSelectionSupport() {
		return m_resourceSelectionSupport;
	}

	/** The settings editor registered for the action's kind, or null where none is. */
	public FieldActionComponent createComponent(final FieldAction action) {
		final FieldActionComponentFactory factory = MessageFieldActionFactory.getComponentFactory(action);
		return factory == null ? null
				: factory.newInstance(m_historySource, action, m_tagDataStore, m_tagFrameProvider, null, m_editingContext, m_baseDirectory);
	}

	/** The table cell editor of the action's value. */
	public TableCellEditor createCellEditor(final FieldAction action) {
		return CellEditorFactory.newInstance(action, m_tagDataStore);
	}
}
