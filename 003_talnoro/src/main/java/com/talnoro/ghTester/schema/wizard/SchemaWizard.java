/*
 * Sets up and runs a schema wizard whose options start from the workspace preferences. The
 * constructor stores the inputs, the option flags and a fresh panel state in a shared
 * WizardContext, then starts at the schema details panel. The panels and SchemaWizardUtils read
 * and change these attributes by key. SchemaWizardUtils records the apply result under the
 * completion key, which appliedSchema reports. processFinish writes the final option flags back to
 * the preferences.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanelProvider;

public class SchemaWizard extends Wizard {

	private static final long serialVersionUID = 1L;

	/**
	 * These values are the attribute keys of the shared WizardContext. Panels and
	 * SchemaWizardUtils read and write the same entries through these constants, so changing a
	 * value changes which entry they share.
	 */
	protected static final String SELECTED_NODE_FORMATTER = "format.id";
	protected static final String SELECTED_SCHEMA = "schema.name";

	protected static final String SELECTED_ROOT = "schema.root";
	protected static final String TEXT_NODES = "content.textnode";
	protected static final String OPTIONAL_FIELDS = "content.optionalfield";

	protected static final String ANY_ORDER = "assert.anyorder";
	protected static final String IGNORE_MISSING = "assert.ignoremissing";
	protected static final String IGNORE_ADDITIONAL = "assert.ignoreadditional";
	protected static final String VALIDATE_TIME_BASED = "assert.validatetimebased";
	protected static final String SCHEMA_ROOT_SELECTION_PANEL_STATE = "schema.root.selection.panel.state";

	/**
	 * The constructor does not set this key. SchemaWizardUtils reads it and passes whatever is
	 * stored, possibly null, to the apply action.
	 */
	protected static final String SELECTED_SCHEMA_PROPERTIES="schema.properties";

	protected static final String APPLY_ACTION = "applyAction";
	/**
	 * Starts as false and is overwritten by SchemaWizardUtils.applySchemaToCompleteWizard with the
	 * result of the apply action.
	 */
	protected static final String WIZARD_COMPLETED = "wizard.completed";

	public static final String POPULATION_OPTIONS_PANEL = "population.options.panel";
	public static final String SCHEMA_DETAILS_PANEL = "schema.details.panel";

	/**
	 * Supplies the starting option values in the constructor and receives the final ones in
	 * processFinish.
	 */
	private final WorkspacePreferences m_workspacePreferences;

	public SchemaWizard( final WorkspacePreferences workspacePreferences, final WizardPanelProvider wpProvider, final String nodeFormatterID, final String schemaName,
						 final String rootID, final ISchemaWizardApplyAction applyAction) {

		this.m_workspacePreferences = workspacePreferences;

		WizardContext context = new WizardContext();
		context.setWizardPanelProvider(wpProvider);

		context.setAttribute(SELECTED_NODE_FORMATTER, nodeFormatterID);
		context.setAttribute(SELECTED_SCHEMA, schemaName);
		context.setAttribute(SELECTED_ROOT, rootID);

		context.setAttribute(APPLY_ACTION, applyAction);

		// Each string is parsed by Boolean's String constructor, so only "true", in any letter
		// case, gives true. The second argument is the value used when the preference is absent:
		// text nodes default to on, optional fields and time-based validation to off.
		context.setAttribute(TEXT_NODES, new Boolean(new Boolean(workspacePreferences.getPreference("schema.utils.includeTextNodes", "true")).booleanValue()));
		context.setAttribute(OPTIONAL_FIELDS, new Boolean(new Boolean(workspacePreferences.getPreference("schema.utils.includeOptionalFields", "false")).booleanValue()));
		context.setAttribute(VALIDATE_TIME_BASED , new Boolean(new Boolean(workspacePreferences.getPreference("validate.timeBasedFields", "false")).booleanValue()));

		// These three calls give no default, so an absent value, or any text other than "true",
		// yields false.
		context.setAttribute(ANY_ORDER, new Boolean(workspacePreferences.getPreference("anyOrder")));
		context.setAttribute(IGNORE_MISSING, new Boolean(workspacePreferences.getPreference("ignoreNonPresent")));
		context.setAttribute(IGNORE_ADDITIONAL, new Boolean(workspacePreferences.getPreference("ignoreExtra")));

		// Each wizard gets its own instance, where the panels keep their divider positions.
		context.setAttribute(SCHEMA_ROOT_SELECTION_PANEL_STATE, new SchemaWizardPanelState());

		context.setAttribute(WIZARD_COMPLETED, false);

		setWizardContext(context);

		// The context has to be set before start, so the first panel can already read these
		// attributes.
		start(wpProvider.createNewPanel(SCHEMA_DETAILS_PANEL));
	}

	/**
	 * Reports whether the apply action succeeded; a missing attribute counts as not applied.
	 */
	public boolean appliedSchema() {
		Boolean attribute = (Boolean) getWizardContext().getAttribute(WIZARD_COMPLETED);
		if (attribute != null){
			return attribute.booleanValue();
		}
		return false;
	}
	
	@Override
	protected void processFinish(final boolean shutdownSuccessful) {
		super.processFinish(shutdownSuccessful);

		WizardContext context = getWizardContext();
		Boolean includeTextNodes = (Boolean) context.getAttribute(TEXT_NODES);
		Boolean includeOptionals = (Boolean) context.getAttribute(OPTIONAL_FIELDS);
		Boolean anyOrder = (Boolean) context.getAttribute(ANY_ORDER);
		Boolean ignoreMissing = (Boolean) context.getAttribute(IGNORE_MISSING);
		Boolean ignoreAdditional = (Boolean) context.getAttribute(IGNORE_ADDITIONAL);
		Boolean isTimeBasedValidation = (Boolean) context.getAttribute(VALIDATE_TIME_BASED);

		this.m_workspacePreferences.setPreference("schema.utils.includeTextNodes", includeTextNodes.toString());
		this.m_workspacePreferences.setPreference("schema.utils.includeOptionalFields", includeOptionals.toString());
		this.m_workspacePreferences.setPreference("anyOrder", anyOrder.toString());
		this.m_workspacePreferences.setPreference("ignoreNonPresent", ignoreMissing.toString());
		this.m_workspacePreferences.setPreference("ignoreExtra", ignoreAdditional.toString());
		this.m_workspacePreferences.setPreference("validate.timeBasedFields", isTimeBasedValidation.toString());
	}
}
