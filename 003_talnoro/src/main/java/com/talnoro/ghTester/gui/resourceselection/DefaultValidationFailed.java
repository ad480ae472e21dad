/*
 * Reacts to a failed resource selection check by asking the user, in a yes/no dialog, whether to
 * open the selected resource, and by watching the application model until that resource passes
 * validation. failed first registers a model listener for ITEM_CHANGED events on items of the
 * resource's type. It then shows the dialog, and afterwards runs the optional post-fail callback
 * with the resource id. When a change to that resource makes the validator's predicate return
 * true, the listener calls the validator's on-passed callback and unregisters itself. At most one
 * listener is held in m_modelListener, and a new failure or cancel removes it.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.common.Version;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.SingleResourceSelection;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.util.Collections;
import java.util.EnumSet;

import javax.swing.JOptionPane;

public class DefaultValidationFailed implements ValidationFailed {
    private final Component m_parent;
    private final IApplicationModel m_applicationModel;
    /**
     * A single callback slot: addFailListener replaces any earlier callback, and while it is null
     * no post-fail step runs.
     */
    private Visitor<String> m_postFailLogic;
    private IApplicationModelListener m_modelListener;

    public DefaultValidationFailed(Component parent, IApplicationModel applicationModel) {
        m_applicationModel = applicationModel;
        m_parent = parent;
    }

    @Override
    public void failed(SelectionValidator validator) {
        X_validationFailed(validator);
        if(m_postFailLogic != null) {
            m_postFailLogic.visit(validator.getCurrentResourceId());
        }
    }

    @Override
    public void addFailListener(Visitor<String> postFailLogic) {
        m_postFailLogic = postFailLogic;
    }

    @Override
    public void cancel() {
        // Removes the listener from the latest failure; each failure removes the previous
        // listener before replacing m_modelListener.
        m_applicationModel.removeListener(m_modelListener);
    }

    private void X_validationFailed(SelectionValidator validator) {
        // The listener is registered before the dialog and the open action, so changes made to the
        // opened resource are already observed.
        X_addResourceListener(validator);
        int result = GeneralGUIUtils.showConfirmYesNo(GHMessages.DefaultValidationFailed_selectedResIsNotConfigured, Version.APP_NAME, m_parent);
        if (result == JOptionPane.YES_OPTION) {
            new OpenAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), 
                    new SingleResourceSelection(validator.getCurrentResourceId()), true).run();
        }
    }

    private void X_addResourceListener(final SelectionValidator validator) {
        if (m_modelListener != null) {
            m_applicationModel.removeListener(m_modelListener);
        }
        m_modelListener = new IApplicationModelListener() {

            @Override
            public void applicationItemEvent(ApplicationModelEvent event) {
                // Events for other items of the same type are ignored, and a change that still
                // fails validation leaves the listener waiting for the next one.
                if (event.getItem().getID().equals(validator.getCurrentResourceId()) 
                        && validator.getValidator().apply(validator.getCurrentResourceId())) {
                    validator.getOnPassed().visit(validator.getCurrentResourceId());
                    // The listener removes only itself. m_modelListener still refers to it, so a
                    // later failure or cancel removes it again.
                    m_applicationModel.removeListener(this);
                }
            }
            
        };
        m_applicationModel.addListener(m_modelListener, 
                EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED), 
                Collections.singleton(X_getResourceTemplateType(validator.getCurrentResourceId())));
    }

    private String X_getResourceTemplateType(String currentResourceId) {
        // Expects the id to resolve to an item, because its type is what restricts the listener to
        // events for items of that type.
        return m_applicationModel.getItem(currentResourceId).getType();
    }
}
