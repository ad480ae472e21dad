package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import java.awt.Component;
import java.util.function.Function;

import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaPropertyListener;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.ExpanderHint;
import com.talnoro.tags.TagDataStore;

/**
 * Applying a schema through a node formatter: the field's content is expanded by the formatter's
 * field expander into fields of the schema. Besides {@link ApplySchemaToNodeParameter}, it names
 * the formatter, may give the expander's properties and node processor, may give the expander a
 * hint, and may expand the new fields' contents in turn.
 */
public class ApplyFormatterToNodeParameter extends ApplySchemaToNodeParameter {

	private final String m_nodeFormatterID;
	private FieldExpanderProperties m_fieldExpanderProperties;
	private INodeProcessorConfiguration m_nodeProcessorConfiguration;
	private boolean m_recursivelyExpandContents;
	private Function<? super IFieldExpander, ? extends ExpanderHint> m_expanderHint;

	public ApplyFormatterToNodeParameter(String nodeFormatterID, SchemaProvider schemaProvider, MessageFieldNodeSettings settings) {
		super(schemaProvider, settings);
		m_nodeFormatterID = nodeFormatterID;
	}

	public ApplyFormatterToNodeParameter fieldExpanderProperties(FieldExpanderProperties properties, INodeProcessorConfiguration nodeProcessor) {
		m_fieldExpanderProperties = properties;
		m_nodeProcessorConfiguration = nodeProcessor;
		return this;
	}

	/**
	 * Expands, after the field itself, each new field whose content a node formatter reads.
	 */
	public ApplyFormatterToNodeParameter recursivelyExpandContents() {
		m_recursivelyExpandContents = true;
		return this;
	}

	/**
	 * @param hint gives, for the expander that is about to run, a hint of where its content goes
	 */
	public ApplyFormatterToNodeParameter expanderHint(Function<? super IFieldExpander, ? extends ExpanderHint> hint) {
		m_expanderHint = hint;
		return this;
	}

	@Override
	public ApplyFormatterToNodeParameter schema(String schemaName, String rootID) {
		super.schema(schemaName, rootID);
		return this;
	}

	@Override
	public ApplyFormatterToNodeParameter with(SchemaProperties schemaProperties, SchemaPropertyListener listener) {
		super.with(schemaProperties, listener);
		return this;
	}

	@Override
	public ApplyFormatterToNodeParameter tags(TagDataStore tagDataStore) {
		super.tags(tagDataStore);
		return this;
	}

	@Override
	public ApplyFormatterToNodeParameter retainData(Boolean retainData) {
		super.retainData(retainData);
		return this;
	}

	@Override
	public ApplyFormatterToNodeParameter promptToRetainData() {
		super.promptToRetainData();
		return this;
	}

	@Override
	public ApplyFormatterToNodeParameter withErrorsShown(Component parent) {
		super.withErrorsShown(parent);
		return this;
	}

	@Override
	public ApplyFormatterToNodeParameter errorHandler(MessageEditorActionUtils.ApplyToNodeErrorHandler errorHandler) {
		super.errorHandler(errorHandler);
		return this;
	}

	public String getNodeFormatterID() {
		return m_nodeFormatterID;
	}

	public FieldExpanderProperties getFieldExpanderProperties() {
		return m_fieldExpanderProperties;
	}

	public INodeProcessorConfiguration getNodeProcessorConfiguration() {
		return m_nodeProcessorConfiguration;
	}

	public boolean isRecursivelyExpandContents() {
		return m_recursivelyExpandContents;
	}

	public Function<? super IFieldExpander, ? extends ExpanderHint> getExpanderHint() {
		return m_expanderHint;
	}

	@Override
	public ApplyFormatterToNodeParameter clone() {
		return (ApplyFormatterToNodeParameter) super.clone();
	}
}
