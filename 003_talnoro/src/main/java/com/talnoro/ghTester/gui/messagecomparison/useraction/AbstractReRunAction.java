/*
 * Base for comparison-window actions that rerun a test resource. Subclasses get helpers to save
 * the comparison changes, start a run of the factory's test resource with given execution
 * modifiers, and close the comparison window. Each helper asks the window provider for the window
 * at call time, and the factory supplies the page, the test resource id and the owner window.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorChangeHandler;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiersFactory;
import com.talnoro.ghTester.testexecution.ui.actions.FixedRunnableIdProvider;
import com.talnoro.ghTester.testexecution.ui.actions.RunAction;
import com.talnoro.lang.Provider;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractReRunAction extends AbstractAction{
    /**
     * The event's source is whatever window the provider returns when the event is built. Being an
     * inner class, it can only be created for a particular action instance.
     */
    public class ForceImmediateCloseWindowEvent extends WindowEvent {
        public ForceImmediateCloseWindowEvent() {
            super(m_windowProvider.get(), WindowEvent.WINDOW_CLOSING);
            /*
             * A windowClosing event dispatched directly to the comparison window.
             */
        }
    }

    private final Provider<Window> m_windowProvider;
    private final UserActionFactory userActionFactory;
	private final ComparatorDataSourceProvider<ActionDefinition> m_dataSourceProvider;
    private final FieldUpdateContext m_fieldUpdateContext;

    AbstractReRunAction(Provider<Window>  windowProvider, UserActionFactory userActionFactory, ComparatorDataSourceProvider<ActionDefinition> dataSourceProvider, FieldUpdateContext fieldUpdateContext,
            String name, Icon icon) {
        super(name, icon);
        this.m_windowProvider = windowProvider;
        this.userActionFactory = userActionFactory;
		m_dataSourceProvider = dataSourceProvider;
        m_fieldUpdateContext = fieldUpdateContext;
    }

    final UserActionFactory getUserActionFactory() {
        return userActionFactory;
    }

    void runTest(ExecuteResourceModifiersFactory modifiersFactory) {
        // Runs the factory's test resource on the factory's page. A FixedRunnableIdProvider pins
        // the run to that resource id.
        new RunAction(getUserActionFactory().getPage(), "test_resource", new FixedRunnableIdProvider(getUserActionFactory().getTestResourceId()), modifiersFactory).run();//$NON-NLS-1$
    }

    void closeComparisonFrame() {
        // Dispatching WINDOW_CLOSING sends it to the window's own listeners, as if the user had
        // closed it. What actually happens depends on those listeners.
        m_windowProvider.get().dispatchEvent( new ForceImmediateCloseWindowEvent() );

    }
    void saveChanges() {
		// Both the comparison window from the provider and the factory's window are passed, along
		// with the data source and field update context.
		ComparatorChangeHandler.keepAllChanges(m_dataSourceProvider, m_windowProvider.get(), userActionFactory.getWindow(), m_fieldUpdateContext);
    }
    protected ExecuteResourceModifiersFactory getModifiersFactory(final Collection<JobStatusListener> listeners) {
        // Each create() call returns a fresh ExecuteResourceModifiers, while all of them share the
        // one listener collection passed in.
        return new ExecuteResourceModifiersFactory(){

            @Override
            public ExecuteResourceModifiers create() {
                return new ExecuteResourceModifiers(listeners);
            }

        };
    }
}
