/*
 * Holds how a message field is expanded: the formatter id, schema and root ids, optional field
 * expander properties, a node processor configuration and an optional expander hint. Expander
 * properties and processor configurations are copied both when they come in and when they go out,
 * so callers who change the objects they pass or receive do not affect the instance. When no
 * properties or processor are stored, the getters build defaults from the ids the formatter
 * registers. toFormatterParameter combines all of this into the parameter used to apply the
 * formatter to a node.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.ExpanderHint;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.PathResolverExpanderHint;

public class ExpansionProperties implements MEPProperties.Payload {

	private final String m_nodeFormatterId;
	private final String m_schemaId;
	private final String m_rootId;
	private final FieldExpanderProperties m_fieldExpanderProperties;
	private final INodeProcessorConfiguration m_nodeProcessor;
	private final ExpanderHint m_hint;

	/**
	 * A null schema or root leaves the value already in the properties untouched, and null
	 * properties are skipped entirely.
	 */
	private static void applySchema(FieldExpanderProperties props, String schemaId,  String root) {
		if (props != null) {
			if (schemaId != null) {
				props.setSchemaName(schemaId);
			}
			if (root != null) {
				props.setRoot(root);
			}
		}
	}

	/**
	 * Null stays null, so optional settings remain unset instead of becoming empty objects.
	 */
	private static FieldExpanderProperties defensiveCopy(FieldExpanderProperties props) {
		return props == null ? null : new FieldExpanderProperties(props);
	}

	private static INodeProcessorConfiguration defensiveCopy(INodeProcessorConfiguration config) {
		return config == null ? null : config.createCopy();
	}

	/*
	 * No validation is done here: there are cases when there is no schema information - during recognition, for example.
	 */
	public ExpansionProperties(String nodeFormatter, String schema, String root, FieldExpanderProperties fieldExpanderProperties,
			INodeProcessorConfiguration nodeProcessor) {
		// the hint is only provided as optional extra - not required for constructor disambiguation
		this(nodeFormatter, schema, root, fieldExpanderProperties, nodeProcessor, null );
	}

	/**
	 * Every constructor ends here. The properties are copied before the schema and root are
	 * written into them, so the caller's object is never modified.
	 */
	private ExpansionProperties(String nodeFormatter, String schema, String root, FieldExpanderProperties fieldExpanderProperties,
			INodeProcessorConfiguration nodeProcessor, ExpanderHint hint) {
		m_nodeFormatterId = nodeFormatter;
		m_schemaId = schema;
		m_rootId = root;
		m_nodeProcessor = defensiveCopy(nodeProcessor);
		m_fieldExpanderProperties = defensiveCopy(fieldExpanderProperties);
		applySchema(m_fieldExpanderProperties, schema, root);
		
		// The hint is stored in its toImmutable form, and a missing hint stays null.
		m_hint = (hint == null ? null : hint.toImmutable());
	}
	
	/**
	 * The schema name and root id come from the child at index 0, so the node is expected to have
	 * one. The hint is derived from the node's own field expander.
	 */
	public ExpansionProperties( final MessageFieldNode node ) {
		this(
				node.getNodeFormatter(), 
				getFirstChild(node).getSchemaName(), 
				getFirstChild(node).getAssocDefID(), 
				node.getFieldExpanderProperties(), 
				node.getNodeProcessor(),
				toExpanderHint(node)
			);
	}

	private static MessageFieldNode getFirstChild(final MessageFieldNode node) {
		return node.getChild(0);
	}
	
	/**
	 * The default when nothing is stored or configured for the node: the formatter that content
	 * recognition picks for it, with no schema or root; null when none recognises the content.
	 */
	public static ExpansionProperties empty(SchemaProvider schemaProvider, MessageFieldNode node) {
		return new ContentRecognitionSupport(NodeFormatterManager.getInstance(), schemaProvider).getExpansionProperties(node);
	}

	/// ExpansionProperties API /////////////////////////////////////////////////

	@Override
	public String getNodeFormatter() {
		return m_nodeFormatterId;
	}

	@Override
	public String getSchema() {
		return m_schemaId;
	}

	@Override
	public String getRoot() {
		return m_rootId;
	}

	/**
	 * A stored configuration is returned as a fresh copy. Otherwise a new one is created from the
	 * processor id the formatter registers, and null is returned when the formatter registers
	 * none.
	 */
	public INodeProcessorConfiguration getNodeProcessor() {
		INodeProcessorConfiguration nodeProcessor = m_nodeProcessor;
		if( nodeProcessor == null ) {
			final String id = NodeFormatterManager.getInstance().getNodeProcessor(getNodeFormatter());
			if( id != null ) {
				nodeProcessor = NodeProcessorManager.INSTANCE.createNodeProcessorConfiguration(id);
			}
		}
		else {
			nodeProcessor = defensiveCopy(nodeProcessor);
		}
		return nodeProcessor;
	}

	/**
	 * With nothing stored, new properties are created for the formatter's field expander without a
	 * schema provider, then filled with this instance's schema and root. Stored properties are
	 * returned as a copy.
	 */
	public FieldExpanderProperties getFieldExpanderProperties() {
		if( m_fieldExpanderProperties == null ) {
			final String fieldExpanderID = NodeFormatterManager.getInstance().getFieldExpanderID(getNodeFormatter());
			FieldExpanderProperties created = FieldExpanderManager.getInstance().createProperties( (SchemaProvider) null, fieldExpanderID );
			applySchema(created, getSchema(), getRoot());
			return created;
		}
		else {
			return defensiveCopy(m_fieldExpanderProperties);
		}
	}

	/**
	 * Returns a new instance of an {@link ApplyFormatterToNodeParameter}.
	 */
	public ApplyFormatterToNodeParameter toFormatterParameter(SchemaProvider schemaProvider,
			MessageFieldNodeSettings settings) {
		// Properties and processor are read through the getters, so the defaults above apply when
		// nothing is stored.
		ApplyFormatterToNodeParameter format =
				new ApplyFormatterToNodeParameter(getNodeFormatter(), schemaProvider, settings)
				.fieldExpanderProperties( getFieldExpanderProperties(), getNodeProcessor() )
				.schema( getSchema(), getRoot() );
		
		if( m_hint != null ) {
			// The lambda ignores its node argument and gives the same stored hint for every node
			// the parameter is applied to.
			format.expanderHint( node -> m_hint );
		}
		return format;
	}

	/// Helpers /////////////////////////////////////////////////////////////////

	private static ExpanderHint toExpanderHint(MessageFieldNode node) {
		// expanders without path resolution support yield no hint
		try {
			// The hint wraps a path resolver taken from a new field expander, which is built from
			// the node's own expander properties.
			return new PathResolverExpanderHint(
					FieldExpanderManager.getInstance()
						.createFieldExpander( node.getFieldExpanderProperties() )
						.newPathResolver(node)
					);
		}
		catch( UnsupportedOperationException ex ) {
			return null;
		}
	}
}
