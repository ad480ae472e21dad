/*
 * Static factory methods that each return a new renderer or editor for the transition table. The
 * concrete classes are package-private, so callers elsewhere only see them as TableCellRenderer or
 * TableCellEditor. Guard and pass-through columns each get a matching renderer and editor built
 * from the same model or table.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition.cellRenderers;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionTable;
import com.talnoro.lang.Predicate;
import com.talnoro.swing.DisablableTableCellRenderer;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.PopupComboBox;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Contains factory methods for creating custom TableCellRenderer and TableCellEditor instances.
 *
 */
public class TransitionTableCellRenderFactory {

    public static TableCellRenderer createEventTableCellRenderer(Project project) {
        return new EventTableCellRenderer(project);
    }

    /**
     * Returns an editor despite the name; the PopupComboBox is passed on as the editor's combo
     * box, and editableWhenComplete false blocks editing of complete transitions.
     */
    public static TableCellEditor createDefaultCellRenderer(PopupComboBox popupComboBox, boolean editableWhenComplete,
                                                            StateTransitionTable.TransitionTableComponent table, Project project) {
        return new TransitionTableDefaultCellEditor(popupComboBox, editableWhenComplete, table, project);
    }

    /**
     * Plain renderer whose enabled rows are those whose index the predicate matches.
     */
    public static TableCellRenderer createDisablableCellRenderer(Predicate<Integer> predicate) {
        return new DisablableTableCellRenderer(predicate);
    }

    public static TableCellEditor createStateCellEditor(StateTransitionTable.TransitionTableComponent table, Project project) {
        return new StateCellEditor(table, project);
    }

    /**
     * The editor and the guard renderer below apply the same parameter rule to decide whether a
     * guard is allowed.
     */
    public static TableCellEditor createGuardCellEditor(StubEditorV2Model stubEditorModel, StateTransitionTable.TransitionTableComponent table, Project project) {
        return new GuardCellEditor(stubEditorModel, table, project);
    }

    public static TableCellRenderer createGuardCellRenderer(StubEditorV2Model stubEditorModel) {
        return new GuardTableCellRenderer(stubEditorModel);
    }

    public static TableCellEditor createPassThruCellEditor(StateTransitionTable.TransitionTableComponent table, Project project, TagDataStore store) {
        return new PassThruCellEditor(table, project, store);
    }

    /**
     * The renderer enables rows through the model; PassThruCellEditor builds its own all-enabled
     * renderer instead.
     */
    public static TableCellRenderer createPassThruRenderer(StubEditorV2Model model) {
        return new PassThruCellRenderer(model);
    }
}
