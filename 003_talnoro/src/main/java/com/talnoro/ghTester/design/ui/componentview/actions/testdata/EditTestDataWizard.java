package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.ghTester.datasource.TestDataSets;
import com.talnoro.ghTester.gui.DataSetReferencer;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;

import java.util.List;

/**
 * The wizard that allows editing of the test data for a test.
 */
public class EditTestDataWizard extends Wizard {

    /** defined test definition in the context */
    public static final String TEST_DEFINITION_ATTRIB = "test.definition"; //$NON-NLS-1$
    /** the root test for this test */
    public static final String ROOT_NODE_ATTRIB = "root.node"; //$NON-NLS-1$
    /** the project that owns the root test */
    public static final String PROJECT_ATTRIB = "project"; //$NON-NLS-1$
    /** the selection provider of the test editor that launched the wizard */
    public static final String SELECTION_PROVIDER_ATTRIB = "selection.provider"; //$NON-NLS-1$
    /** the unresolved excel file path */
    public static final String EXCEL_FILE_PATH_UNRESOLVED_ATTRIB = "file.path.unresolved"; //$NON-NLS-1$
    /** the parent id */
    public static final String PARENT_ID_ATTRIB = "parent.id";
    /** Do we edit the data on save? */
    public static final String EDIT_ON_SAVE = "edit.on.save"; //$NON-NLS-1$
    /** what is the user doing to their data source */
    public static final String EDIT_OPTION = "edit.option"; //$NON-NLS-1$
    /** identifies the selected existing action */
    public static final String EXISTING_ACTION = "existing.action"; //$NON-NLS-1$
    /** the action after which a new action should be inserted */
    public static final String INSERT_AFTER_ACTION = "insert.after"; //$NON-NLS-1$
    /** Type of a new test data action. */
    public static final String NEW_ACTION_TYPE = "new.action.type";
    /** the selected tags */
    public static final String SELECTED_TAGS_ATTRIB = "selected.tag.attrib"; //$NON-NLS-1$
    /** the collection of {@link com.talnoro.utils.PairValue} of the lookup values */
    public static final String LOOKUP_VALUE_TAGS = "lookup.value.tags";
    /** the test editor from where the wizard was launched */
    public static final String TEST_EDITOR_ATTRIB = "test.editor"; //$NON-NLS-1$
    /** resolved excel file path */
    public static final String EXCEL_FILE_PATH_RESOLVED_ATTRIB = "file.path.resolved"; //$NON-NLS-1$

    /** null text 'value' attribute */
    public static final String NULL_TEXT_VALUE = "null_text"; //$NON-NLS-1$

    /** empty string as 'value' attribute */
    public static final String EMPTY_STRING_AS_NULL = "empty_string_as_null";

    /** whether the null text value is enabled */
    public static final String NULL_TEXT_ENABLED = "null_text_enabled"; //$NON-NLS-1$

    /** whether the empty string text value is enabled */
    public static final String EMPTY_STRING_TEXT_ENABLED = "empty_string_text_enabled";

    /** inferred null text value */
    public static final String INFERRED_NULL_TEXT_VALUE = "ignored_null_text"; //$NON-NLS-1$

    /** user entered null text value attribute */
    public static final String USER_NULL_TEXT_VALUE = "user_null_text_attrib"; //$NON-NLS-1$

    /** user entered empty text value attribute */
    public static final String EMPTY_STRING_TEXT_VALUE = "empty_string_text_attrib"; //$NON-NLS-1$

    /** property name for editing the excel data on save */
    public static final String PROPERTY_EDIT_ON_SAVE = "edit.excel.data.on.save"; //$NON-NLS-1$

    /** Used to enable and disable the inferred attribute for null text and empty string values */
    public static final String INFERRED_ENABLED = "inferred_enabled";

    public static final String PROJECT_ROOT = "%%PROJECT/ROOT%%";
    public static final String LOGICAL = "Logical";
    public static final String EXCEL = "Excel";
    public static final String CSV = "CSV";
    public static final String DATASET_ATTRIB = "Dataset_Type";

    /**
     * The constant names serve as the panel ids passed to createNewPanel, which resolves them with
     * valueOf. Renaming a constant therefore changes its id.
     */
    enum WizardPanels {
        PURPOSE_PANEL,
        CREATE_DATA_SET,
        SELECT_TAGS,
        NULL_TAGS,
        LOOKUP_ACTION_PANEL
    }

    /**
     * Public so that other classes can refer to these choices.
     */
    public enum ActionOption {
        EXISTING,
        NEW,
        NONE
    }


    /**
     * The attributes must be set before the provider is created and start() is called, because
     * panels read them from the context. For example, the lookup panel reads ROOT_NODE_ATTRIB and
     * TEST_DEFINITION_ATTRIB. testDef must not be null, since getProject() is called on it.
     */
    public EditTestDataWizard(final TestDefinition testDef, final TestNode root, final TestEditor<?> editor) {

        final WizardContext context = getWizardContext();
        context.setAttribute(TEST_DEFINITION_ATTRIB, testDef);
        context.setAttribute(ROOT_NODE_ATTRIB, root);
        context.setAttribute(PROJECT_ATTRIB, testDef.getProject());
        context.setAttribute(TEST_EDITOR_ATTRIB, editor);

        // The editor may be null. In that case SELECTION_PROVIDER_ATTRIB is never set, and readers
        // of it must allow for its absence.
        if (editor != null) {
            context.setAttribute(SELECTION_PROVIDER_ATTRIB, editor.getSite().getSelectionProvider());
        }

        context.setWizardPanelProvider(new EditTestDataWizardPanelProvider(context));

        // The first panel is chosen from the root's configured data set actions and built through
        // the same provider that serves later pages.
        this.start(context.getWizardPanelProvider().createNewPanel(getStartingPage(root)));
    }

    /**
     * Get the name of the starting page
     *
     * @param root the root test node
     * @return the name of the first wizard panel
     */
    private String getStartingPage(TestNode root) {
        // first check the test to see if there are configured data set actions
        final List<DataSetReferencer> configuredTDSActions = EditTestDataWizardUtils.getDataSetActionsList(
                root, TestDataSets.GetDataSetActionsVisitor.Mode.CONFIGURED);

        // PURPOSE_PANEL is the default and is kept whenever at least one configured data set
        // action exists.
        String className = WizardPanels.PURPOSE_PANEL.name();

        if (configuredTDSActions.isEmpty()) {
            // no configured data set actions, so go straight to the create stage
            className = WizardPanels.CREATE_DATA_SET.name();
        }

        return className;
    }
}
