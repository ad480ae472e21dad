/*
 * Presents a single, fixed node formatter, showing only a banner built from its descriptor's
 * description, so the user has nothing to choose. The formatter ID is always the given feature's.
 * The schema source ID is derived from it through NodeFormatterManager and FieldExpanderManager,
 * in the same way as in the multi-formatter panel.
 */
package com.talnoro.ghTester.schema.wizard.selection;

import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.ghTester.schema.ui.SchemaLibraryUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Selects a single node formatter.
 *
 */
public class SingleNodeFormatterSelectionPanel extends AbstractSchemaSelectionPanel
{
	private static final long serialVersionUID = 1L;
	private final NodeFormatterFeature		m_feature;

	public SingleNodeFormatterSelectionPanel(final SchemaProvider schemaProvider, final NodeFormatterFeature nff)
	{
		super();
		// The feature and its descriptor must be non-null, because the constructor builds the
		// banner from the descriptor.
		m_feature = nff;
		buildPanel();
	}

	private void buildPanel()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add( SchemaLibraryUtils.createBanner(m_feature.getDescriptor().getDescription()), BorderLayout.NORTH );
	}

	@Override
	public String getSelectedNodeFormatterID()
	{
		return m_feature.getFormatterID();
	}

	@Override
	public String getSelectedSchemaSourceID()
	{
		// Returns the text of the schema type for the feature's field expander, or null when none
		// is found.
		SchemaType fieldSchema = FieldExpanderManager.getInstance().getSchemaType( NodeFormatterManager.getInstance().getFieldExpanderID(getSelectedNodeFormatterID()) );
		if (fieldSchema != null) {

			return fieldSchema.text();
		}
		else {

			return null;
		}
	}
}
