/*
 * Provides helpers for the schema wizard: applying the chosen schema and formatter through an
 * ISchemaWizardApplyAction, comparing schema types, formatters and roots, building a display label
 * for a root, and finding the formatter a schema uses. applySchemaToCompleteWizard reads the
 * attributes that SchemaWizard and its panels keep in the WizardContext, and stores the result
 * under the key that SchemaWizard.appliedSchema reads. applyFormatterToNode takes the same kind of
 * inputs as arguments instead of reading them from a context.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.ghTester.schema.WSDLPartsSettings;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.wizard.WizardContext;

import java.awt.Component;
import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class SchemaWizardUtils {

	/** Applies the schema chosen with no tags to resolve. */
	protected static boolean applySchemaToCompleteWizard(final IProgressMonitor monitor, final Component parent, final WizardContext context,
			final SchemaProvider schemaProvider) {
		return applySchemaToCompleteWizard(monitor, parent, context, schemaProvider, null);
	}

	protected static boolean applySchemaToCompleteWizard(	final IProgressMonitor monitor,
			Component parent,
															final WizardContext context,
															final SchemaProvider schemaProvider,
															final TagDataStore tagDataStore) {
		Boolean includeTextNodes = (Boolean) context.getAttribute(SchemaWizard.TEXT_NODES);
		Boolean includeOptionals = (Boolean) context.getAttribute(SchemaWizard.OPTIONAL_FIELDS);
		Boolean anyOrder = (Boolean) context.getAttribute(SchemaWizard.ANY_ORDER);
		Boolean ignoreMissing = (Boolean) context.getAttribute(SchemaWizard.IGNORE_MISSING);
		Boolean ignoreAdditional = (Boolean) context.getAttribute(SchemaWizard.IGNORE_ADDITIONAL);
		Boolean validateTimeBased = (Boolean) context.getAttribute(SchemaWizard.VALIDATE_TIME_BASED);
		String newFormatterID = (String) context.getAttribute(SchemaWizard.SELECTED_NODE_FORMATTER);
		String schemaName = (String) context.getAttribute(SchemaWizard.SELECTED_SCHEMA);
		String root = (String) context.getAttribute(SchemaWizard.SELECTED_ROOT);
		SchemaProperties schemaProperties = (SchemaProperties) context.getAttribute(SchemaWizard.SELECTED_SCHEMA_PROPERTIES);
		ISchemaWizardApplyAction applyAction = (ISchemaWizardApplyAction) context.getAttribute(SchemaWizard.APPLY_ACTION);
		// The six flags come from the context, but the maximum depth is read from the
		// workspace-wide WorkspaceSettings each time getMaxDepth is called.
		MessageFieldNodeSettings mfnSettings = new DefaultMessageFieldNodeSettings(includeTextNodes, includeOptionals, anyOrder, ignoreMissing, ignoreAdditional, validateTimeBased) {
			@Override
			public int getMaxDepth() {
				return WorkspaceSettings.getInstance().getMaxDepth();
			}
		};

		// Unlike applyFormatterToNode, this path does not fill the properties with schema
		// defaults. It passes null and false in the last two positions.
		boolean applySchema = applyAction.apply(
				monitor,
				parent,
				new ApplyFormatterToNodeParameter(newFormatterID, schemaProvider, WSDLPartsSettings.getSettings(mfnSettings, root, schemaName, schemaProperties))
						.schema(schemaName, root).tags(tagDataStore),
				schemaProperties,
				null,
				false);

		// Stored even when the apply fails, so appliedSchema then reports false.
		context.setAttribute(SchemaWizard.WIZARD_COMPLETED, new Boolean(applySchema));

		return applySchema;
	}

	/**
	 * Returns true only when both types are non-null and equal, and the formatter IDs are either
	 * both null or equal. For example, equal types with IDs "x" and null give false.
	 */
	public static boolean schemaTypesMatch(final SchemaType existingType, final String existingFormatterId, final SchemaType newType,
			final String newFormatterId) {

		boolean sameType = false;
		if (existingType != null && newType != null && existingType.equals(newType)) {
			if (existingFormatterId != null && newFormatterId != null) {

				if (existingFormatterId.equals(newFormatterId)) {

					sameType = true;
				}

			}
			else if (existingFormatterId == null && newFormatterId == null) {
				sameType = true;
			}
		}
		return sameType;
	}

	/**
	 * Compares schema names and roots with null-safe equality. A null schema therefore matches a
	 * schema whose name is null, provided the roots also match.
	 */
	static boolean schemaRootMatches(final Schema existingSchema, final String existingRoot, final Schema schema, final String root) {
		String existingSchemaName;
		existingSchemaName = existingSchema == null ? null : existingSchema.getName();

		String newSchemaName = schema == null ? null : schema.getName();

		boolean sameRoot = false;
		if (StringUtils.equals(existingSchemaName, newSchemaName) && StringUtils.equals(existingRoot, root)) {
			sameRoot = true;
		}

		return sameRoot;

	}

	static boolean applyFormatterToNode(ISchemaWizardApplyAction applyAction, Component parent, String formatterId, SchemaProvider schemaProvider, TagDataStore tagDataStore, MessageFieldNodeSettings mfnSettings,
											String schemaName, String root, FieldExpanderProperties fieldExpanderProps, INodeProcessorConfiguration processorConfig, SchemaProperties schemaProperties,
											boolean isRetainContent, boolean applyToSimilar) {

		// Missing properties are filled from the named schema's defaults before they feed both the
		// WSDL parts settings and the apply call.
		schemaProperties = SchemaProperty.orSchemaDefaults(schemaProperties, schemaProvider.getSchema(schemaName));

		// This path passes no progress monitor.
		boolean applySchema = applyAction.apply(
				null,
				parent,
				new ApplyFormatterToNodeParameter(formatterId, schemaProvider, WSDLPartsSettings.getSettings(mfnSettings, root, schemaName, schemaProperties))
						.schema(schemaName, root).fieldExpanderProperties(fieldExpanderProps, processorConfig).tags(tagDataStore),
				schemaProperties,
				isRetainContent, 
				applyToSimilar);
		
		return applySchema;
	}

	/**
	 * The title takes precedence over the name, and when both are blank the raw ID is shown.
	 * Otherwise the ID, with underscores turned into slashes, is appended in parentheses unless
	 * the label already contains it. For example, name "Order" with ID "ns_Order" gives "Order
	 * (ns/Order)".
	 */
	static String formatRootForDisplay(final Root root) {
		String rootForDisplay = null;

		String rootID = root.getID();
		String rootName = root.getName();
		String title = root.getTitle();

		if (StringUtils.isBlank(title) && StringUtils.isBlank(rootName)) {
			rootForDisplay = rootID;
		}
		else {
			if (!StringUtils.isBlank(title)) {
				rootName = title;
			}

			rootID = formatRootId(rootID);
			if (rootID == null) {
				rootForDisplay = rootName;
			}
			else {
				if (rootName.contains(rootID)) {
					rootForDisplay = rootName;
				}
				else {
					rootForDisplay = MessageFormat.format("{0} ({1})", rootName, rootID);
				}
			}

		}

		return rootForDisplay;
	}

	/**
	 * Joins the underscore-separated parts with "/" by appending a separator after each part and
	 * cutting off the last one. String.split drops trailing empty parts, so "a_" gives "a". An
	 * empty ID leaves only "/" and returns null, as a null ID does.
	 */
	private static String formatRootId(String rootID) {
		StringBuffer buffy = new StringBuffer();
		if (rootID != null) {
			for (String s : rootID.split("_")) {
				buffy.append(s).append('/');
			}

			if (buffy.length() > 1) {
				return buffy.substring(0, buffy.length()-1);
			}
			else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Find the formatter id which is in use on the given schema
	 * 
	 * @param schema
	 * @param schemaFilter
	 * @param schemaProvider
	 * @return
	 */
	public static String getFormatterId(final Schema schema, final SchemaFilterParameter schemaFilter, final SchemaProvider schemaProvider) {
		String schemaName = schema.getName();
		// WSDL schemas take their formatter from the schema's own properties; any other source
		// type is resolved by the filter for that type.
		final SchemaType type = schemaProvider.getSourceBySchema(schemaName).getType();
		if (WSDLSchemaSource.WSDL_SCHEMA.equals(type)) {
			return SOAPUtils.getFormatter(Schema.toSchemaProperties(schema));
		} else {
			return schemaFilter.findFormatterId(schemaProvider, type);
		}
	}

}
