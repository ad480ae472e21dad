package com.talnoro.eclipse.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.GlobalRetargetAction;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.RetargetAction;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.internal.Workbench;

import javax.swing.KeyStroke;

/**
 * The window's standard actions, each under its ID. Most are retarget actions: they run the
 * handler that the active part sets for the ID through its action bars (a global one falls back
 * on its default handler). Quit, close and reset perspective act on the window itself.
 */
public abstract class ActionFactory {

	public static final ActionFactory CUT = retarget("cut", "Cut", "ctrl X", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory COPY = retarget("copy", "Copy", "ctrl C", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory PASTE = retarget("paste", "Paste", "ctrl V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory DELETE = retarget("delete", "Delete", "DELETE", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory FIND = retarget("find", "Find...", "ctrl F", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory SEARCH = retarget("search", "Search...", "ctrl H", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory OPEN = retarget("open", "Open", null, false); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ActionFactory IMPORT = retarget("import", "Import...", null, false); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ActionFactory EXPORT = retarget("export", "Export...", null, false); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ActionFactory EXPORT_TESTING_ARCHIVE = retarget("exportTestingArchive", "Export Testing Archive...", null, false); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ActionFactory RUN = retarget("run", "Run", "F5", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory SAVE = retarget("save", "Save", "ctrl S", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory SAVE_ALL = retarget("saveAll", "Save All", "ctrl shift S", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory CLOSE_EDITOR = retarget("closeEditor", "Close", "ctrl W", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ActionFactory CLOSE_ALL_EDITORS = retarget("closeAllEditors", "Close All", "ctrl shift W", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** Closes the project: the workbench ends and the application starts again. */
	public static final ActionFactory CLOSE = new ActionFactory("close") { //$NON-NLS-1$
		@Override
		public IAction createAction(final IWorkbenchWindow window) {
			return X_windowAction(this, "Close Project", () -> window.restart(null)); //$NON-NLS-1$
		}
	};

	public static final ActionFactory QUIT = new ActionFactory("quit") { //$NON-NLS-1$
		@Override
		public IAction createAction(final IWorkbenchWindow window) {
			return X_windowAction(this, "Exit", () -> ((Workbench) window.getWorkbench()).close()); //$NON-NLS-1$
		}
	};

	/** Lays the page out again as its perspective's factory does. */
	public static final ActionFactory RESET_PERSPECTIVE = new ActionFactory("resetPerspective") { //$NON-NLS-1$
		@Override
		public IAction createAction(final IWorkbenchWindow window) {
			return X_windowAction(this, "Reset Perspective", () -> { //$NON-NLS-1$
				final IWorkbenchPage page = window.getActivePage();
				if (page.getPerspective() != null) {
					page.setPerspective(page.getPerspective());
				}
			});
		}
	};

	private final String m_id;

	protected ActionFactory(final String id) {
		m_id = id;
	}

	public String getId() {
		return m_id;
	}

	/** @return a new action of the window */
	public abstract IAction createAction(IWorkbenchWindow window);

	/** @return a new action of the window */
	public IAction create(final IWorkbenchWindow window) {
		return createAction(window);
	}

	private static ActionFactory retarget(final String id, final String text, final String accelerator, final boolean global) {
		return new ActionFactory(id) {
			@Override
			public IAction createAction(final IWorkbenchWindow window) {
				final RetargetAction action = global ? new GlobalRetargetAction(id, text) : new RetargetAction(id, text);
				if (accelerator != null) {
					action.setAccelerator(KeyStroke.getKeyStroke(accelerator));
				}
				window.getActivePage().addPartListener(action);
				return action;
			}
		};
	}

	private static IAction X_windowAction(final ActionFactory factory, final String text, final Runnable run) {
		final Action action = new Action(text) {
			@Override
			public void run() {
				run.run();
			}
		};
		action.setId(factory.getId());
		return action;
	}
}
