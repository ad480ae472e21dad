/*
 * Presents an event handler's business logic as one ActionsPanel filling a scrollable view.
 * Dirty-property changes from the panel are re-fired as this view's own property changes, and a
 * tree selection change hides the finder panel if it is showing. applyChanges, dispose and
 * getTestEditor reach the panel only while it is set. dispose clears it after detaching this view
 * and disposing the panel.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.schema.roots.SelectionProviderSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Scrollable;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class BusinessLogicView extends EventHandlerView implements Scrollable, PropertyChangeListener {
    private final ShowFinderPanelAction finderPanelAction;
    private ActionsPanel otherPanel;

    public BusinessLogicView(StubEditorV2 editor, StubEditorV2Model model, SelectionProviderSupport selectionProviderSupport, EventHandler transition) {
        super(editor, selectionProviderSupport, model, transition);
        setLayout(new BorderLayout());

        this.otherPanel = buildActionPanel();
        // The selection listener added in buildActionPanel reads this field only when an event
        // fires, which is after this assignment.
        this.finderPanelAction = this.otherPanel.getFinderPanelAction();
        handleBottomComponent();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Re-fires with the same name and values; as with PropertyChangeSupport, nothing is
        // delivered when the old and new values are equal and non-null.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    @Override
    public void applyChanges() {
        // commit all actions
        if (otherPanel != null) {
            otherPanel.applyChanges();
        }
    }

    @Override
    public void dispose() {
        if (otherPanel != null) {
            otherPanel.removePropertyChangeListener(Constants.DIRTY_PROPERTY, this);
            otherPanel.dispose();
            otherPanel = null;
        }
    }

    private ActionsPanel buildActionPanel() {
        ActionsPanel panel = new ActionsPanel(getEditor(), getModel(), getTransition());
        panel.addPropertyChangeListener(Constants.DIRTY_PROPERTY, this);
        panel.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent e) {
                if(finderPanelAction.isShown()) {
                    finderPanelAction.hide();
                }
            }
        });
        return panel;
    }

    private void handleBottomComponent() {
        if (otherPanel != null) {
            // Removing before adding means the panel ends up in the centre exactly once, whether
            // or not it was already a child.
            remove(otherPanel);
            add(otherPanel, BorderLayout.CENTER);
        }
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Both unit and block scrolling move 20 pixels, regardless of orientation or direction.
        return 20;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 20;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Returning true here and for height makes an enclosing scroll pane stretch this view to
        // the viewport's size rather than scroll it.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    TestEditor<?> getTestEditor() {
        ActionsPanel editor = otherPanel;
        if (editor != null) {
            return editor.getTestEditor();
        }

        return null;
    }

    @Override
    public void fireSelectionEvent() {
        // The selection carries no element, only the ID of the resource being edited.
        getSelectionProvider().setSelection(new StubEditorSelection(null, getEditor().getResource().getID()));
    }

    public void refreshTree() {
        this.otherPanel.refreshTree();
    }

    @Override
    public ShowFinderPanelAction getFinderPanelAction() {
        return this.finderPanelAction;
    }
}
