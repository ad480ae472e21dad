/*
 * Finishes the wizard: the options in its WizardContext become node settings, which go with the
 * selected formatter, schema and root to the context's apply action.
 */
package com.talnoro.ghTester.gui.wizards.schema;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.ghTester.schema.WSDLPartsSettings;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.wizard.WizardContext;

import java.awt.Component;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class SchemaWizardUtils {
	/**
	 * Applies the schema selected in the wizard context using the context's apply action,
	 * and records whether it succeeded.
	 */
	protected static boolean applySchemaToCompleteWizard(IProgressMonitor progressMonitor, Component parentComponent, WizardContext context, SchemaProvider schemaProvider) {
		// Reads the keys SchemaWizard seeds; each cast assumes the attribute holds the type stored
		// there.
		final Boolean textNodes = (Boolean) context.getAttribute(SchemaWizard.TEXT_NODES);
		final Boolean optionalFields = (Boolean) context.getAttribute(SchemaWizard.OPTIONAL_FIELDS);
		final Boolean anyOrder = (Boolean) context.getAttribute(SchemaWizard.ANY_ORDER);
		final Boolean ignoreMissing = (Boolean) context.getAttribute(SchemaWizard.IGNORE_MISSING);
		final Boolean ignoreExtra = (Boolean) context.getAttribute(SchemaWizard.IGNORE_ADDITIONAL);
		Boolean validateTimeBased = (Boolean) context.getAttribute(SchemaWizard.VALIDATE_TIME_BASED);

		final String nodeFormatterID = (String) context.getAttribute(SchemaWizard.SELECTED_NODE_FORMATTER);
		final String schemaName = (String) context.getAttribute(SchemaWizard.SELECTED_SCHEMA);
		final String rootNodeName = (String) context.getAttribute(SchemaWizard.SELECTED_ROOT);
		final Map<String, SchemaProperty> schemaProperties = (Map<String, SchemaProperty>) context.getAttribute(SchemaWizard.SELECTED_SCHEMA_PROPERTIES);
		final ISchemaWizardApplyAction applyAction = (ISchemaWizardApplyAction) context.getAttribute(SchemaWizard.APPLY_ACTION);

		// getMaxDepth asks WorkspaceSettings on each call instead of fixing a value at
		// construction, so the depth follows the workspace setting when the settings are used.
		MessageFieldNodeSettings baseNodeSettings = new DefaultMessageFieldNodeSettings(textNodes, optionalFields, anyOrder, ignoreMissing, ignoreExtra, validateTimeBased) {
			@Override public int getMaxDepth() {
				return WorkspaceSettings.getInstance().getMaxDepth();
			}
		};
		// The base settings, root, schema name and properties go to WSDLPartsSettings, and its
		// result is what the apply action receives.
		MessageFieldNodeSettings settings = WSDLPartsSettings.getSettings(baseNodeSettings, rootNodeName, schemaName, schemaProperties);

		boolean outcome = applyAction.apply(progressMonitor, parentComponent, schemaProvider, settings, nodeFormatterID, schemaName, rootNodeName, schemaProperties);
		// SchemaWizard.appliedSchema reports this value; a false outcome leaves it false.
		context.setAttribute(SchemaWizard.WIZARD_COMPLETED, new Boolean(outcome));

		return outcome;
	}
}
