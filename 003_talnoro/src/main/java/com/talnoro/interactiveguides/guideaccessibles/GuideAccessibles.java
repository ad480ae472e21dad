package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Marks components for interactive guides. A component gets a name of its own
 * ({@link #setGuideAccessible}), or names a container so that the names inside it are
 * qualified with it ({@link #setGuideAccessibleContainerName}). Registering a tree walks it and
 * stores every accessible under "root.container….name" in the {@link GuideAccessibleRegistry}.
 */
public final class GuideAccessibles {

	private static final String CONTAINER_NAME = "guideAccessibleContainerName";
	private static final String ACCESSIBLE_NAME = "guideAccessibleName";
	private static final String ACCESSIBLE = "guideAccessible";

	private GuideAccessibles() {
	}

	public static void setGuideAccessibleContainerName(JComponent component, String name) {
		component.putClientProperty(CONTAINER_NAME, name);
	}

	public static void setGuideAccessible(JComponent component, String name, GuideAccessible accessible) {
		component.putClientProperty(ACCESSIBLE_NAME, name);
		component.putClientProperty(ACCESSIBLE, accessible);
	}

	/** Registers the component itself under {@code name}, and hands it back. */
	public static JComponent guideEnable(JComponent component, String name) {
		setGuideAccessible(component, name, new GuideAccessible(component));
		return component;
	}

	/** The tab of {@code tabs} titled {@code title}. */
	public static GuideAccessible create(JTabbedPane tabs, String title) {
		return new GuideAccessible(tabs, tabs.indexOfTab(title));
	}

	/**
	 * Registers again the whole tree that holds {@code component}: from the nearest
	 * {@link RegistrationContextRootPanel} around it, else from its window.
	 */
	public static void reregisterTree(JComponent component) {
		final RegistrationContextRootPanel root = (RegistrationContextRootPanel) SwingUtilities.getAncestorOfClass(RegistrationContextRootPanel.class, component);
		if (root != null) {
			root.register();
		} else {
			final Component top = SwingUtilities.getRoot(component);
			registerTree(top != null ? top : component, new RegistrationContext(GuideAccessibleRegistry.INSTANCE, null));
		}
	}

	/**
	 * Registers {@code component} and everything inside it in {@code context}, except what a
	 * {@link RegistrationContextRootPanel} inside it holds.
	 */
	public static void registerTree(Component component, RegistrationContext context) {
		RegistrationContext inner = context;
		if (component instanceof JComponent) {
			final JComponent jc = (JComponent) component;
			final Object accessible = jc.getClientProperty(ACCESSIBLE);
			if (accessible instanceof GuideAccessible) {
				context.register((String) jc.getClientProperty(ACCESSIBLE_NAME), (GuideAccessible) accessible);
			}
			if (component instanceof RegistrationContextRootPanel) {
				// It registers what it holds under its own root name.
				return;
			}
			final Object containerName = jc.getClientProperty(CONTAINER_NAME);
			if (containerName != null) {
				inner = context.child((String) containerName);
			}
		}
		if (component instanceof GuideAccessibleContainer) {
			((GuideAccessibleContainer) component).registerGuideAccessibles(inner);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				registerTree(child, inner);
			}
		}
	}
}
