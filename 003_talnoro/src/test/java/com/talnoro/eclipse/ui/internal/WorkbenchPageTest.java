/*
 * Drives a headless workbench page through opening, showing, hiding and switching perspectives.
 * View descriptors are added to the static view registry, a workbench and window are built from an
 * advisor, and a part listener records open and close events in call order. The test perspective
 * places three views: only the contributed, non-minimised one is created and made active, a
 * minimised one is opened on demand and then hidden and disposed, and the third has no descriptor.
 * After the switch to a second perspective the first view is still alive. Registry and disposal
 * lists are static, so both are cleared after each test.
 */
package com.talnoro.eclipse.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.eclipse.ui.IPageLayout;
import com.talnoro.eclipse.ui.IPerspectiveFactory;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchPartReference;
import com.talnoro.eclipse.ui.PartAdapter;
import com.talnoro.eclipse.ui.application.IWorkbenchWindowConfigurer;
import com.talnoro.eclipse.ui.application.WorkbenchAdvisor;
import com.talnoro.eclipse.ui.application.WorkbenchWindowAdvisor;
import com.talnoro.eclipse.ui.internal.registry.PerspectiveDescriptor;
import com.talnoro.eclipse.ui.internal.registry.ViewDescriptor;
import com.talnoro.eclipse.ui.internal.registry.ViewRegistry;
import com.talnoro.eclipse.ui.part.ViewPart;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A page lays out its perspective's views, opens the others on demand, and closes them. Headless. */
class WorkbenchPageTest {

	/**
	 * The view's control shows its site id, and dispose records the instance so the test can tell
	 * which views were torn down.
	 */
	public static class TestView extends ViewPart {
		/**
		 * Static and shared across tests, so the AfterEach method empties it.
		 */
		static final List<TestView> DISPOSED = new ArrayList<TestView>();

		@Override
		public void createPartControl(final JPanel panel) {
			panel.add(new JLabel(getViewSite().getId()));
		}

		@Override
		public void dispose() {
			DISPOSED.add(this);
		}
	}

	public static class TestPerspective implements IPerspectiveFactory {
		@Override
		public void createInitialLayout(final IPageLayout layout) {
			// Only "shown" passes true as the last argument, and it is the view the test later
			// finds active after the perspective opens.
			layout.addView("shown", IPageLayout.LEFT, 0, false, 0.3f, -1, true);
			layout.addView("minimised", IPageLayout.BOTTOM, 0, true, -1, 0.2f, false);
			// a view that no plug-in contributes: the perspective opens without it
			layout.addView("uncontributed", IPageLayout.RIGHT, 0, false, 0.3f, -1, true);
		}
	}

	public static class OtherPerspective implements IPerspectiveFactory {
		@Override
		public void createInitialLayout(final IPageLayout layout) {
			layout.addView("minimised", IPageLayout.LEFT, 0, false, 0.3f, -1, true);
		}
	}

	/**
	 * Only createExecutableExtension does anything: it instantiates the given class through its
	 * no-argument constructor, and every other call on the element gets null back.
	 */
	private static IConfigurationElement contribution(final Class<?> type) {
		return (IConfigurationElement) Proxy.newProxyInstance(IConfigurationElement.class.getClassLoader(), new Class<?>[] { IConfigurationElement.class },
				(proxy, method, args) -> {
					if (method.getName().equals("createExecutableExtension")) {
						return type.getDeclaredConstructor().newInstance();
					}
					return null;
				});
	}

	@AfterEach
	void unregister() {
		// The descriptor list is static, so descriptors added here would otherwise carry over into
		// later tests.
		ViewRegistry.s_viewDescriptorList.clear();
		TestView.DISPOSED.clear();
	}

	@Test
	void viewsOpenFromThePerspectiveAndOnDemandAndClose() {
		// Only "shown" and "minimised" get descriptors; "uncontributed" is laid out by the
		// perspective but has none.
		ViewRegistry.s_viewDescriptorList.add(new ViewDescriptor("shown", contribution(TestView.class)));
		ViewRegistry.s_viewDescriptorList.add(new ViewDescriptor("minimised", contribution(TestView.class)));
		final Workbench workbench = new Workbench(new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "test";
			}

			@Override
			public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(final IWorkbenchWindowConfigurer configurer) {
				return new WorkbenchWindowAdvisor(configurer);
			}
		});
		final WorkbenchPage page = (WorkbenchPage) new WorkbenchWindow(workbench, null).getActivePage();
		final List<String> events = new ArrayList<String>();
		page.addPartListener(new PartAdapter() {
			@Override
			public void partOpened(final IWorkbenchPartReference partRef) {
				events.add("opened " + partRef.getId());
			}

			@Override
			public void partClosed(final IWorkbenchPartReference partRef) {
				events.add("closed " + partRef.getId());
			}
		});

		// Setting the perspective runs TestPerspective.createInitialLayout through the proxied
		// element and creates the views it places.
		page.setPerspective(new PerspectiveDescriptor("test", contribution(TestPerspective.class)));
		assertEquals("test", page.getPerspective().getId());
		final IViewPart shown = page.findView("shown");
		assertNotNull(shown);
		assertSame(shown, page.getActiveView());
		// "minimised" has a descriptor but is not created until asked for, and "uncontributed" is
		// never created because nothing contributes it.
		assertNull(page.findView("minimised"));
		assertNull(page.findView("uncontributed"));

		// showView creates the part, fires partOpened and makes it the active view.
		final IViewPart opened = page.showView("minimised");
		assertSame(opened, page.findView("minimised"));
		assertSame(opened, page.getActiveView());
		assertEquals("minimised", opened.getViewSite().getId());

		// hideView fires partClosed and disposes the part, so the event list holds exactly two
		// opens and one close, in call order.
		page.hideView(opened);
		assertNull(page.findView("minimised"));
		assertTrue(TestView.DISPOSED.contains(opened));
		assertEquals(List.of("opened shown", "opened minimised", "closed minimised"), events);

		// another perspective: the view of the first stays open out of sight, as perspective listeners look for it
		page.setPerspective(new PerspectiveDescriptor("other", contribution(OtherPerspective.class)));
		// Same instance and not disposed after the switch, while OtherPerspective's only view
		// becomes the active one.
		assertSame(shown, page.findView("shown"));
		assertFalse(TestView.DISPOSED.contains(shown));
		assertEquals("minimised", page.getActiveView().getViewSite().getId());
	}
}
