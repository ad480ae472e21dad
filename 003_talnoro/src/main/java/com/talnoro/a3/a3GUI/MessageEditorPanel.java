package com.talnoro.a3.a3GUI;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableColumnModel;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleMessageTreeView;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbar;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarFactory;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.messagetype.MessageTypeComboBoxTarget;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;

/**
 * A panel that shows a {@link MessageModel} in a {@link MessageTree}, with an optional toolbar.
 * Each change of the message is told to the {@link MessageEditorPanelListener}s. Subclasses lay
 * the panel out by calling {@link #buildPanel()} once they are constructed.
 */
public class MessageEditorPanel extends JPanel implements SerialisableComponent, MessageTypeComboBoxTarget {

	private static final long serialVersionUID = 1L;

	private final FieldEditorProvider m_fieldEditorProvider;
	private final PostEditProvider m_postEditProvider;
	private final ObservableMap m_contextInfo;
	private final TagDataStore m_tagDataStore;
	private final SchemaPopupMenuProvider m_schemaPopupMenuProvider;
	private final QuickTagAction m_quickTagProvider;
	private final MessageExpansionLevel m_messageExpansionLevel;
	private final MessageFieldNodeSettings m_messageFieldNodeSettings;
	private final MessageFieldNodeStateMediator m_nodeStateMediator;
	private final MessageTreeView m_messageTreeView;
	private final MessageEditorToolbarFactory m_toolbarFactory;
	private final List<MessageEditorPanelListener> m_listeners = new CopyOnWriteArrayList<MessageEditorPanelListener>();
	private final TreeModelListener m_modelListener = new TreeModelListener() {
		public void treeNodesChanged(TreeModelEvent e) {
			fireMessageChanged();
		}

		public void treeNodesInserted(TreeModelEvent e) {
			fireMessageChanged();
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			fireMessageChanged();
		}

		public void treeStructureChanged(TreeModelEvent e) {
			fireMessageChanged();
		}
	};

	private MessageModel m_messageModel;
	private MessageTree m_tree;
	private FieldActionCategory m_fieldEditorCategory;
	private MessageType m_messageType;
	private MessageTypeComboBox m_messageTypeComboBox;
	private final ItemListener m_messageTypeListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setMessageType(m_messageTypeComboBox.getSelectedMessageType());
			}
		}
	};
	private boolean m_showAllColumns;
	private boolean m_internalStateSerialisationEnabled = true;

	public MessageEditorPanel(FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider, ObservableMap contextInfo,
			TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider, QuickTagAction quickTagProvider,
			MessageExpansionLevel messageExpansionLevel, MessageFieldNodeSettings messageFieldNodeSettings,
			MessageFieldNodeStateMediator nodeStateMediator, MessageTreeView messageTreeView) {
		this(fieldEditorProvider, postEditProvider, contextInfo, tagDataStore, schemaPopupMenuProvider, quickTagProvider,
				messageExpansionLevel, messageFieldNodeSettings, nodeStateMediator, messageTreeView, null);
	}

	public MessageEditorPanel(FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider, ObservableMap contextInfo,
			TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider, QuickTagAction quickTagProvider,
			MessageExpansionLevel messageExpansionLevel, MessageFieldNodeSettings messageFieldNodeSettings,
			MessageFieldNodeStateMediator nodeStateMediator, MessageTreeView messageTreeView, MessageEditorToolbarFactory toolbarFactory) {
		m_fieldEditorProvider = fieldEditorProvider;
		m_postEditProvider = postEditProvider == null ? PostEditProvider.NONE : postEditProvider;
		m_contextInfo = contextInfo;
		m_tagDataStore = tagDataStore;
		m_schemaPopupMenuProvider = schemaPopupMenuProvider;
		m_quickTagProvider = quickTagProvider;
		m_messageExpansionLevel = messageExpansionLevel;
		m_messageFieldNodeSettings = messageFieldNodeSettings;
		m_nodeStateMediator = nodeStateMediator;
		m_messageTreeView = messageTreeView;
		m_toolbarFactory = toolbarFactory;
	}

	/**
	 * The toolbar, when there is a factory, above the tree.
	 */
	protected void buildPanel() {
		removeAll();
		setLayout(new BorderLayout());
		if (m_toolbarFactory != null) {
			final MessageEditorToolbar toolbar = m_toolbarFactory.createToolbar(this);
			add(toolbar, BorderLayout.NORTH);
		}
		add(new JScrollPane(getTree()), BorderLayout.CENTER);
		revalidate();
	}

	/**
	 * The tree of the current model; an empty message until a model is set.
	 */
	public MessageTree getTree() {
		if (m_tree == null) {
			m_tree = createMessageTreeInstance(getMessageModel(), m_postEditProvider.createPostEditProcessor(getMessageModel()));
			m_tree.addMouseListener(new MessageTreeMouseListener() {
				@Override
				public void popupPressed(MouseEvent e) {
					m_tree.showPopupMenu(e);
				}
			});
			X_applyView();
		}
		return m_tree;
	}

	protected MessageTree createMessageTreeInstance(MessageModel messageModel, PostEditProcessor postEditProcessor) {
		return new MessageTree(messageModel, m_fieldEditorProvider, postEditProcessor, m_contextInfo, m_tagDataStore,
				m_schemaPopupMenuProvider, m_quickTagProvider, m_nodeStateMediator, m_messageFieldNodeSettings,
				m_messageExpansionLevel, null);
	}

	public MessageModel getMessageModel() {
		if (m_messageModel == null) {
			m_messageModel = new MessageModel(MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance()), m_tagDataStore);
			m_messageModel.addTreeModelListener(m_modelListener);
		}
		return m_messageModel;
	}

	/**
	 * Shows another message: a new tree is made for it and takes the old tree's place.
	 */
	public void setMessageModel(MessageModel messageModel) {
		if (m_messageModel != null) {
			m_messageModel.removeTreeModelListener(m_modelListener);
		}
		m_messageModel = messageModel;
		m_messageModel.addTreeModelListener(m_modelListener);
		final MessageTree old = m_tree;
		m_tree = null;
		final MessageTree tree = getTree();
		if (old != null && old.getParent() instanceof JViewport) {
			((JViewport) old.getParent()).setView(tree);
		}
		fireMessageChanged();
	}

	protected MessageTreeView getDefaultMessageTreeView() {
		return m_messageTreeView == null ? new SimpleMessageTreeView() : m_messageTreeView;
	}

	protected boolean isShowAdvanced() {
		return false;
	}

	/**
	 * Shows every column of the view, or only its usual ones.
	 */
	public void setShowAllColumns(boolean showAll) {
		m_showAllColumns = showAll;
		if (m_tree != null) {
			X_applyView();
		}
	}

	private void X_applyView() {
		final MessageTreeView view = getDefaultMessageTreeView();
		if (view != null) {
			m_tree.setVisibleColumns(view.getColumns(m_showAllColumns || isShowAdvanced()));
		}
		if (m_fieldEditorCategory != null) {
			m_tree.setDefaultVisibleCategory(m_fieldEditorCategory);
		}
	}

	/**
	 * Selects the node at a path of {@link MessageTree#getInternalPath}.
	 */
	public void selectInternalPath(String path) {
		getTree().selectInternalPath(path);
	}

	/**
	 * Gives the tree another column model, for a view that arranges the columns itself.
	 */
	public void setColumnModel(TableColumnModel columnModel) {
		getTree().setColumnModel(columnModel);
	}

	public void setFieldEditorCategory(FieldActionCategory category) {
		m_fieldEditorCategory = category;
		if (m_tree != null) {
			m_tree.setDefaultVisibleCategory(category);
		}
	}

	public FieldActionCategory getFieldEditorCategory() {
		return m_fieldEditorCategory;
	}

	public void setMessageType(MessageType messageType) {
		m_messageType = messageType;
	}

	public MessageType getMessageType() {
		return m_messageType;
	}

	/**
	 * Follows the message type chosen in the combo box of the header pane; null when the pane
	 * offers none.
	 */
	public void setMessageTypeComboBox(MessageTypeComboBox comboBox) {
		if (m_messageTypeComboBox != null) {
			m_messageTypeComboBox.removeItemListener(m_messageTypeListener);
		}
		m_messageTypeComboBox = comboBox;
		if (comboBox != null) {
			comboBox.addItemListener(m_messageTypeListener);
		}
		setMessageType(comboBox == null ? null : comboBox.getSelectedMessageType());
	}

	/**
	 * @return the tree's expanded and selected fields, or "" when this panel keeps no state
	 */
	public String serialiseInternalState() {
		return m_internalStateSerialisationEnabled ? getTree().serialiseInternalState() : "";
	}

	public void restoreInternalState(String state) {
		if (m_internalStateSerialisationEnabled) {
			getTree().restoreInternalState(state);
		}
	}

	public boolean isEditing() {
		return m_tree != null && m_tree.isEditing();
	}

	/**
	 * @return false when the value being edited could not be kept
	 */
	public boolean stopEditing() {
		return !isEditing() || m_tree.getCellEditor().stopCellEditing();
	}

	public void cancelEditing() {
		if (isEditing()) {
			m_tree.getCellEditor().cancelCellEditing();
		}
	}

	public void addMessageEditorPanelListener(MessageEditorPanelListener listener) {
		m_listeners.add(listener);
	}

	public void removeMessageEditorPanelListener(MessageEditorPanelListener listener) {
		m_listeners.remove(listener);
	}

	protected void fireMessageChanged() {
		for (final MessageEditorPanelListener l : m_listeners) {
			l.messageChanged();
		}
	}

	public boolean isInternalStateSerialisationEnabled() {
		return m_internalStateSerialisationEnabled;
	}

	public void setInternalStateSerialisationEnabled(boolean enabled) {
		m_internalStateSerialisationEnabled = enabled;
	}

	public FieldEditorProvider getFieldEditorProvider() {
		return m_fieldEditorProvider;
	}

	public PostEditProvider getPostEditProvider() {
		return m_postEditProvider;
	}

	public ObservableMap getContextInfo() {
		return m_contextInfo;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public SchemaPopupMenuProvider getSchemaPopupMenuProvider() {
		return m_schemaPopupMenuProvider;
	}

	public QuickTagAction getQuickTagProvider() {
		return m_quickTagProvider;
	}

	public MessageExpansionLevel getMessageExpansionLevel() {
		return m_messageExpansionLevel;
	}

	public MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return m_messageFieldNodeSettings;
	}

	public MessageFieldNodeStateMediator getNodeStateMediator() {
		return m_nodeStateMediator;
	}

	public MessageEditorToolbarFactory getToolbarFactory() {
		return m_toolbarFactory;
	}
}
