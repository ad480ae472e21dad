/*
 * Base class for the actions in the message comparison window that re-run the test behind a
 * comparison. It shares one UserActionFactory, which supplies the active page, the test resource
 * id, the frame and the resource persistence support. Subclasses build actionPerformed from
 * saveChanges, runTest and closeComparisonFrame. getModifiersFactory wraps a listener collection,
 * so every run it configures carries those listeners.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import com.talnoro.ghTester.gui.workspace.preferences.GeneralPreferencesAccessor;
import com.talnoro.ghTester.gui.workspace.ui.actions.ShowComparatorSwingWorker;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiersFactory;
import com.talnoro.ghTester.testexecution.ui.actions.FixedRunnableIdProvider;
import com.talnoro.ghTester.testexecution.ui.actions.RunAction;

import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractReRunTestAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final UserActionFactory m_userActionFactory;

	AbstractReRunTestAction(UserActionFactory userActionFactory, String name, Icon icon) {
		super(name, icon);
		m_userActionFactory = userActionFactory;
	}

	final UserActionFactory getUserActionFactory() {
		return m_userActionFactory;
	}

	/**
	 * Builds a new RunAction on the factory's current active page and runs it straight away. The
	 * FixedRunnableIdProvider pins the run to the test resource id. The given factory decides
	 * which modifiers, and so which job listeners, the run gets.
	 */
	void runTest(ExecuteResourceModifiersFactory modifiersFactory ) {
		new RunAction(getUserActionFactory().getPage(), "test_resource", new FixedRunnableIdProvider(getUserActionFactory().getTestResourceId()), modifiersFactory).run();
	}

	void closeComparisonFrame() {
		// Sends a WINDOW_CLOSING event to the frame instead of disposing of it, so the frame's own
		// closing handling still runs.
		getUserActionFactory().getFrame().dispatchEvent(new ForceImmediateCloseWindowEvent());
	}

	/**
	 * Handles three cases. If the resource is dirty, repeating elements are fixed first, then the
	 * resource is saved when running from disk or when no editor is open; otherwise the open
	 * editor is told through resourceChanged. If it is clean and not running from disk, changes
	 * are discarded and repeating elements are fixed in an open editor. If it is clean and running
	 * from disk, nothing happens.
	 */
	void saveChanges() {
		ShowComparatorSwingWorker.ResourcePersistanceSupport support = getUserActionFactory().getResourcePersistanceSupport();
		if (support.isDirty()) {
			support.fixRepeatingElements();
			if( GeneralPreferencesAccessor.isRunFromDisk() || !support.isEditorOpen() ) {
				support.save();
			}
			else{
				support.resourceChanged();
			}
		}
		else if( !GeneralPreferencesAccessor.isRunFromDisk() ) {
			support.discardChanges();
			if( support.isEditorOpen() ) {
				support.fixRepeatingElements();
			}
		}
	}

	/**
	 * Returns a factory for creating ExecuteResourceModifiers that associate a set of {@link com.talnoro.ghTester.runtime.jobs.JobStatusListener} listener
	 * with any tests made executed by this action.
	 * <p>
	 * @param listeners
	 *      listeners to register with all jobs executed by this user action
	 * @return
	 *      a factory for creating ExecuteResourceModifiers as desired.
	 */
	protected ExecuteResourceModifiersFactory getModifiersFactory(final Collection<JobStatusListener> listeners) {
		// Each create call returns a new ExecuteResourceModifiers built around the same captured
		// listener collection.
		return new ExecuteResourceModifiersFactory() {
			@Override
			public ExecuteResourceModifiers create() {
				return new ExecuteResourceModifiers(listeners);
			}
		};
	}

	/**
	 * Inner class, so it needs an enclosing action. Its source is the factory's frame at the
	 * moment the event is constructed.
	 */
	public class ForceImmediateCloseWindowEvent extends WindowEvent {

		private static final long serialVersionUID = 1L;

		public ForceImmediateCloseWindowEvent() {
			super(getUserActionFactory().getFrame(), WindowEvent.WINDOW_CLOSING );
		}
	}
}
