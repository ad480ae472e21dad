package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.RetargetAction;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.testexecution.TestExecutionUtils;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Builds the run drop-down. It holds one entry per retarget action, then a separator and one entry
 * per run-history item.
 */
public class DropDownRunMenuCreator implements IMenuCreator, GuideAccessibleContainer {

    private final GHTesterWorkspace m_workspace;
    private final IWorkbenchPage m_page;
    /**
     * These items are built once and used only for guide registration. fill wraps the actions
     * afresh on every call.
     */
    private final List<JMenuItem> m_defaultRunMenus = new ArrayList<JMenuItem>();// to keep track of the ones added by default
    private final RetargetAction[] m_actions;

    public DropDownRunMenuCreator(final GHTesterWorkspace workspace, final IWorkbenchPage page, RetargetAction ... actions) {
        this.m_workspace = workspace;
        this.m_page = page;
        this.m_actions = actions;
        for (RetargetAction action : actions) {
            JMenuItem menuItem = TestExecutionUtils.wrapAction(action);
            this.m_defaultRunMenus.add(menuItem);
        }
    }

    @Override
    public void fill(JMenu menu) {

        for (RetargetAction action : m_actions) {
            JMenuItem wrapAction = TestExecutionUtils.wrapAction(action);
            menu.add(wrapAction);
            // The enabled state is computed each time the menu is filled, from the handler's
            // canRun rather than from the retarget action's own flag.
            wrapAction.setEnabled(shouldBeEnabled(action));
        }

        List<String> applicationItemIDs = m_workspace.getRunHistory().getApplicationItemIDs();
        // The separator is added only when the history has entries, so an empty history leaves no
        // trailing separator.
        if (applicationItemIDs.size() > 0) {
            menu.add(new JSeparator());
        }
        for (String id : applicationItemIDs) {
            try {
                // A history entry whose action throws NullPointerException while being built is
                // left out. The remaining entries are still added.
                IAction retargetAction = new RunNamedAction(m_workspace, m_page, id);
                menu.add(TestExecutionUtils.wrapAction(retargetAction));
            } catch (NullPointerException npe) {
                // don't add it
            }
        }
    }
    
    /**
     * Determines whether a <code>{@link JMenuItem}</code> that represents a
     * <i>Run</i> Action should be enabled respective of its contained item(s).
     * 
     * @param action
     *            The <i>Run action</i> to perform this check against.
     * 
     * @return If the item cannot be encoded as a <i>Run action</i> an will
     *         always return {@code false} since the designated action's enabled
     *         status cannot be determined. Otherwise, the result of
     *         {@link AbstractRunAction#canRun()}.
     */
    private boolean shouldBeEnabled(RetargetAction action) {
        IAction actionHandler = action.getActionHandler();
        // A missing handler, or one that is not an AbstractRunAction, leaves the menu item
        // disabled.
        if(actionHandler != null && actionHandler instanceof AbstractRunAction) {
            return ((AbstractRunAction) actionHandler).canRun();
        }
        return false;
    }

    @Override
    public void registerGuideAccessibles(RegistrationContext context) {
        // Relies on m_defaultRunMenus holding exactly one item per action, in the same order, as
        // the constructor builds it.
        Iterator<JMenuItem> i = this.m_defaultRunMenus.iterator();
        for (RetargetAction action : m_actions) {
            GuideAccessible accessible = new GuideAccessible(i.next());
            accessible.setAction(action);
            context.register(action.getGuideAccessibleName(), accessible);
        }
    }
}
