/*
 * Turns the edit test data wizard's choices, read as WizardContext attributes, into project
 * changes. validateFinish checks the chosen option before doFinish runs. doFinish then writes the
 * data file, adds a CSV or Excel data set for it to the application model, and attaches that data
 * set to an existing or newly inserted action. It then marks the editor dirty or saves the test,
 * and stores the edit-on-save preference. createDataDrivenTestData is a separate path that wraps
 * all of a test's steps in an iterate action over a new Excel data set. No state is kept between
 * calls.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.datasource.TestDataSets;
import com.talnoro.ghTester.datasource.excel.ExcelDataSourceDefinition;
import com.talnoro.ghTester.datasource.file.AbstractFileDataSourceDefinition;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.DataSetReferencer;
import com.talnoro.ghTester.gui.DataSourceDefinitionProvider;
import com.talnoro.ghTester.gui.IterateDataActionDefinition;
import com.talnoro.ghTester.gui.OpenTestDataForEditingAction;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditorSelection;
import com.talnoro.ghTester.mapper.TestDataMapping;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.Tag;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;

import au.com.bytecode.opencsv.CSVWriter;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.tree.TreePath;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * The work of the edit test data wizard: the data file with a column for each selected tag, the
 * test data set that reads it, and the test data action that uses it.
 */
public final class EditTestDataWizardUtils {

	private EditTestDataWizardUtils() {
	}

	public static List<DataSetReferencer> getDataSetActionsList(final TestNode root, final TestDataSets.GetDataSetActionsVisitor.Mode mode) {
		return TestDataSets.getDataSetActionsList(root, mode);
	}

	/** A box of every test data action under the root, configured or not. */
	public static JComboBox<?> createExistingTestDataActionsBox(final TestNode root) {
		// Mode.BOTH lists actions whether or not they already have a data set, and the renderer
		// draws each as an action.
		final JComboBox<?> box = new JComboBox<>(getDataSetActionsList(root, TestDataSets.GetDataSetActionsVisitor.Mode.BOTH).toArray());
		box.setRenderer(new ActionListCellRenderer());
		return box;
	}

	/** @return the action selected in the test editor, or null where there is none */
	public static ActionDefinition getEditorSelection(final ISelectionProvider selectionProvider) {
		if (selectionProvider == null) {
			return null;
		}
		final ISelection selection = selectionProvider.getSelection();
		// Only a non-empty TestEditorSelection counts, and only when the last node of its path
		// holds an ActionDefinition; a phase or any other node gives null.
		if (selection instanceof TestEditorSelection && !selection.isEmpty()) {
			final TreePath path = ((TestEditorSelection) selection).getPathToCurrentSelection();
			final Object last = path.getLastPathComponent();
			if (last instanceof TestNode && ((TestNode) last).getResource() instanceof ActionDefinition) {
				return (ActionDefinition) ((TestNode) last).getResource();
			}
		}
		return null;
	}

	/** Checks that the chosen option has the action it needs; the problems are added to the list. */
	public static boolean validateFinish(final List<String> errors, final WizardContext context) {
		// The option is compared by identity with the enum constants, so an option that is neither
		// EXISTING nor NEW adds no error. The result is false whenever the list is non-empty,
		// including for errors the caller had already put in it.
		final Object option = context.getAttribute(EditTestDataWizard.EDIT_OPTION);
		if (option == EditTestDataWizard.ActionOption.EXISTING && context.getAttribute(EditTestDataWizard.EXISTING_ACTION) == null) {
			errors.add("Select the existing test data action to use."); //$NON-NLS-1$
		}
		if (option == EditTestDataWizard.ActionOption.NEW && context.getAttribute(EditTestDataWizard.NEW_ACTION_TYPE) == null) {
			errors.add("Select the type of the new test data action."); //$NON-NLS-1$
		}
		return errors.isEmpty();
	}

	/**
	 * Writes the data file, adds its test data set under the chosen parent, points the chosen
	 * action at it and, where asked, opens the file for editing.
	 */
	public static void doFinish(final WizardContext context, final Window parent) {
		final Project project = (Project) context.getAttribute(EditTestDataWizard.PROJECT_ATTRIB);
		final TestDefinition testDef = (TestDefinition) context.getAttribute(EditTestDataWizard.TEST_DEFINITION_ATTRIB);
		final TestEditor<?> editor = (TestEditor<?>) context.getAttribute(EditTestDataWizard.TEST_EDITOR_ATTRIB);
		// Any dataset choice other than CSV gives an Excel file and an Excel data source.
		final boolean csv = EditTestDataWizard.CSV.equals(context.getAttribute(EditTestDataWizard.DATASET_ATTRIB));
		@SuppressWarnings("unchecked")
		final Collection<Tag> tags = (Collection<Tag>) context.getAttribute(EditTestDataWizard.SELECTED_TAGS_ATTRIB);
		final String nullText = (String) context.getAttribute(EditTestDataWizard.NULL_TEXT_VALUE);
		// The file is written at the resolved path, while the definition stores the unresolved
		// one.
		final File file = new File((String) context.getAttribute(EditTestDataWizard.EXCEL_FILE_PATH_RESOLVED_ATTRIB));
		try {
			// The file is written before the model changes, so an IOException here leaves the
			// model and the test untouched. A null tag collection gives a file with empty rows.
			writeDataFile(file, tags == null ? Collections.<Tag>emptyList() : tags, nullText, csv);

			final AbstractFileDataSourceDefinition definition = csv ? new FileDataSourceDefinition(project) : new ExcelDataSourceDefinition(project);
			definition.getProperties().setFilePath((String) context.getAttribute(EditTestDataWizard.EXCEL_FILE_PATH_UNRESOLVED_ATTRIB));
			final DataSourceProperties props = definition.getProperties();
			props.setTreatEmptyStringAsNull(Boolean.TRUE.equals(context.getAttribute(EditTestDataWizard.EMPTY_STRING_AS_NULL)));
			// Null-text treatment is on exactly when a null text was given. It is the same text
			// writeDataFile writes for tags without a default.
			props.setTreatTextAsNull(nullText != null);
			props.setTreatTextAsNullValue(nullText);
			final String emptyText = (String) context.getAttribute(EditTestDataWizard.EMPTY_STRING_TEXT_VALUE);
			props.setTreatTextAsEmpty(emptyText != null);
			props.setTreatTextAsEmptyValue(emptyText);
			// The data set takes the file's name without its extension; see addToModel.
			final ResourceReference tdsRef = ResourceReference.create(addToModel(project, (String) context.getAttribute(EditTestDataWizard.PARENT_ID_ATTRIB), file, definition));

			final Object option = context.getAttribute(EditTestDataWizard.EDIT_OPTION);
			ActionDefinition action = null;
			// If the option is neither EXISTING nor NEW, no action is touched, and only the file
			// and data set are made.
			if (option == EditTestDataWizard.ActionOption.EXISTING) {
				action = (ActionDefinition) context.getAttribute(EditTestDataWizard.EXISTING_ACTION);
			} else if (option == EditTestDataWizard.ActionOption.NEW) {
				action = testDef.createActionDefinition((String) context.getAttribute(EditTestDataWizard.NEW_ACTION_TYPE));
				insertAfter(testDef, editor, (TestNode) context.getAttribute(EditTestDataWizard.ROOT_NODE_ATTRIB),
						(ActionDefinition) context.getAttribute(EditTestDataWizard.INSERT_AFTER_ACTION), action);
			}
			if (action != null) {
				TestDataActionSetter.applyTDSToAction(action, tdsRef, context);
				// With an open editor the change is left for the user to save; without one the
				// test is saved at once.
				if (editor != null) {
					editor.fireDirty();
				} else {
					project.getApplicationModel().saveEditableResource(testDef.getID(), testDef);
				}
			}

			final boolean editOnSave = Boolean.TRUE.equals(context.getAttribute(EditTestDataWizard.EDIT_ON_SAVE));
			// The choice is stored whether true or false, so the wizard can offer it next time.
			WorkspacePreferences.getInstance().setPreference(EditTestDataWizard.PROPERTY_EDIT_ON_SAVE, editOnSave);
			if (editOnSave) {
				new OpenTestDataForEditingAction(DataSourceDefinitionProvider.create(definition), project, parent).actionPerformed(null);
			}
		} catch (final IOException | ApplicationModelException e) {
			GeneralGUIUtils.showError(e.getMessage(), parent);
		}
	}

	/**
	 * Adds an Excel test data set for the data file under the parent, and an iterate action over
	 * it that holds the test's steps, its columns mapped to the user tags of the same names. The
	 * file itself is written by the caller.
	 */
	public static void createDataDrivenTestData(final File file, final TestDefinition testDefinition, final String parentItemID, final Collection<? extends Tag> userTags) throws ApplicationModelException {
		final Project project = testDefinition.getProject();
		final AbstractFileDataSourceDefinition definition = new ExcelDataSourceDefinition(project);
		definition.getProperties().setFilePath(TaggedFilePathUtils.createTagReplacedPath(file.toURI(), project.getProjectRootURI(), "PROJECT/ROOT_DIRECTORY")); //$NON-NLS-1$
		final ResourceReference tdsRef = ResourceReference.create(addToModel(project, parentItemID, file, definition));

		final IterateDataActionDefinition iterate = (IterateDataActionDefinition) testDefinition.createActionDefinition("iterate_action"); //$NON-NLS-1$
		final TestNode steps = testDefinition.getActionTree();
		// The steps are detached first, so the iterate action becomes the only child at index 0.
		// The detached steps are then re-added under it at index 0, keeping their order.
		final List<TestNode> children = steps.removeAllChildren();
		TestDefinition.addChildAction(testDefinition, steps, iterate, 0);
		iterate.getRoot().addAllChildren(children, 0);

		iterate.getProfile().setTestDataSetReference(tdsRef);
		// Each user tag is mapped to the data set column of the same name.
		for (final Tag tag : userTags) {
			iterate.getProfile().getMapper().setMapping(tag.getName(), new TestDataMapping(tag.getName()));
		}
		project.getApplicationModel().saveEditableResource(testDefinition.getID(), testDefinition);
	}

	private static IApplicationItem addToModel(final Project project, final String parentId, final File file, final AbstractFileDataSourceDefinition definition) throws ApplicationModelException {
		final String name = file.getName();
		// Only a dot after the first character counts, so "data.xlsx" gives "data", "a.b.csv"
		// gives "a.b" and ".xlsx" stays whole.
		final int dot = name.lastIndexOf('.');
		return project.getApplicationModel().addItem(parentId, dot > 0 ? name.substring(0, dot) : name, definition);
	}

	/** Inserts the action after the given one, or as the first child of a test's phase. */
	private static void insertAfter(final TestDefinition testDef, final TestEditor<?> editor, final TestNode root, final ActionDefinition after, final ActionDefinition action) {
		// With no action to follow, the new one goes first under the root. If the given action's
		// node has no parent or sits directly under the root, the new action becomes its first
		// child. Otherwise the new action goes just after it in its parent; for example, after
		// index 2 it lands at 3.
		TestNode parentNode = root;
		int index = 0;
		if (after != null) {
			final TestNode afterNode = after.getRoot();
			if (afterNode.getParent() == null || afterNode.getParent() == root) {
				parentNode = afterNode;
			} else {
				parentNode = afterNode.getParent();
				index = parentNode.getIndex(afterNode) + 1;
			}
		}
		// The action is bound to the test before the test's generator makes its technical
		// description unique.
		action.setContainingTest(testDef);
		final List<ActionDefinition> actions = new ArrayList<>();
		actions.add(action);
		testDef.createTechnicalDescriptionGenerator().makeUnique(actions);
		// Going through the editor's controller keeps an open editor's tree in step; without an
		// editor the node is added to the tree directly.
		if (editor != null) {
			editor.getController().addNodeToParent(action.getRoot(), parentNode, index);
		} else {
			parentNode.addChild(action.getRoot(), index);
		}
	}

	/** A header row of the tag names, and a row of their default values (a missing one as the null text). */
	static void writeDataFile(final File file, final Collection<Tag> tags, final String nullText, final boolean csv) throws IOException {
		final List<String> names = new ArrayList<>();
		final List<String> values = new ArrayList<>();
		for (final Tag tag : tags) {
			names.add(tag.getName());
			final Object value = tag.getDefaultValue();
			// A missing default becomes the null text, or "" when none is set; for example, a
			// default of 5 becomes "5".
			values.add(value == null ? (nullText == null ? "" : nullText) : String.valueOf(value)); //$NON-NLS-1$
		}
		// The result of mkdirs is ignored; if the folder cannot be made, opening the writer below
		// fails with an IOException.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		if (csv) {
			// Two CSV records, the names then the values; try-with-resources closes the writer
			// even when writing fails.
			try (CSVWriter writer = new CSVWriter(new FileWriter(file))) {
				writer.writeNext(names.toArray(new String[0]));
				writer.writeNext(values.toArray(new String[0]));
			}
			return;
		}
		// WorkbookFactory.create(true) makes an XSSF (.xlsx) workbook and false an HSSF one, so
		// any name not ending in ".xlsx" gets the older format.
		try (Workbook wb = WorkbookFactory.create(file.getName().endsWith(".xlsx")); OutputStream out = new FileOutputStream(file)) { //$NON-NLS-1$
			final Sheet sheet = wb.createSheet();
			// Row 0 holds the names and row 1 the values, with column i pairing name i and value
			// i. No tags gives two empty rows.
			final Row header = sheet.createRow(0);
			final Row row = sheet.createRow(1);
			for (int i = 0; i < names.size(); i++) {
				header.createCell(i).setCellValue(names.get(i));
				row.createCell(i).setCellValue(values.get(i));
			}
			wb.write(out);
		}
	}
}
