/*
 * Toggle action that keeps the component tree in step with the active workbench editor. Clicking
 * it only stores the checked state on the tree through setLinkWithEditorOn. The tree's
 * "linkWithEditorOn" property change then does the rest on the Swing event thread. Turning it on
 * registers this action as a part listener on the active page and syncs the tree to the active
 * document name. Turning it off unregisters the listener, and either way the checked state is made
 * to match the property. While registered, only partActivated does any work: it selects, expands
 * and scrolls to the node named after the activated part.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IPartListener;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPartReference;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Set/unset "link with editor" in the test factory tree.
 */
public class TestFactoryLinkWithEditorAction extends Action implements IPartListener {

    private final ComponentTree m_tree;

    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.linkwitheditoraction"; //$NON-NLS-1$

    public TestFactoryLinkWithEditorAction(ComponentTree tree) {
        super();
        m_tree = tree;
        setId(ID);
        setText(GHMessages.TestFactoryLinkWithEditorAction_linkWithEditor1);
        setToolTipText(GHMessages.TestFactoryLinkWithEditorAction_linkWithEditor2);
        final ImageIcon icon = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/linkWithEditor.gif"); //$NON-NLS-1$
        setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
        setEnabled(true);
        setGuideAccessibleName("linkwitheditor");
        // The property, not the click, drives the checked state, so a change made elsewhere on the
        // tree also updates this action.
        m_tree.addPropertyChangeListener("linkWithEditorOn", new PropertyChangeListener() {

            public void propertyChange(final PropertyChangeEvent evt) {
                // The change is deferred onto the Swing event dispatch thread and runs after the
                // property change returns.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The new value must be a non-null Boolean, because it is unboxed on the
                        // next line.
                        final Boolean b = (Boolean) evt.getNewValue();
                        final boolean checked = b;
                        // The active page is looked up on each change, so the listener goes onto
                        // whichever page is active at that moment.
                        final IWorkbenchPage workBenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                        // We need to listen for editor changes so that the tree stays update to date.
                        if (checked) {
                            workBenchPage.addPartListener(TestFactoryLinkWithEditorAction.this);
                            // Syncs right away, so the tree matches an editor that is already open
                            // without waiting for the next activation.
                            selectExpandScrollToNode(workBenchPage.getActiveDocumentName());
                        } else {
                            workBenchPage.removePartListener(TestFactoryLinkWithEditorAction.this);
                        }
                        // setChecked is only called when the state differs.
                        if (isChecked() != checked) {
                            setChecked(checked);
                        }
                    }
                });
            }
        });
    }


    private void selectExpandScrollToNode(final String name) {
        // The name is passed where setSelectedNode takes an ID, so only nodes whose ID equals that
        // name can be found.
        m_tree.setSelectedNode(name, false);
        ComponentTreeUtils.expandIDInTree(m_tree, Collections.singleton(name));
        // Scrolls to the anchor selection path, which the selection above is expected to have set.
        m_tree.scrollPathToVisible(m_tree.getAnchorSelectionPath());
    }

    @Override
    public void run() {/** Do nothing */
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        // The property listener registered in the constructor then adds or removes the part
        // listener.
        m_tree.setLinkWithEditorOn(isChecked());
    }

    public int getStyle() {
        return 2;
    }

    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
        // Each activated part's name is used as the node to reveal.
        selectExpandScrollToNode(partRef.getPartName());
    }

    public void partBroughtToTop(IWorkbenchPartReference partRef) {
        // Do nothing.
    }

    public void partClosed(IWorkbenchPartReference partRef) {
        // Do nothing.
    }

    public void partDeactivated(IWorkbenchPartReference partRef) {
        // Do nothing.
    }

    public void partHidden(IWorkbenchPartReference partRef) {
        // Do nothing.
    }

    public void partInputChanged(IWorkbenchPartReference partRef) {
        // Do nothing.
    }

    public void partOpened(IWorkbenchPartReference partRef) {
        // Do nothing.
    }

    public void partVisible(IWorkbenchPartReference partRef) {
        // Do nothing.
    }
}
