package com.talnoro.ghTester.utils.scm;

import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.architectureschool.ui.views.physical.PhysicalView;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryViewPart;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Finds the views whose component trees show the Git state of the resources, in the active
 * workbench page. Each lookup gives null when the workbench, the page or the view is not open.
 */
public final class ViewPartUtil {

	private ViewPartUtil() {
	}

	private static IWorkbenchPage activePage() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	private static IViewPart findView(String id) {
		IWorkbenchPage page = activePage();
		return page == null ? null : page.findView(id);
	}

	public static IViewPart getTestFactoryViewPart() {
		return findView(TestFactoryViewPart.ID);
	}

	public static IViewPart getLogicalViewPart() {
		return findView(LogicalViewPart.ID);
	}

	public static IViewPart getPhysicalViewPart() {
		return findView(PhysicalView.ID);
	}

	public static IViewPart getCurrentViewPart() {
		IWorkbenchPage page = activePage();
		return page == null ? null : page.getActiveView();
	}

	/**
	 * @return the input of the page that shows the view, or null for no view
	 */
	public static IAdaptable getInput(IViewPart part) {
		return part == null ? null : part.getViewSite().getPage().getInput();
	}

	public static ComponentTree getTestFactoryComponentTree() {
		IViewPart part = getTestFactoryViewPart();
		return part instanceof TestFactoryViewPart ? ((TestFactoryViewPart) part).getTree() : null;
	}

	/**
	 * Repaints the component trees of the test factory and physical views, on the event thread, so
	 * that their icons show the Git state just computed.
	 */
	public static void refreshTheTestArtifacts() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ComponentTree tree = getTestFactoryComponentTree();
				if (tree != null) {
					tree.repaint();
				}
				IViewPart physical = getPhysicalViewPart();
				if (physical instanceof PhysicalView && ((PhysicalView) physical).getComponentTree() != null) {
					((PhysicalView) physical).getComponentTree().repaint();
				}
			}
		});
	}
}
