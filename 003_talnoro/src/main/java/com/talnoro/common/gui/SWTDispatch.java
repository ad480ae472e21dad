package com.talnoro.common.gui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Display;

/**
 * The SWT display used from the Swing workbench (for embedded SWT browsers and dialogs). It is
 * made on a daemon thread of its own, which runs its event loop; work for it goes through
 * DISPLAY.syncExec or asyncExec.
 */
public final class SWTDispatch {

	public static final Display DISPLAY = start();

	private SWTDispatch() {
	}

	private static Display start() {
		final CompletableFuture<Display> created = new CompletableFuture<Display>();
		final Thread thread = new Thread(() -> {
			final Display display;
			try {
				display = new Display();
			} catch (final Throwable e) {
				created.completeExceptionally(e);
				return;
			}
			created.complete(display);
			while (!display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}, "SWT Dispatch"); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
		return created.join();
	}
}
