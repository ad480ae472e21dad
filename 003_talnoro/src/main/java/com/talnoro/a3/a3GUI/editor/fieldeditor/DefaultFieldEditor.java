/*
 * Edits one message field node in a panel of name, type and value fields, with an actions editor
 * below when any field action categories are supported. setMessageFieldNode copies the node into
 * the widgets. stopEditing checks the values, writes them back and runs the post-edit processor,
 * and cancelEditing reloads the widgets from the node. The panel and the actions editor are both
 * built on first use; a resource selection support reaches the actions editor whether it is set
 * before or after that editor exists. The visible-category set decides whether the value field can
 * be edited.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.a3utils.ResourceSelectionSupport;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.fieldactions.gui.ActionEditorPanelFactory;
import com.talnoro.fieldactions.gui.ActionsEditorPanel;
import com.talnoro.fieldactions.gui.DefaultActionsEditorPanel;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.type.Type;

/**
 * The editor of one field node: its name, its type (from the {@link TypeMediator}) and, on a leaf,
 * its value. {@link #stopEditing()} writes them to the node and runs the post-edit processor.
 */
public class DefaultFieldEditor<T extends MessageFieldNode> implements FieldEditor<T> {

	private final UserProfile m_userProfile;
	private final TagDataStore m_tagDataStore;
	private final TypeMediator m_typeMediator;
	private final ActionTypeMediator m_actionTypeMediator;
	private final TagFrameProvider m_tagFrameProvider;
	private final ITagContext m_editingContext;
	private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;
	/**
	 * The caller's array is copied and a null one becomes empty, so the length checks below need
	 * no null test.
	 */
	private final FieldActionCategory[] m_supportedFieldActionCategories;

	private final JPanel m_component = new JPanel();
	private final JTextField m_jtfName = new JTextField(20);
	private final JComboBox<Type> m_jcbType = new JComboBox<Type>();
	private final JTextField m_jtfValue = new JTextField(20);
	/**
	 * isCategoryVisible treats an empty set as every category visible.
	 */
	private final Set<FieldActionCategory> m_visibleCategories = EnumSet.noneOf(FieldActionCategory.class);
	private PostEditProcessor m_postEditProcessor = PostEditProcessor.NONE;
	private T m_node;
	/**
	 * Makes buildPanel run only once.
	 */
	private boolean m_built;
	private ActionsEditorPanel<?> m_editorPanel;
	private ResourceSelectionSupport m_resourceSelectionSupport;

	public DefaultFieldEditor(UserProfile userProfile, TagDataStore tagDataStore, TypeMediator typeMediator,
			ActionTypeMediator actionTypeMediator, TagFrameProvider tagFrameProvider, ITagContext editingContext,
			TaggedFilePathUtils.BaseDirectory baseDirectory, FieldActionCategory... supportedFieldActionCategories) {
		m_userProfile = userProfile;
		m_tagDataStore = tagDataStore;
		m_typeMediator = typeMediator;
		m_actionTypeMediator = actionTypeMediator;
		m_tagFrameProvider = tagFrameProvider;
		m_editingContext = editingContext;
		m_baseDirectory = baseDirectory;
		m_supportedFieldActionCategories = supportedFieldActionCategories == null ? new FieldActionCategory[0]
				: supportedFieldActionCategories.clone();
		m_visibleCategories.addAll(Arrays.asList(m_supportedFieldActionCategories));
	}

	/**
	 * The panel is laid out on first use, so that a subclass's fields are set when its
	 * {@link #buildPanel()} runs.
	 */
	public JPanel getComponent() {
		if (!m_built) {
			// The flag is set before building, so a getComponent call made during buildPanel
			// returns the unfinished panel instead of building again.
			m_built = true;
			buildPanel();
		}
		return m_component;
	}

	protected void buildPanel() {
		final JPanel fields = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		X_addRow(fields, c, 0, "Name", m_jtfName);
		X_addRow(fields, c, 1, "Type", m_jcbType);
		X_addRow(fields, c, 2, "Value", m_jtfValue);
		m_component.setLayout(new BorderLayout());
		m_component.add(fields, BorderLayout.NORTH);
		// With no supported categories there is no actions editor, and getEditorPanel is never
		// called from here.
		if (m_supportedFieldActionCategories.length > 0) {
			m_component.add(getEditorPanel().getComponent(), BorderLayout.CENTER);
		}
	}

	/**
	 * @return the editor of the field's actions, of the categories that this editor supports;
	 *         made on first use
	 */
	public ActionsEditorPanel<?> getEditorPanel() {
		if (m_editorPanel == null) {
			m_editorPanel = createEditorPanel();
			// A support stored before the actions editor existed is handed on now.
			if (m_resourceSelectionSupport != null) {
				m_editorPanel.getEditorFactory().setResourceSelectionSupport(m_resourceSelectionSupport);
			}
		}
		return m_editorPanel;
	}

	protected ActionsEditorPanel<?> createEditorPanel() {
		// An empty FieldActionGroup and a mediator with no node serve until populateActionsEditor
		// supplies a real node's group and mediator.
		return new DefaultActionsEditorPanel(new ActionEditorPanelFactory(m_userProfile, m_tagDataStore, m_tagFrameProvider, this,
				m_editingContext, m_baseDirectory).actions(m_actionTypeMediator), new FieldActionGroup(), new DefaultFieldActionTypeMediator(null),
				m_supportedFieldActionCategories);
	}

	/**
	 * @param support what the editors of actions that refer to a resource choose it with
	 */
	public void setResourceSelectionSupport(ResourceSelectionSupport support) {
		m_resourceSelectionSupport = support;
		// An actions editor that already exists gets the new support at once; otherwise
		// getEditorPanel applies it on creation.
		if (m_editorPanel != null) {
			m_editorPanel.getEditorFactory().setResourceSelectionSupport(support);
		}
	}

	public ResourceSelectionSupport getResourceSelectionSupport() {
		return m_resourceSelectionSupport;
	}

	private static void X_addRow(JPanel panel, GridBagConstraints c, int row, String label, java.awt.Component field) {
		// The label goes in column 0 at its natural width and the field in column 1 takes the
		// extra width. GridBagLayout copies the constraints on add, so one object serves for every
		// cell.
		c.gridy = row;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(field, c);
	}

	public void setMessageFieldNode(T node) {
		m_node = node;
		populateActionsEditor(node);
	}

	public T getMessageFieldNode() {
		return m_node;
	}

	/**
	 * Shows the node's name, type and value.
	 */
	protected void populateActionsEditor(T node) {
		// A null node clears the widgets.
		m_jtfName.setText(node == null ? "" : node.getName());
		final DefaultComboBoxModel<Type> types = new DefaultComboBoxModel<Type>();
		if (node != null && m_typeMediator != null) {
			for (final Type t : m_typeMediator.getSupportedTypes(node)) {
				types.addElement(t);
			}
		}
		// A fresh model each time keeps the previous node's types out of the list.
		m_jcbType.setModel(types);
		if (node != null) {
			m_jcbType.setSelectedItem(node.getType());
		}
		// Only a leaf shows a value. A node with children gets an empty, disabled value field, and
		// stopEditing then writes no expression.
		final boolean leaf = node != null && node.getChildCount() == 0;
		m_jtfValue.setText(leaf && node.getExpression() != null ? node.getExpression() : "");
		m_jtfValue.setEnabled(leaf && isCategoryVisible(FieldActionCategory.VALUE));
		if (node != null && m_supportedFieldActionCategories.length > 0) {
			// An editor whose only category is FILTER edits the node's filter action group; any
			// other set edits its field action group. For example, {FILTER} gives the filter group
			// and {FILTER, STORE} gives the field group.
			final boolean filterOnly = m_supportedFieldActionCategories.length == 1 && m_supportedFieldActionCategories[0] == FieldActionCategory.FILTER;
			getEditorPanel().setMessageFieldNode(node);
			getEditorPanel().setFieldActionGroup(filterOnly ? node.getFilterActionGroup() : node.getFieldActionGroup(),
					getFieldActionTypeMediatorInstance(node));
		}
	}

	/**
	 * @return what tells the actions editor which action types the node's categories offer
	 */
	protected FieldActionTypeMediator getFieldActionTypeMediatorInstance(T node) {
		return new DefaultFieldActionTypeMediator(node);
	}

	public boolean stopEditing() {
		if (m_node == null) {
			return true;
		}
		final String name = m_jtfName.getText();
		// A blank name fails first and, through short-circuiting, skips the actions editor;
		// otherwise the actions editor must accept too. On false nothing has been written to the
		// node.
		if (StringUtils.isBlank(name) || m_editorPanel != null && !m_editorPanel.stopEditing()) {
			return false;
		}
		m_node.setName(name);
		final Type type = (Type) m_jcbType.getSelectedItem();
		// The type is set only when it is a different object from the node's current type.
		if (type != null && type != m_node.getType()) {
			m_node.setType(type);
		}
		if (m_jtfValue.isEnabled()) {
			// Written with the node's type as it now stands, so a type chosen just above applies
			// to the expression.
			m_node.setExpression(m_jtfValue.getText(), m_node.getType());
		}
		// Runs only after every value has been written.
		m_postEditProcessor.visit(m_component, m_node, m_tagDataStore);
		return true;
	}

	public void cancelEditing() {
		if (m_editorPanel != null) {
			m_editorPanel.cancelEditing();
		}
		// Reloading from the node makes the widgets show its stored values again.
		populateActionsEditor(m_node);
	}

	public void setPostEditProcessor(PostEditProcessor postEditProcessor) {
		// null becomes NONE, so stopEditing can call the processor without a null check.
		m_postEditProcessor = postEditProcessor == null ? PostEditProcessor.NONE : postEditProcessor;
	}

	public PostEditProcessor getPostEditProcessor() {
		return m_postEditProcessor;
	}

	/**
	 * Shows only the actions of one category; null shows every supported category.
	 */
	@Override
	public void setCategoryVisible(FieldActionCategory category) {
		// With supported {VALUE, STORE}, passing STORE leaves {STORE}, so isCategoryVisible(VALUE)
		// is false and the value field is disabled; passing null restores {VALUE, STORE}.
		m_visibleCategories.clear();
		if (category == null) {
			m_visibleCategories.addAll(Arrays.asList(m_supportedFieldActionCategories));
		} else {
			m_visibleCategories.add(category);
		}
		if (m_editorPanel != null) {
			m_editorPanel.setCategoryVisible(category);
		}
		// Reloading updates the value field's enabled state, and it also replaces any unsaved
		// typing with the node's values.
		populateActionsEditor(m_node);
	}

	public boolean isCategoryVisible(FieldActionCategory category) {
		// The set is empty only when no categories are supported, and then every category counts
		// as visible.
		return m_visibleCategories.isEmpty() || m_visibleCategories.contains(category);
	}

	public JTextField getJtfName() {
		return m_jtfName;
	}

	public JTextField getJtfValue() {
		return m_jtfValue;
	}

	public JComboBox<Type> getJcbType() {
		return m_jcbType;
	}

	public UserProfile getUserProfile() {
		return m_userProfile;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public TypeMediator getTypeMediator() {
		return m_typeMediator;
	}

	public ActionTypeMediator getActionTypeMediator() {
		return m_actionTypeMediator;
	}

	public TagFrameProvider getTagFrameProvider() {
		return m_tagFrameProvider;
	}

	public ITagContext getEditingContext() {
		return m_editingContext;
	}

	public TaggedFilePathUtils.BaseDirectory getBaseDirectory() {
		return m_baseDirectory;
	}

	public FieldActionCategory[] getSupportedFieldActionCategorys() {
		// Returns a copy, so callers cannot change the editor's categories.
		return m_supportedFieldActionCategories.clone();
	}
}
