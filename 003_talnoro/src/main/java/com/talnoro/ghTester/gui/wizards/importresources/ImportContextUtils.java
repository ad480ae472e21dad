/*
 * Typed accessors that keep the import wizard's shared state (project, window, export file path,
 * parsed project definition and import metadata) as WizardContext attributes. Each value is stored
 * under its own private key object, so all reads and writes go through these package-private
 * methods, and each getter casts the attribute back to its type.
 */
package com.talnoro.ghTester.gui.wizards.importresources;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.wizard.WizardContext;

public class ImportContextUtils {

	/**
	 * The keys are plain Object instances compared by identity, so no attribute set elsewhere can
	 * share one of these keys.
	 */
	private static final Object PROJECT = new Object();
	private static final Object WINDOW = new Object();
	private static final Object EXPORT_FILE = new Object();
	private static final Object PROJECT_DEFINTION = new Object();
	private static final Object IMPORT_MAP = new Object();

	static void setProject(WizardContext cxt, Project project) { cxt.setAttribute(PROJECT, project); }

	static Project getProject(WizardContext cxt) { return (Project)cxt.getAttribute(PROJECT); }

	static void setWindow(WizardContext cxt, IWorkbenchWindow window) { cxt.setAttribute(WINDOW, window); }

	static IWorkbenchWindow getWindow(WizardContext cxt) { return (IWorkbenchWindow)cxt.getAttribute(WINDOW); }

	static void setExportFile(WizardContext cxt, String file) { cxt.setAttribute(EXPORT_FILE, file); }

	static String getExportFile(WizardContext cxt) { return (String)cxt.getAttribute(EXPORT_FILE); }

	static void setProjectDefinition(WizardContext cxt, ProjectDefinition projectDef) { cxt.setAttribute(PROJECT_DEFINTION, projectDef); }

	static ProjectDefinition getProjectDefinition(WizardContext cxt) { return (ProjectDefinition)cxt.getAttribute(PROJECT_DEFINTION); }

	/**
	 * The import metadata built by ExportSelectionPanel.process is kept under the IMPORT_MAP key.
	 */
	static void setImportMetadata(WizardContext cxt, ImportMetadata map) { cxt.setAttribute(IMPORT_MAP, map); }

	static ImportMetadata getImportMetadata(WizardContext cxt){ return (ImportMetadata) cxt.getAttribute(IMPORT_MAP); }
}
