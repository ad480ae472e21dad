package com.talnoro.eclipse.ui.internal;

import com.talnoro.eclipse.ui.IPerspectiveRegistry;
import com.talnoro.eclipse.ui.IWorkbench;
import com.talnoro.eclipse.ui.IWorkbenchListener;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.LifeCycleEventListener;
import com.talnoro.eclipse.ui.application.IWorkbenchPersistanceManager;
import com.talnoro.eclipse.ui.application.WorkbenchAdvisor;
import com.talnoro.eclipse.ui.internal.registry.PerspectiveRegistry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.equinox.app.IApplication;

/**
 * The workbench that the advisor drives: it opens one window on the advisor's page input and first
 * perspective, and ends when that window closes, if the advisor and the listeners let it.
 */
public class Workbench implements IWorkbench {

	private final WorkbenchAdvisor m_advisor;
	private final IPerspectiveRegistry m_perspectiveRegistry = new PerspectiveRegistry();
	private final List<IWorkbenchListener> m_listeners = new CopyOnWriteArrayList<IWorkbenchListener>();
	private final List<LifeCycleEventListener> m_lifeCycleListeners = new CopyOnWriteArrayList<LifeCycleEventListener>();
	private IWorkbenchPersistanceManager m_persistanceManager;
	private WorkbenchWindow m_window;

	public Workbench(final WorkbenchAdvisor advisor) {
		m_advisor = advisor;
	}

	@Override
	public void run() {
		m_advisor.initialize(() -> this);
		m_persistanceManager = m_advisor.createPersistanceManager();
		m_window = new WorkbenchWindow(this, m_advisor.getDefaultPageInput());
		m_window.open(m_advisor.createWorkbenchWindowAdvisor(m_window), m_perspectiveRegistry.findPerspectiveWithId(m_advisor.getInitialWindowPerspectiveId()));
	}

	/** @return whether the window is open */
	public boolean isRunning() {
		return m_window != null;
	}

	/** Closes the window and ends the workbench with IApplication.EXIT_OK, unless that is vetoed. */
	public boolean close() {
		return X_close(IApplication.EXIT_OK);
	}

	/** Ends the workbench asking the launcher to start the application again. */
	public boolean restart(final String argument) {
		return X_close(IApplication.EXIT_RESTART);
	}

	private boolean X_close(final int exitCode) {
		if (m_window == null || !m_advisor.preShutdown()) {
			return false;
		}
		for (final IWorkbenchListener listener : m_listeners) {
			if (!listener.preShutdown(this)) {
				return false;
			}
		}
		m_window.close();
		m_window = null;
		m_advisor.postShutdown();
		for (final IWorkbenchListener listener : m_listeners) {
			listener.postShutdown(this);
		}
		for (final LifeCycleEventListener listener : m_lifeCycleListeners) {
			listener.onExit(this, exitCode);
		}
		return true;
	}

	@Override
	public IWorkbenchWindow getActiveWorkbenchWindow() {
		return m_window;
	}

	@Override
	public IPerspectiveRegistry getPerspectiveRegistry() {
		return m_perspectiveRegistry;
	}

	@Override
	public IWorkbenchPersistanceManager getPersistanceManager() {
		return m_persistanceManager;
	}

	@Override
	public void addWorkbenchListener(final IWorkbenchListener listener) {
		m_listeners.add(listener);
	}

	@Override
	public void removeWorkbenchListener(final IWorkbenchListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public void addLifeCycleEventListener(final LifeCycleEventListener listener) {
		m_lifeCycleListeners.add(listener);
	}
}
