/*
 * Tests a retarget action that forwards to the active part's handler for its ID. A helper builds a
 * part reference whose site's action bars store global handlers in a given map. The test activates
 * such a part, runs the action, disables the part's handler, and closes the part, checking each
 * time which handler runs and whether the action is enabled. A plain retarget action with no
 * default is then checked to stay disabled, and to run without throwing, when the active part has
 * no handler for its ID.
 */
package com.talnoro.eclipse.jface.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.eclipse.ui.IWorkbenchPartReference;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.junit.jupiter.api.Test;

/** A retarget action runs the active part's handler for its ID, else its default handler. */
class GlobalRetargetActionTest {

	/**
	 * Counts its runs so the test can tell which handler the retarget action called.
	 */
	private static final class CountingAction extends Action {
		int runs;

		@Override
		public void run() {
			runs++;
		}
	}

	/** A part whose action bars hold the given handlers. */
	private static IWorkbenchPartReference part(final Map<String, IAction> handlers) {
		// These action bars read and write the caller's map, so handlers put in the map before
		// activation are the ones found; each tool bar request gets a new manager.
		final IActionBars bars = new IActionBars() {
			@Override
			public IToolBarManager getToolBarManager() {
				return new ToolBarManager();
			}

			@Override
			public void setGlobalActionHandler(final String actionId, final IAction handler) {
				handlers.put(actionId, handler);
			}

			@Override
			public IAction getGlobalActionHandler(final String actionId) {
				return handlers.get(actionId);
			}
		};
		// Only the action bars carry anything; the page and the selection provider are null.
		final IWorkbenchPartSite site = new IWorkbenchPartSite() {
			@Override
			public IWorkbenchPage getPage() {
				return null;
			}

			@Override
			public IActionBars getActionBars() {
				return bars;
			}

			@Override
			public ISelectionProvider getSelectionProvider() {
				return null;
			}

			@Override
			public void setSelectionProvider(final ISelectionProvider provider) {
			}
		};
		final IWorkbenchPart part = new IWorkbenchPart() {
			@Override
			public IWorkbenchPartSite getViewSite() {
				return site;
			}

			@Override
			public void createPartControl(final JPanel panel) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public void saveState(final Config config) {
			}

			@Override
			public void restoreState(final Config config) {
			}
		};
		// ID and name are both "view"; the handlers are reached through getPart, its view site and
		// that site's action bars.
		return new IWorkbenchPartReference() {
			@Override
			public String getId() {
				return "view";
			}

			@Override
			public String getPartName() {
				return "view";
			}

			@Override
			public IWorkbenchPart getPart() {
				return part;
			}
		};
	}

	@Test
	void followsTheActivePartsHandlerAndFallsBackOnTheDefault() {
		final GlobalRetargetAction save = new GlobalRetargetAction("save", "Save");
		// With no part active and no default handler there is nothing to run, so the action starts
		// disabled.
		assertFalse(save.isEnabled());
		final CountingAction defaultHandler = new CountingAction();
		save.setDefaultActionHandler(defaultHandler);
		// A default handler alone is enough to enable the action, before any part is active.
		assertTrue(save.isEnabled());

		final CountingAction partHandler = new CountingAction();
		final Map<String, IAction> handlers = new HashMap<String, IAction>();
		handlers.put("save", partHandler);
		final IWorkbenchPartReference withHandler = part(handlers);
		// Activation finds "save" among the part's handlers, and partHandler becomes the one run
		// in place of the default.
		save.partActivated(withHandler);
		save.run();
		assertEquals(1, partHandler.runs);
		assertEquals(0, defaultHandler.runs);

		// Disabling the part's handler disables the retarget action too, so enablement follows the
		// handler it forwards to.
		partHandler.setEnabled(false);
		assertFalse(save.isEnabled());

		// Closing the active part drops its handler, and the default handler takes over again.
		save.partClosed(withHandler);
		assertSame(defaultHandler, save.getActionHandler());
		save.run();
		assertEquals(1, defaultHandler.runs);

		// This action gets no default handler, and the part has none for "copy", so it stays
		// disabled.
		final RetargetAction copy = new RetargetAction("copy", "Copy");
		copy.partActivated(part(new HashMap<String, IAction>()));
		assertFalse(copy.isEnabled());
		// The test passes only if running with no handler does not throw.
		copy.run();
	}
}
