/*
 * Checks how guides are loaded and stepped through. A GuideManager reads the guide XML files of a
 * temporary folder into GuideReferences, and a GuideModel built from one reference holds the
 * guide's steps. A step is performed by running whatever action is registered under its target in
 * the global GuideAccessibleRegistry. Both the registry and GuideComponent's visibility and step
 * information are static state shared across tests, so each test that changes them puts them back
 * in a finally block.
 */
package com.talnoro.interactiveguides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleRegistry;
import com.talnoro.interactiveguides.guideaccessibles.GuideAwareAction;
import com.talnoro.interactiveguides.ui.GuideComponent;

class GuideModelTest {

	@TempDir
	Path guides;

	/**
	 * Writes the XML as UTF-8 into the temporary folder, replacing any file already there under
	 * that name.
	 */
	private void write(String name, String xml) throws IOException {
		Files.write(guides.resolve(name), xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes all three files before building the manager, so the manager sees the whole folder.
	 * The first test expects only "first.xml" to be listed: "broken.xml" is left unclosed, and
	 * "nameless.xml" has no name attribute.
	 */
	private GuideManager twoStepGuide() throws IOException {
		// The first step targets "guidetest.open", which the stepping test registers only partway
		// through. The second step has no target, so it is finished with completeCurrentStep.
		write("first.xml", "<guide id='first' name='First steps' category='Start/Basics'>"
				+ "<step title='Open' target='guidetest.open'>Open the <b>project</b>.</step>"
				+ "<step title='Look around'>Read what it shows.</step></guide>");
		write("broken.xml", "<guide id='broken'>");
		write("nameless.xml", "<guide id='nameless'><step title='x'/></guide>");
		return new GuideManager(guides.toFile());
	}

	@Test
	void managerListsOnlyTheValidGuidesOfItsFolder() throws IOException {
		GuideManager manager = twoStepGuide();

		// Of the three files, one gives a reference; the unreadable and nameless guides are
		// dropped rather than reported here.
		assertEquals(1, manager.getGuideReferences().size());
		GuideReference reference = manager.getGuideReference("first");
		assertEquals("First steps", reference.getName());
		assertEquals("Start/Basics", reference.getCategory());
		assertTrue(manager.guideExists("first"));
		assertFalse(manager.guideExists("broken"));
		// A null id gives null rather than an exception.
		assertNull(manager.getGuideReference(null));
	}

	@Test
	void performingAStepRunsItsTargetInTheGuidesContextAndMovesOn() throws Exception {
		GuideModel model = new GuideModel(twoStepGuide().getGuideReference("first"));
		GuideModel.Step open = model.getSteps().get(0);
		// A new model starts with its first step as the current step.
		assertSame(open, model.getCurrentStep());
		// Nothing registered under the target yet: the step stays current.
		assertFalse(model.perform(open));

		// The anonymous action can only reach effectively final locals, so the context it is
		// handed is captured through this holder.
		AtomicReference<GuideContext> seen = new AtomicReference<>();
		GuideAccessibleRegistry.INSTANCE.add("guidetest.open", new GuideAccessible(new GuideAwareAction() {
			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void perform(GuideContext context) {
				seen.set(context);
				// The value set on the context ends up as the step's return value, as the later
				// assertion on the step shows.
				context.setReturnValue("project-1");
			}
		}));
		try {
			assertTrue(model.perform(open));
		} finally {
			// Removes everything registered under the "guidetest" prefix, so no other test finds
			// the action.
			GuideAccessibleRegistry.INSTANCE.removeTree("guidetest");
		}

		assertSame(model, seen.get().getGuideModel());
		assertEquals("project-1", open.getReturnValue());
		assertTrue(open.isDone());
		// A successful perform marks the step done and moves on to step 1. Completing that last
		// step leaves no current step, so the result is null.
		assertSame(model.getSteps().get(1), model.getCurrentStep());
		model.completeCurrentStep();
		assertNull(model.getCurrentStep());
	}

	@Test
	void anActionRunByHandJoinsTheShownGuideOnlyWhenItsStepTargetsIt() throws Exception {
		GuideModel model = new GuideModel(twoStepGuide().getGuideReference("first"));
		// built on the event thread, as the workbench builds it: its HTML panes lay out there
		javax.swing.SwingUtilities.invokeAndWait(() -> new GuideComponent(model, false));
		GuideContext given = new GuideContext();
		try {
			// When a context is passed in, it comes back unchanged, whatever the action name.
			assertSame(given, GuideComponent.resolveGuideContext(given, this, "open"));
			// With no context given, "open" gets a new context bound to the shown model, but
			// "save" gets null. Once the guide is hidden, "open" also gets null.
			assertSame(model, GuideComponent.resolveGuideContext(null, this, "open").getGuideModel());
			assertNull(GuideComponent.resolveGuideContext(null, this, "save"));
			GuideComponent.setGuideVisible(false);
			assertNull(GuideComponent.resolveGuideContext(null, this, "open"));
		} finally {
			// Restores the shared static visibility and clears the current step's action
			// information, so later tests start neutral.
			GuideComponent.setGuideVisible(true);
			GuideComponent.clearCurrentStepPerformActionInfo();
		}
	}

	@Test
	void aGuideWithoutStepsIsInvalid() throws IOException {
		write("empty.xml", "<guide id='empty' name='Empty'/>");
		GuideReference reference = new GuideManager(guides.toFile()).getGuideReference("empty");
		// The file parses into a reference, but the model constructor refuses a guide with no
		// steps.
		assertThrows(GuideReferenceFactory.InvalidGuideException.class, () -> new GuideModel(reference));
	}
}
