/*
 * Holds the values a MessageTree is built from. Only the message model is given at construction.
 * Every other value stays null until its setter is called, except the post-edit processor, which
 * starts as PostEditProcessor.NONE. Getters return whatever was last set, without any check. The
 * setters are declared to return MessageTreeProperties, so a chain started on a subclass such as
 * MessageTreeBuilder ends typed as this base class.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

/**
 * Everything a {@link MessageTree} is made from, gathered step by step; the setters return the
 * properties, so that calls can be chained.
 */
public class MessageTreeProperties {

	private MessageModel m_messageModel;
	private FieldEditorProvider m_fieldEditorProvider;
	/**
	 * This default means a tree built without setPostEditProcessor gets NONE, not null.
	 */
	private PostEditProcessor m_postEditProcessor = PostEditProcessor.NONE;
	private ObservableMap m_context;
	private TagDataStore m_tagStore;
	private SchemaPopupMenuProvider m_schemaPopupMenuProvider;
	private QuickTagAction m_quickTagProvider;
	/**
	 * Null unless setNodeStateMediator is called.
	 */
	private MessageFieldNodeStateMediator m_nodeStateMediator;
	private MessageFieldNodeSettings m_messageFieldNodeSettings;
	private MessageExpansionLevel m_messageExpansionLevel;
	private FieldActionCategory m_fieldActionCategory;

	/**
	 * The model can be replaced later through setMessageModel.
	 */
	public MessageTreeProperties(MessageModel messageModel) {
		m_messageModel = messageModel;
	}

	/**
	 * Replaces the model given to the constructor.
	 */
	public MessageTreeProperties setMessageModel(MessageModel messageModel) {
		m_messageModel = messageModel;
		return this;
	}

	public MessageTreeProperties setFieldEditorProvider(FieldEditorProvider fieldEditorProvider) {
		m_fieldEditorProvider = fieldEditorProvider;
		return this;
	}

	/**
	 * Passing null replaces the NONE default, and getPostEditProcessor then returns null.
	 */
	public MessageTreeProperties setPostEditProcessor(PostEditProcessor postEditProcessor) {
		m_postEditProcessor = postEditProcessor;
		return this;
	}

	public MessageTreeProperties setContext(ObservableMap context) {
		m_context = context;
		return this;
	}

	public MessageTreeProperties setTagStore(TagDataStore tagStore) {
		m_tagStore = tagStore;
		return this;
	}

	public MessageTreeProperties setSchemaPopupMenuProvider(SchemaPopupMenuProvider schemaPopupMenuProvider) {
		m_schemaPopupMenuProvider = schemaPopupMenuProvider;
		return this;
	}

	public MessageTreeProperties setQuickTagProvider(QuickTagAction quickTagProvider) {
		m_quickTagProvider = quickTagProvider;
		return this;
	}

	public MessageTreeProperties setNodeStateMediator(MessageFieldNodeStateMediator nodeStateMediator) {
		m_nodeStateMediator = nodeStateMediator;
		return this;
	}

	public MessageTreeProperties setMessageFieldNodeSettings(MessageFieldNodeSettings messageFieldNodeSettings) {
		m_messageFieldNodeSettings = messageFieldNodeSettings;
		return this;
	}

	public MessageTreeProperties setMessageExpansionLevel(MessageExpansionLevel messageExpansionLevel) {
		m_messageExpansionLevel = messageExpansionLevel;
		return this;
	}

	/** The category of field actions that the tree's editors show first. */
	public MessageTreeProperties setFieldActionCategory(FieldActionCategory fieldActionCategory) {
		m_fieldActionCategory = fieldActionCategory;
		return this;
	}

	public MessageModel getMessageModel() {
		return m_messageModel;
	}

	public FieldEditorProvider getFieldEditorProvider() {
		return m_fieldEditorProvider;
	}

	/**
	 * Returns NONE when no processor was ever set.
	 */
	public PostEditProcessor getPostEditProcessor() {
		return m_postEditProcessor;
	}

	public ObservableMap getContext() {
		return m_context;
	}

	public TagDataStore getTagStore() {
		return m_tagStore;
	}

	/**
	 * Null unless setSchemaPopupMenuProvider is called.
	 */
	public SchemaPopupMenuProvider getSchemaPopupMenuProvider() {
		return m_schemaPopupMenuProvider;
	}

	public QuickTagAction getQuickTagProvider() {
		return m_quickTagProvider;
	}

	public MessageFieldNodeStateMediator getNodeStateMediator() {
		return m_nodeStateMediator;
	}

	public MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return m_messageFieldNodeSettings;
	}

	public MessageExpansionLevel getMessageExpansionLevel() {
		return m_messageExpansionLevel;
	}

	/**
	 * Null unless setFieldActionCategory is called.
	 */
	public FieldActionCategory getFieldActionCategory() {
		return m_fieldActionCategory;
	}
}
