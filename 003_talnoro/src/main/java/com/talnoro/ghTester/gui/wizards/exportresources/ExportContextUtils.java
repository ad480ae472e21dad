/*
 * Typed get and set helpers for the export wizard's shared state, kept as attributes of a
 * WizardContext. Each key is a distinct private Object, and Object equality is identity, so no
 * other key value equals them. The getters cast without checks and return whatever was stored for
 * their key.
 */
package com.talnoro.ghTester.gui.wizards.exportresources;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.wizard.WizardContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ExportContextUtils {

	private static final Object PROJECT = new Object();
	private static final Object WINDOW = new Object();
	private static final Object SELECTED_RESOURCES = new Object();
	private static final Object SELECTED_ENVIRONMENTS = new Object();
	private static final Object OUTPUT_FILE = new Object();

	static void setProject(final WizardContext cxt, final Project project) {
		cxt.setAttribute(PROJECT, project);
	}

	static Project getProject(final WizardContext cxt) {
		return (Project) cxt.getAttribute(PROJECT);
	}

	static void setWindow(final WizardContext cxt, final IWorkbenchWindow window) {
		cxt.setAttribute(WINDOW, window);
	}

	static IWorkbenchWindow getWindow(final WizardContext cxt) {
		return (IWorkbenchWindow) cxt.getAttribute(WINDOW);
	}

	/**
	 * Stores a new HashSet copy, so the stored set can be modified even when the caller passes an
	 * immutable collection. Later changes to the caller's collection do not affect it.
	 */
	static void setSelectedResources(final WizardContext cxt, final Collection<String> ids) {
		cxt.setAttribute(SELECTED_RESOURCES, new HashSet<>(ids));
	}

	static Set<String> getSelectedResources(final WizardContext cxt) {
		return (Set<String>) cxt.getAttribute(SELECTED_RESOURCES);
	}

	static void setSelectedEnvironments(final WizardContext cxt, final Collection<String> ids) {
		cxt.setAttribute(SELECTED_ENVIRONMENTS, new HashSet<>(ids));
	}

	/**
	 * Returns the stored set itself, not a copy, so changes made through it are seen by every
	 * later reader of the context.
	 */
	static Set<String> getSelectedEnvironments(final WizardContext cxt) {
		return (Set<String>) cxt.getAttribute(SELECTED_ENVIRONMENTS);
	}

	static void setOutputFile(final WizardContext cxt, final String outputFile) {
		cxt.setAttribute(OUTPUT_FILE, outputFile);
	}

	static String getOutputFile(final WizardContext cxt) {
		return (String) cxt.getAttribute(OUTPUT_FILE);
	}
}
