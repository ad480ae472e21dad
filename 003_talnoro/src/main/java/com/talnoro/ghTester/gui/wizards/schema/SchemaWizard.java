/*
 * Builds a WizardContext holding the chosen formatter, schema source, root node, apply action and
 * six option flags read from workspace preferences, then starts on the schema details panel.
 * SchemaWizardUtils reads that context through the keys below and stores the apply result under
 * WIZARD_COMPLETED, which appliedSchema reports. processFinish writes the six flags back so the
 * next launch starts from the last choices.
 */
package com.talnoro.ghTester.gui.wizards.schema;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanelProvider;

/**
 * Represents a wizard to take the user through the use of a schema.
 *
 */
public class SchemaWizard extends Wizard {
    /**
     * Keys into the shared WizardContext that SchemaWizardUtils reads by these same constants, so
     * each value must keep the type it is cast to there: Boolean for the flags, String for the
     * three selections.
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
     * The constructor does not seed this key, but SchemaWizardUtils reads it as a Map of
     * SchemaProperty.
     */
    protected static final String SELECTED_SCHEMA_PROPERTIES = "schema.properties";
    protected static final String APPLY_ACTION = "applyAction";
    protected static final String WIZARD_COMPLETED = "wizard.completed";

    /**
     * Panel names for WizardPanelProvider.createNewPanel; the constructor opens
     * SCHEMA_DETAILS_PANEL.
     */
    public static final String POPULATION_OPTIONS_PANEL = "population.options.panel";
    public static final String SCHEMA_DETAILS_PANEL = "schema.details.panel";

    private final WorkspacePreferences m_workspacePreferences;
    /**
	 * Constructs a schema wizard, seeding its options from the workspace preferences
	 * and starting on the schema details panel.
	 */
	public SchemaWizard(final WorkspacePreferences properties, final WizardPanelProvider panelProvider, final String nodeFormatterID, final String schemaSourceId, final String rootNodeName, ISchemaWizardApplyAction applyAction) {
        m_workspacePreferences = properties;
		final WizardContext context = new WizardContext();
		context.setWizardPanelProvider(panelProvider);
        context.setAttribute(SELECTED_NODE_FORMATTER, nodeFormatterID);
		context.setAttribute(SELECTED_SCHEMA, schemaSourceId);
		context.setAttribute(SELECTED_ROOT, rootNodeName);
		context.setAttribute(APPLY_ACTION, applyAction);

		// The inner Boolean parses the stored text and the outer one boxes the result again, so
		// only "true" in any case gives true; with the fallbacks passed here, text nodes start
		// included and the next two flags start off.
		context.setAttribute(TEXT_NODES, new Boolean(new Boolean(properties.getPreference("schema.utils.includeTextNodes", "true")).booleanValue()));
		context.setAttribute(OPTIONAL_FIELDS, new Boolean(new Boolean(properties.getPreference("schema.utils.includeOptionalFields", "false")).booleanValue()));
		context.setAttribute(VALIDATE_TIME_BASED, new Boolean(new Boolean(properties.getPreference("validate.timeBasedFields", "false")).booleanValue()));
		// Boolean.parseBoolean gives false for null or any text but "true", so these three flags
		// start off unless true was saved.
		context.setAttribute(ANY_ORDER, Boolean.parseBoolean(properties.getPreference("anyOrder")));
        context.setAttribute(IGNORE_MISSING, Boolean.parseBoolean(properties.getPreference("ignoreNonPresent")));
        context.setAttribute(IGNORE_ADDITIONAL, Boolean.parseBoolean(properties.getPreference("ignoreExtra")));

        // Each wizard gets its own divider-state holder, with both dividers at -1.
        context.setAttribute(SCHEMA_ROOT_SELECTION_PANEL_STATE, new SchemaWizardPanelState());
        // Stays false unless applySchemaToCompleteWizard stores a true apply outcome.
        context.setAttribute(WIZARD_COMPLETED, Boolean.FALSE);

        // The context is installed before the first panel is created and started, so anything
        // reading getWizardContext from then on sees the seeded attributes.
        setWizardContext(context);

		start(panelProvider.createNewPanel(SCHEMA_DETAILS_PANEL));
	}

	/**
	 * A missing WIZARD_COMPLETED value counts as not applied.
	 */
	public boolean appliedSchema() {
		WizardContext wizardContext = getWizardContext();
		Boolean attribute = (Boolean) wizardContext.getAttribute(WIZARD_COMPLETED);
		if (attribute != null) {
			return attribute.booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * Override this to take additional default behaviour on completion of the
	 * wizard. Default behaviour is to store checkbox values for future wizard launches.
	 */
	@Override
	protected void processFinish(boolean user) {
        super.processFinish(user);
        WizardContext wizardContext = getWizardContext();
        Boolean includeTextNodes = (Boolean) wizardContext.getAttribute(TEXT_NODES);
        Boolean includeOptionalFields = (Boolean) wizardContext.getAttribute(OPTIONAL_FIELDS);
        Boolean anyOrder = (Boolean) wizardContext.getAttribute(ANY_ORDER);
        Boolean ignoreMissingFields = (Boolean) wizardContext.getAttribute(IGNORE_MISSING);
        Boolean ignoreAdditionFields = (Boolean) wizardContext.getAttribute(IGNORE_ADDITIONAL);
        Boolean validateTimeBased = (Boolean) wizardContext.getAttribute(VALIDATE_TIME_BASED);
		// Flags are written as "true" or "false", the same text the constructor parses, so they
		// round-trip; each must still hold a Boolean here, since toString on a missing one would
		// throw.
		m_workspacePreferences.setPreference("schema.utils.includeTextNodes", includeTextNodes.toString());
		m_workspacePreferences.setPreference("schema.utils.includeOptionalFields", includeOptionalFields.toString());
		m_workspacePreferences.setPreference("anyOrder", anyOrder.toString());
		m_workspacePreferences.setPreference("ignoreNonPresent", ignoreMissingFields.toString());
		m_workspacePreferences.setPreference("ignoreExtra", ignoreAdditionFields.toString());
		m_workspacePreferences.setPreference("validate.timeBasedFields", validateTimeBased.toString());
	}
}
