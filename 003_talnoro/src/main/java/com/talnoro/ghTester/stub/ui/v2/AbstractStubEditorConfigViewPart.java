/*
 * Base Swing panel for the configuration views of a stub editor: it keeps the editor and selection
 * provider handed in by the subclass, answers the EditController calls with fixed defaults, and
 * can bind Ctrl+F (or the platform's equivalent) to a shared finder action. Subclasses supply
 * applying, disposing, transition selection and selection events. The static showError helper
 * relies on these: it runs applyChanges and then dispose on a part before swapping its contents
 * for an error panel.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.schema.roots.ErrorPanel;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.swing.EditController;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class AbstractStubEditorConfigViewPart extends JComponent implements EditController {

    private final ShowFinderPanelAction m_showFinderPanelAction = new ShowFinderPanelAction();
    private final AbstractResourceViewer<?> m_editor;
    private final SelectionProviderSupport m_selectionProviderSupport;

    public AbstractStubEditorConfigViewPart(AbstractResourceViewer<?> editor, SelectionProviderSupport selectionProviderSupport) {
        // Leaves the Find keystroke unbound.
        this(editor, selectionProviderSupport, false);
    }

    public AbstractStubEditorConfigViewPart(AbstractResourceViewer<?> editor, SelectionProviderSupport selectionProviderSupport, boolean setupFinderBar) {
        m_editor = editor;
        m_selectionProviderSupport = selectionProviderSupport;

        if (setupFinderBar) {
            // Runs inside the constructor; the finder action field is already set by its
            // initializer at this point, so it is never null here.
            X_setupFinderBar();
        }
    }

    protected final AbstractResourceViewer<?> getEditor() {
        return m_editor;
    }

    protected final SelectionProviderSupport getSelectionProvider() {
        return m_selectionProviderSupport;
    }

    public ShowFinderPanelAction getFinderPanelAction() {
        return m_showFinderPanelAction;
    }

    public boolean canSave() {
        return true;
    }

    @Override
    public boolean isEditing() {
        // With these defaults the part never reports a pending edit, and stopEditing always
        // succeeds.
        return false;
    }

    @Override
    public boolean stopEditing() {
        return true;
    }

    @Override
    public void cancelEditing() {
    }

    public abstract void applyChanges();

    public abstract void dispose();

    public abstract void setTransition(EventHandler transition);

    public abstract void setTransition(String transitionId);

    public abstract void fireSelectionEvent();

    public void notifyShownTab(StubEditorV2.TabView tabView) {
    }

    /**
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keystroke fire while focus is anywhere inside
     * this part; the FIND id links the input map entry to the action map entry below.
     */
    private void X_setupFinderBar() {
        // now we need to add a Find action
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyUtils.getPortableControlMask()), ActionFactory.FIND.getId());
        getActionMap().put(ActionFactory.FIND.getId(), m_showFinderPanelAction);
        m_showFinderPanelAction.setParentPanel(this);
    }

    /**
     * Calls applyChanges before dispose, so the subclass applies its edits while still set up,
     * then clears all children and fills the centre with the error panel.
     */
    protected final static void showError(AbstractStubEditorConfigViewPart part, String errorText) {
        part.applyChanges();
        part.dispose();

        part.removeAll();
        part.setLayout(new BorderLayout());

        part.add(ErrorPanel.createEtched(errorText), BorderLayout.CENTER);

        // Needed after removing and adding children so the new layout takes effect.
        part.validate();
    }
}
