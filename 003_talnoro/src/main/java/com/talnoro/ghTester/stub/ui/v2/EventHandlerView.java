/*
 * Base Swing component for a view that edits one EventHandler of a StubEditorV2, giving subclasses
 * the editor, model, selection support and handler through final getters. It meets the
 * EditController contract with no edit in progress, and leaves applying changes, disposal and
 * selection firing to subclasses.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.swing.EditController;

import javax.swing.JComponent;

public abstract class EventHandlerView extends JComponent implements EditController {

    /**
     * Each view creates its own finder action, and every getFinderPanelAction call returns this
     * same object.
     */
    private final ShowFinderPanelAction showFinderPanelAction = new ShowFinderPanelAction();
    private final StubEditorV2 editor;
    private final SelectionProviderSupport selectionProviderSupport;
    private final StubEditorV2Model model;
    private final EventHandler transition;


    public EventHandlerView(StubEditorV2 editor, SelectionProviderSupport selectionProviderSupport, StubEditorV2Model model, EventHandler transition) {
        // Only the handler is checked here; the editor, selection support and model may be null.
        if(transition == null){
            throw new IllegalArgumentException("@transition must be non null.");
        }

        this.editor = editor;
        this.selectionProviderSupport = selectionProviderSupport;
        this.model = model;
        this.transition = transition;
    }

    protected final StubEditorV2Model getModel(){
        return model;
    }

    protected final EventHandler getTransition(){
        return transition;
    }

    protected final StubEditorV2 getEditor(){
        return editor;
    }

    protected final SelectionProviderSupport getSelectionProvider(){
        return selectionProviderSupport;
    }

    public ShowFinderPanelAction getFinderPanelAction(){
        return showFinderPanelAction;
    }

    public boolean canSave() {
        return true;
    }

    /**
     * Applies the changes made in this view to the model.
     */
    public abstract void applyChanges();

    /**
     * By default the view never holds an open edit, so cancelling does nothing and stopping always
     * succeeds.
     */
    @Override
    public boolean isEditing() {
        return false;
    }
    @Override
    public void cancelEditing() {
    }
    @Override
    public boolean stopEditing() {
        return true;
    }

    public abstract void dispose();

    public abstract void fireSelectionEvent();

}
