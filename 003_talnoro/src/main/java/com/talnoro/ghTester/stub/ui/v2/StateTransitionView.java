package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.swing.EditController;

import javax.swing.JComponent;

/**
 * Represents a panel used to view a {@link StateTransition}.
 *
 * @see StateTransition
 */
public abstract class StateTransitionView extends JComponent implements EditController {

    /**
     * Each view owns a single finder action. The editor switches its Find shortcut to this action
     * when the view becomes selected.
     */
    private final ShowFinderPanelAction showFinderPanelAction = new ShowFinderPanelAction();
    private final StubEditorV2 editor;
    private final SelectionProviderSupport selectionProviderSupport;
    private final StubEditorV2Model model;
    private final StateTransition transition;

    /**
     * Create a new TransitionView with the given model.
     *
     * @throws IllegalArgumentException
     * if {@code transition} is {@code null}.
     */
    public StateTransitionView(StubEditorV2 editor, SelectionProviderSupport selectionProviderSupport, StubEditorV2Model model, StateTransition transition) {
        // The transition is fixed for the life of the view. Showing another transition takes a new
        // view.
        if (transition == null) {
            throw new IllegalArgumentException("@transition must be non null.");
        }

        this.editor = editor;
        this.selectionProviderSupport = selectionProviderSupport;
        this.model = model;
        this.transition = transition;
    }

    protected final StubEditorV2Model getModel() {
        return model;
    }

    protected final StateTransition getTransition() {
        return transition;
    }

    protected final StubEditorV2 getEditor() {
        return editor;
    }

    protected final SelectionProviderSupport getSelectionProvider() {
        return selectionProviderSupport;
    }

    public ShowFinderPanelAction getFinderPanelAction() {
        return showFinderPanelAction;
    }

    /**
     * Defaults for views without cell editors: always savable, never editing, stopping always
     * succeeds, and cancel does nothing.
     */
    public boolean canSave() {
        return true;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public boolean stopEditing() {
        return true;
    }

    @Override
    public void cancelEditing() {
    }

    /**
     * Gather values from the view and apply any changes to the underlying {@link StateTransition}.
     */
    public abstract void applyChanges();

    /**
     * Clean up any listeners etc.
     */
    public abstract void dispose();

    /**
     * Called by the editor when this view is rebuilt or its tab becomes selected.
     */
    public abstract void fireSelectionEvent();
}
