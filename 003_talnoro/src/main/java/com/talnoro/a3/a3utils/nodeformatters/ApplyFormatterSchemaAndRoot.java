package com.talnoro.a3.a3utils.nodeformatters;

import java.awt.Component;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ContextInfo;

/**
 * Applies a node formatter, with a schema and a root, to a field: the field's content is expanded
 * by the formatter's field expander into the fields of the root. Where the expansion fails, the
 * field gets back the content it had.
 */
public class ApplyFormatterSchemaAndRoot {

	/** The key under which the expander finds the message's header in its settings' context. */
	private static final String HEADER_CONTEXT_KEY = "header";

	private final MessageFieldNode m_node;
	private final TagDataStore m_tagDataStore;
	private final ContextInfo m_contextInfo;
	private final MessageFieldNode m_header;
	private final String m_originalContent;

	/**
	 * @param contextInfo what the expander is to find in its settings' context
	 * @param header the message's header, for formatters that read it; may be null
	 * @param originalContent the field's content before the apply
	 */
	public ApplyFormatterSchemaAndRoot(final MessageFieldNode node, final TagDataStore tagDataStore, final ContextInfo contextInfo,
			final MessageFieldNode header, final String originalContent) {
		m_node = node;
		m_tagDataStore = tagDataStore;
		m_contextInfo = contextInfo;
		m_header = header;
		m_originalContent = originalContent;
	}

	/**
	 * @param monitor the progress of the apply; may be null
	 * @param parent the component over which questions would be asked; may be null
	 * @param schemaProperties the properties of the root that the settings follow
	 * @return true when the field was expanded into the root's fields
	 */
	public boolean apply(final IProgressMonitor monitor, final Component parent, final SchemaProvider schemaProvider,
			final MessageFieldNodeSettings settings, final String formatterID, final String schemaName, final String rootID,
			final Map<String, SchemaProperty> schemaProperties) {
		final String expanderID = NodeFormatterManager.getInstance().getFieldExpanderID(formatterID);
		if (expanderID == null) {
			return false;
		}
		final FieldExpanderProperties properties = FieldExpanderManager.getInstance().createProperties(schemaProvider, expanderID);
		properties.setSchemaName(schemaName);
		properties.setRoot(rootID);
		final ExpandSettings expandSettings = new ExpandSettings(true, settings, m_tagDataStore);
		if (m_contextInfo != null) {
			expandSettings.getContextInfo().putAll(m_contextInfo);
		}
		if (m_header != null) {
			expandSettings.getContextInfo().put(HEADER_CONTEXT_KEY, m_header);
		}
		try {
			if (m_node.isExpanded()) {
				FieldExpanderManager.getInstance().createFieldExpander(m_node.getFieldExpanderProperties()).collapseField(m_node,
						new DefaultCollapseSettings(true, true, true, true));
			}
			FieldExpanderManager.getInstance().createFieldExpander(properties).expandField(m_node, expandSettings);
		} catch (final FormatterException | RuntimeException e) {
			m_node.removeAllChildren();
			m_node.setExpression(m_originalContent, m_node.getType());
			return false;
		}
		m_node.setNodeFormatter(formatterID);
		m_node.setFieldExpanderProperties(properties);
		m_node.setSchemaName(schemaName);
		if (monitor != null) {
			monitor.done();
		}
		return true;
	}
}
