package com.talnoro.ghTester.stub.ui.v2.eventHandler.cellRenderers;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerTable;
import com.talnoro.swing.DisablableTableCellRenderer;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.PopupComboBox;
import com.google.common.base.Predicate;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Factory to create cell renderers.
 *
 */
public class TransitionTableCellRenderFactory {

	/**
	 *
	 * @param project
	 *            - {@link Project}
	 * @return TableCellRenderer
	 */
	public static TableCellRenderer createEventTableCellRenderer(Project project) {
		// Event cells show "actor.text" for EVENT components and the plain text otherwise.
		return new EventTableCellRenderer(project);
	}

	/**
	 *
	 * @param comboBox
	 *            - combobox
	 * @param editableWhenComplete
	 *            - is the cell editable when the transition is complete
	 * @param table
	 *            - {@link EventHandlerTable.EventHandlerTableComponent}
	 * @param project
	 *            - {@link Project}
	 * @return {@link TableCellEditor}
	 */
	public static TableCellEditor createDefaultCellRenderer(PopupComboBox comboBox, boolean editableWhenComplete,
			EventHandlerTable.EventHandlerTableComponent table, Project project) {
		// Despite the name, this returns an editor built on the given combo box. When
		// editableWhenComplete is false, complete transitions can't be edited.
		return new TransitionTableDefaultCellEditor(comboBox, editableWhenComplete, table, project);
	}

	/**
	 *
	 * @param predicate
	 *            - predicate
	 * @return TableCellRenderer
	 */
	public static TableCellRenderer createDisablableCellRenderer(Predicate<Integer> predicate) {
		// The predicate receives the view row index and decides whether that cell is rendered
		// enabled.
		return new DisablableTableCellRenderer(predicate);
	}

	/**
	 *
	 * @param table
	 *            - {@link EventHandlerTable.EventHandlerTableComponent}
	 * @param project
	 *            - {@link Project}
	 * @return {@link TableCellEditor}
	 */
	public static TableCellEditor createStateCellEditor(EventHandlerTable.EventHandlerTableComponent table, Project project) {
		// The default-case transition's state cannot be edited.
		return new StateCellEditor(table, project);
	}

	/**
	 *
	 * @param stubEditorModel
	 *            - {@link StubEditorV2Model}
	 * @param table
	 *            - {@link EventHandlerTable.EventHandlerTableComponent}
	 * @param project
	 *            - {@link Project}
	 * @return {@link TableCellEditor}
	 */
	public static TableCellEditor createGuardCellEditor(StubEditorV2Model stubEditorModel,
			EventHandlerTable.EventHandlerTableComponent table, Project project) {
		// Guards are editable only when the selected handler's event takes parameters, or when no
		// matching event is found.
		return new GuardCellEditor(stubEditorModel, table, project);
	}

	/**
	 *
	 * @param stubEditorModel
	 *            - {@link StubEditorV2Model}
	 * @return {@link TableCellRenderer}
	 */
	public static TableCellRenderer createGuardCellRenderer(StubEditorV2Model stubEditorModel) {
		// Guard cells are enabled only for complete handlers whose guard is allowed.
		return new GuardTableCellRenderer(stubEditorModel);
	}

	/**
	 *
	 * @param table
	 *            - {@link EventHandlerTable.EventHandlerTableComponent}
	 * @param project
	 *            - {@link Project}
	 * @param store
	 *            - {@link TagDataStore}
	 * @return {@link TableCellEditor}
	 */
	public static TableCellEditor createPassThruCellEditor(EventHandlerTable.EventHandlerTableComponent table, Project project,
			TagDataStore store) {
		// Editing opens a confirmation dialog. The value changes only when the user presses OK.
		return new PassThruCellEditor(table, project, store);
	}

	/**
	 *
	 * @param model
	 *            - {@link StubEditorV2Model}
	 * @return {@link TableCellRenderer}
	 */
	public static TableCellRenderer createPassThruRenderer(StubEditorV2Model model) {
		// Pass-through cells are enabled only where the handler's input action supports
		// pass-through.
		return new PassThruCellRenderer(model);
	}

}
