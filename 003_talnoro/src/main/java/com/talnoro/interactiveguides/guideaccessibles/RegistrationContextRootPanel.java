package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.BorderLayout;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.HierarchyEvent;

import javax.swing.JPanel;

/**
 * The root of a registration tree: the names inside it are qualified with its root name. While
 * auto-registration is on, its tree is registered again whenever it is shown or its children
 * change; turned off, its names leave the registry.
 */
public class RegistrationContextRootPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private String rootName;
	private boolean autoRegistration;

	public RegistrationContextRootPanel() {
		super(new BorderLayout());
		addContainerListener(new ContainerListener() {
			@Override
			public void componentAdded(ContainerEvent e) {
				autoRegister();
			}

			@Override
			public void componentRemoved(ContainerEvent e) {
				autoRegister();
			}
		});
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
				autoRegister();
			}
		});
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public void setAutoRegistrationEnabled(boolean enabled) {
		this.autoRegistration = enabled;
		if (enabled) {
			register();
		} else if (rootName != null) {
			GuideAccessibleRegistry.INSTANCE.removeTree(rootName);
		}
	}

	private void autoRegister() {
		if (autoRegistration) {
			register();
		}
	}

	/** Registers this panel's tree under its root name, replacing what was registered before. */
	void register() {
		if (rootName != null) {
			GuideAccessibleRegistry.INSTANCE.removeTree(rootName);
		}
		final RegistrationContext context = new RegistrationContext(GuideAccessibleRegistry.INSTANCE, rootName);
		for (java.awt.Component child : getComponents()) {
			GuideAccessibles.registerTree(child, context);
		}
	}
}
