/*
 * Builds the Swing editor for a guard, which conditions a stub's response actions on a request.
 * The factory asks the handler which kind of guard it holds and returns either a test-data lookup
 * panel or a decision panel. Each is pinned to a fixed preferred height while keeping its natural
 * width. Decision panels apply edits only when the handler's current guard uses the OTHER option,
 * and they turn their update events into dirty events.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestDataLookupPanel;
import com.talnoro.ghTester.gui.decision.DecisionComponent;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.user.UserTagDataStore;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A guard is what we can use to condition our resources (response actions) on a given request.
 */
public abstract class GuardComponent extends JPanel {

    public static GuardComponent newGuardComponent(IAdaptable input,
            final EventHandler handler) {
        // The handler's guard kind alone picks the panel type; the input adaptable is only needed
        // for the lookup variant.
        if (handler.isGuardLookup()) {
            return newLookupComponent(input, handler);
        }
        return newDecisionComponent(handler);
    }

    private static GuardComponent newLookupComponent(IAdaptable input,
            EventHandler handler) {

        TestDataLookupDefinition resource = handler.getLookupDefinition();

        String id = handler.getModel().getResource().getID();
        TestDataLookupPanel testDataLookupPanel = new TestDataLookupPanel(
                resource, resource.getProject(),
                ComponentTreeModel.class.cast(input
                        .getAdapter(ComponentTreeModel.class)),
                ApplicationModelUIStateModel.class.cast(input
                        .getAdapter(ApplicationModelUIStateModel.class)),
                "dirty", id,
                DecisionProperties.Option.EXISTS == handler.getGuardOption());

        setPreferredSize(testDataLookupPanel, 200);

        return testDataLookupPanel;
    }

    private static DecisionComponent newDecisionComponent(
            final EventHandler handler) {

        // A missing guard is replaced by empty properties so the editor can still open;
        // applyChanges below then does nothing, because it reads the handler's guard again and
        // finds null.
        DecisionProperties decisionProperties = handler.getGuard() == null ? new DecisionProperties()
                : handler.getGuard();
        StubDefinition resource = handler.getModel().getResource();
        UserTagDataStore store = resource.getTagDataStore();
        Project project = resource.getProject();
        IApplicationItem item = project.getApplicationModel().getItem(resource.getID());

        DecisionComponent decisionComponent = new DecisionComponent(null, project, item, decisionProperties, store, false) {
            @Override
            public void applyChanges() {
                DecisionProperties guard = handler.getGuard();
                // The guard is read at apply time, not taken from the properties the component was
                // built with.
                if (guard != null && guard.getOption() == DecisionProperties.Option.OTHER) {
                    super.applyChanges();
                }
            }
        };

        setPreferredSize(decisionComponent, 115);

        decisionComponent.addPropertyChangeListener("decision_panel_updated", new PropertyChangeListener() {

            // Created once per listener, so every update event reuses the same dirty notifier for
            // this component.
            final DirtyListener dirtyListener = new DirtyListener(decisionComponent);

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                dirtyListener.fireDirtyEvent();
            }

        });

        return decisionComponent;
    }

    /**
     * Only the height changes: a component preferring 340x60 becomes 340x115 when called with 115.
     */
    protected static void setPreferredSize(JComponent component, int height) {
        component.setPreferredSize(new Dimension(component
                .getPreferredSize().width, height));
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void fixState() {
    }

    public abstract void applyChanges();
}
