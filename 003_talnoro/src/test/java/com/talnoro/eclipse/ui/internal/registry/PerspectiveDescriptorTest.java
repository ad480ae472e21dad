/*
 * Tests perspective descriptors and the perspective registry against real perspective factories. A
 * proxied configuration element supplies attributes and instantiates the factory, and the
 * descriptor turns the factory's output into a page layout. The test checks that layout's sides,
 * stacked heights, minimised flags and active views. The registry is filled through its static
 * map, whose Boolean value records whether a perspective shows the editor area, and the map is
 * cleared in a finally block. Refusal of bad placements is checked directly on a PageLayout.
 */
package com.talnoro.eclipse.ui.internal.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.eclipse.ui.IPageLayout;
import com.talnoro.ghTester.recordingstudio.ui.RecordingStudioPerspective;
import com.talnoro.ghTester.run.ui.RunPerspective;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

class PerspectiveDescriptorTest {

	/** A perspective contribution as plugin.xml gives it: its attributes and its factory class. */
	private static IConfigurationElement contribution(final Map<String, String> attributes, final Class<?> factory) {
		// getAttribute and createExecutableExtension are the only calls answered; any other throws
		// UnsupportedOperationException, so a test fails if the descriptor needs more of the
		// element than these two calls.
		return (IConfigurationElement) Proxy.newProxyInstance(IConfigurationElement.class.getClassLoader(), new Class<?>[] { IConfigurationElement.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getAttribute":
						return attributes.get(args[0]);
					case "createExecutableExtension":
						return factory.getDeclaredConstructor().newInstance();
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	/**
	 * Reduces view layouts to their ids, so a side's contents compare as a list in placement
	 * order.
	 */
	private static List<String> ids(final List<PageLayout.ViewLayout> views) {
		return views.stream().map(PageLayout.ViewLayout::getViewId).collect(Collectors.toList());
	}

	@Test
	void viewsLaidOutFromTheFactory() throws Exception {
		final PerspectiveDescriptor descriptor = new PerspectiveDescriptor(RunPerspective.ID,
				contribution(Map.of("id", RunPerspective.ID, "name", "Test Lab"), RunPerspective.class));
		// The label is read from the element's "name" attribute.
		assertEquals("Test Lab", descriptor.getLabel());

		final PageLayout layout = descriptor.createPageLayout();
		assertFalse(layout.isEditorWorkspaceMode());
		assertFalse(layout.isWorkspaceAreaShown());
		assertEquals(List.of("com.talnoro.ghTester.testexecutionview"), ids(layout.getViews(IPageLayout.LEFT)));
		final List<PageLayout.ViewLayout> centre = layout.getViews(IPageLayout.CENTER);
		assertEquals(List.of("com.talnoro.ghtester.gui.tasksmonitor", "com.talnoro.ghtester.gui.console"), ids(centre));
		// The two stacked centre views split that side's height between them; the floats are
		// compared within 0.0001 because their sum need not be exactly 1.
		assertEquals(1.0f, centre.get(0).getHeight() + centre.get(1).getHeight(), 0.0001f, "the stacked views share the side's height");
		final PageLayout.ViewLayout guide = layout.getViews(IPageLayout.RIGHT).get(0);
		assertEquals("guide_view", guide.getViewId());
		assertTrue(guide.isMinimised());
		// Only the left view starts active when the perspective opens.
		assertEquals(List.of("com.talnoro.ghTester.testexecutionview"), layout.getActiveViewIds());
	}

	@Test
	void theRegistryFindsPerspectivesByIdAndKnowsWhichShowEditors() {
		final PerspectiveDescriptor run = new PerspectiveDescriptor(RunPerspective.ID, contribution(Map.of(), RunPerspective.class));
		final PerspectiveDescriptor studio = new PerspectiveDescriptor(RecordingStudioPerspective.ID, contribution(Map.of(), RecordingStudioPerspective.class));
		// The map value tells the registry whether a perspective shows the editor area; run is put
		// first, so it is expected first from getPerspectives.
		PerspectiveRegistry.s_descriptorList.put(run, Boolean.TRUE);
		PerspectiveRegistry.s_descriptorList.put(studio, Boolean.FALSE);
		try {
			final PerspectiveRegistry registry = new PerspectiveRegistry();
			assertSame(studio, registry.findPerspectiveWithId(RecordingStudioPerspective.ID));
			assertNull(registry.findPerspectiveWithId("no.such.perspective"));
			assertEquals(RunPerspective.ID, registry.getPerspectives()[0].getId(), "perspectives keep the order they were loaded in");
			assertTrue(registry.isShowEditorArea(RunPerspective.ID));
			assertFalse(registry.isShowEditorArea(RecordingStudioPerspective.ID));
			// An unknown id gives false rather than an exception.
			assertFalse(registry.isShowEditorArea("no.such.perspective"));
		} finally {
			// Clearing in finally keeps a failed assertion from leaving descriptors in the static
			// map for other tests.
			PerspectiveRegistry.s_descriptorList.clear();
		}
	}

	@Test
	void aViewPlacedTwiceOrOnNoSideIsRefused() {
		final PageLayout layout = new PageLayout();
		layout.addView("a", IPageLayout.LEFT, 1, false, 0.3f, -1f, true);
		// The same view id placed a second time is refused even though it targets a different
		// side.
		assertThrows(IllegalArgumentException.class, () -> layout.addView("a", IPageLayout.RIGHT, 1, false, 0.3f, -1f, false));
		// 3 is passed where a side constant belongs, and the layout refuses it.
		assertThrows(IllegalArgumentException.class, () -> layout.addView("b", 3, 1, false, 0.3f, -1f, false));
	}
}
