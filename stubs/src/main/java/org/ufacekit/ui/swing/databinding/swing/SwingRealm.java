/*
 * Stand-in for UFaceKit's SwingRealm (org.ufacekit, not served by any registry): the Eclipse
 * core.databinding realm of Swing, whose thread is the AWT event dispatch thread.
 */
package org.ufacekit.ui.swing.databinding.swing;

import javax.swing.SwingUtilities;

import org.eclipse.core.databinding.observable.Realm;

public class SwingRealm extends Realm {
	private static SwingRealm instance;

	/** Makes the Swing realm the default realm of the calling thread, creating it once. */
	public static synchronized SwingRealm createDefault() {
		Realm.setDefault(instance());
		return instance;
	}

	static synchronized SwingRealm instance() {
		if (instance == null) {
			instance = new SwingRealm();
		}
		return instance;
	}

	@Override
	public boolean isCurrent() {
		return SwingUtilities.isEventDispatchThread();
	}

	@Override
	public void asyncExec(Runnable runnable) {
		SwingUtilities.invokeLater(() -> safeRun(runnable));
	}
}
