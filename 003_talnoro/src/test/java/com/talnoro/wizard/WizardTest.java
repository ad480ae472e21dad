/*
 * Drives a wizard through its paging rules with JUnit, using three pages that a shared panel
 * provider builds by ID. Each test page logs the callbacks it gets into its own list, and
 * listeners log "finished" and "cancelled" events, so the tests can check which pages were told
 * what and in which order. The shared wizard context carries the "name" attribute that page "two"
 * needs before it can go on, and the result that the finishing page passes to the wizard. The
 * tests cover Next, Back, Cancel and Finish, the final-panel variant of start, and the dispose
 * calls made when the wizard closes.
 */
package com.talnoro.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WizardTest {

	@BeforeAll
	static void headless() {
		// Set before any wizard is built, so the wizard's buttons can be created without a
		// display.
		System.setProperty("java.awt.headless", "true");
	}

	/** Three pages by ID; "two" goes on only once "name" is in the context. */
	static final class Page extends WizardPanel {
		private static final long serialVersionUID = 1L;
		final String id;
		final String nextId;
		/**
		 * Records the wizard's calls on this page, in order: "init" when it joins, then "back" or
		 * "cancel".
		 */
		final List<String> calls = new ArrayList<>();

		Page(final String id, final String nextId) {
			this.id = id;
			this.nextId = nextId;
		}

		@Override
		public void initialiseFromWizardContext(final WizardContext context) {
			calls.add("init");
		}

		@Override
		public boolean hasNext() {
			return nextId != null;
		}

		@Override
		public boolean validateNext(final List<String> errors) {
			// Only page "two" refuses to go on, and only while the context has no "name"; the
			// wizard then stays on it.
			if ("two".equals(id) && getWizardContext().getAttribute("name") == null) {
				errors.add("a name is needed");
				return false;
			}
			return true;
		}

		@Override
		public WizardPanel next() {
			// Each call builds a fresh page through the context's provider, so a page reached
			// again after Back is a new object.
			return getWizardContext().getWizardPanelProvider().createNewPanel(nextId);
		}

		@Override
		public void back() {
			calls.add("back");
		}

		@Override
		public void cancel() {
			calls.add("cancel");
		}

		@Override
		public boolean canFinish() {
			// True only for a page with no following page: "three", or one built with a null
			// nextId such as "early".
			return nextId == null;
		}

		@Override
		public boolean processFinish(final IProgressMonitor monitor) {
			// Copies the name into "finishedWith", so the wizard's processFinish can read what the
			// finishing page saw.
			getWizardContext().setAttribute("finishedWith", getWizardContext().getAttribute("name"));
			return true;
		}
	}

	static final class ThreePageWizard extends Wizard {
		private static final long serialVersionUID = 1L;
		final List<Page> created = new ArrayList<>();
		Object finishedWith;

		ThreePageWizard() {
			getWizardContext().setWizardPanelProvider(id -> {
				// Maps "one" to "two", "two" to "three" and anything else to no next page, and
				// logs every page it makes in created.
				final Page page = new Page(id, "one".equals(id) ? "two" : "two".equals(id) ? "three" : null);
				created.add(page);
				return page;
			});
			start(getWizardContext().getWizardPanelProvider().createNewPanel("one"));
		}

		@Override
		protected void processFinish(final boolean shutdownSuccessful) {
			// Read before handing on to the base class, so the value the finishing page wrote is
			// kept on the wizard.
			finishedWith = getWizardContext().getAttribute("finishedWith");
			super.processFinish(shutdownSuccessful);
		}
	}

	@Test
	void pagesThroughNextBackAndFinish() {
		final ThreePageWizard wizard = new ThreePageWizard();
		final List<String> events = new ArrayList<>();
		wizard.addWizardListener(new WizardListener() {
			@Override
			public void wizardFinished(final Wizard w) {
				events.add("finished");
			}

			@Override
			public void wizardCancelled(final Wizard w) {
				events.add("cancelled");
			}
		});

		assertEquals("one", ((Page) wizard.getCurrentPanel()).id);
		wizard.finish();
		// Finish is ignored here because page "one" has a next page, so its canFinish is false.
		assertTrue(events.isEmpty(), "the first page cannot finish");

		wizard.next();
		final Page two = (Page) wizard.getCurrentPanel();
		assertEquals("two", two.id);
		// Joining the wizard makes the wizard the page's button mediator.
		assertSame(wizard, two.getButtonMeditator());

		wizard.next();
		assertSame(two, wizard.getCurrentPanel(), "a page that does not validate keeps the wizard where it is");

		wizard.getWizardContext().setAttribute("name", "order");
		wizard.next();
		final Page three = (Page) wizard.getCurrentPanel();
		assertEquals("three", three.id);

		wizard.back();
		assertSame(two, wizard.getCurrentPanel());
		// The sublist skips the "init" entry at index 0, leaving only the call that Back made on
		// page "three".
		assertEquals(List.of("back"), three.calls.subList(1, three.calls.size()));
		wizard.back();
		assertEquals("one", ((Page) wizard.getCurrentPanel()).id);
		wizard.next();
		final Page twoAgain = (Page) wizard.getCurrentPanel();
		assertEquals("two", twoAgain.id);
		// This is a new Page from the provider, so it has only been initialised, never backed out
		// of.
		assertEquals(List.of("init"), twoAgain.calls, "a page joins the wizard with the shared context");

		wizard.next();
		// Page "three" can finish: its processFinish stores "order", and then the listeners hear
		// "finished" once.
		wizard.finish();
		assertEquals(List.of("finished"), events);
		assertEquals("order", wizard.finishedWith);
		assertEquals("order", wizard.getWizardContext().getAttribute("name"), "the context stays for those who read it once the wizard closes");
	}

	@Test
	void cancelTellsTheListenersAndStopsAtAPageThatForbidsIt() {
		final ThreePageWizard wizard = new ThreePageWizard();
		final List<String> events = new ArrayList<>();
		wizard.addWizardListener(new WizardListener() {
			@Override
			public void wizardFinished(final Wizard w) {
				events.add("finished");
			}

			@Override
			public void wizardCancelled(final Wizard w) {
				events.add("cancelled");
			}
		});
		final WizardPanel locked = new WizardPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean canCancel() {
				return false;
			}
		};
		wizard.start(locked);
		// Refused because the locked panel's canCancel is false, so no listener is told.
		wizard.cancel();
		assertTrue(events.isEmpty());
		assertFalse(locked.canFinish());

		wizard.start(wizard.getWizardContext().getWizardPanelProvider().createNewPanel("one"));
		final Page one = (Page) wizard.getCurrentPanel();
		wizard.next();
		final Page two = (Page) wizard.getCurrentPanel();
		wizard.cancel();
		assertEquals(List.of("cancelled"), events);
		// Cancel reaches each page that was shown on the way, not just the current one.
		assertEquals(List.of("init", "cancel"), one.calls, "every page shown undoes its work");
		assertEquals(List.of("init", "cancel"), two.calls);
	}

	@Test
	void finishGoesThroughTheFinalPanelFirst() {
		final ThreePageWizard wizard = new ThreePageWizard();
		final List<String> events = new ArrayList<>();
		wizard.addWizardListener(new WizardListener() {
			@Override
			public void wizardFinished(final Wizard w) {
				events.add("finished");
			}

			@Override
			public void wizardCancelled(final Wizard w) {
				events.add("cancelled");
			}
		});
		final Page early = new Page("early", null);
		// Starting with a final panel ID: "early" can finish alone, but Finish must first show
		// page "three".
		wizard.start(early, "three");
		wizard.finish();
		assertEquals("three", ((Page) wizard.getCurrentPanel()).id, "Finish first shows the summing-up page");
		assertTrue(events.isEmpty());
		wizard.back();
		assertSame(early, wizard.getCurrentPanel());
		wizard.finish();
		// The first Finish moves to "three" again and the second one finishes, so only one event
		// is logged.
		wizard.finish();
		assertEquals(List.of("finished"), events);
	}

	@Test
	void nextOnAPageThatNoPageFollowsShowsTheFinalPanelWhichFinishes() {
		final ThreePageWizard wizard = new ThreePageWizard();
		wizard.getWizardContext().setAttribute("name", "orders");
		wizard.start(new WizardPanel() {
			private static final long serialVersionUID = 1L;
		}, "two");
		wizard.next();
		assertEquals("two", ((Page) wizard.getCurrentPanel()).id);
		// The final panel has a next page of its own, yet the Next button stays off on it.
		assertFalse(wizard.getNextButton().isEnabled(), "no page follows the final panel");
		wizard.finish();
		// Page "two" finishes here although its canFinish is false, as it is the final panel.
		assertEquals("orders", wizard.finishedWith, "the final panel finishes, though it could not alone");
	}

	@Test
	void backStopsAtAPageThatForbidsOrRefusesItAndClosingDisposesThePages() {
		final Wizard wizard = new Wizard(false);
		final List<String> calls = new ArrayList<>();
		// A one-element array lets the anonymous page read a flag that the test changes later.
		final boolean[] allowed = { false };
		final WizardPanel second = new WizardPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean canBack() {
				return allowed[0];
			}

			@Override
			public boolean validateBack(final List<String> errors) {
				calls.add("validateBack");
				return getWizardContext().getAttribute("ok") != null;
			}

			@Override
			public void dispose() {
				calls.add("dispose");
			}
		};
		final WizardPanel first = new WizardPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public WizardPanel next() {
				return second;
			}
		};
		wizard.start(first);
		wizard.next();
		assertFalse(wizard.getBackButton().isEnabled());
		wizard.back();
		assertSame(second, wizard.getCurrentPanel(), "a page that forbids Back keeps the wizard there");
		// validateBack is not asked while canBack is false.
		assertTrue(calls.isEmpty());

		allowed[0] = true;
		// The Back button only picks up the new canBack value once the buttons are updated.
		wizard.updateButtons();
		assertTrue(wizard.getBackButton().isEnabled());
		wizard.back();
		assertSame(second, wizard.getCurrentPanel(), "a page that does not validate Back keeps the wizard there");
		wizard.getWizardContext().setAttribute("ok", Boolean.TRUE);
		wizard.back();
		assertSame(first, wizard.getCurrentPanel());

		wizard.cancel();
		// Closing calls dispose on the page that was shown, after the two validateBack calls.
		assertEquals(List.of("validateBack", "validateBack", "dispose"), calls);
	}
}
