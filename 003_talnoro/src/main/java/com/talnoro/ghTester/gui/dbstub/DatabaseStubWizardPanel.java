/*
 * Abstract base for wizard panels that edit a database stub resource. It hands the resource's
 * project to the parent wizard panel and keeps the resource for subclasses. The snapshot context
 * is not assigned in this class.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghv.jdbc.common.tester.DBSnapshotHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;

/**
 * Describes a panel in a wizard with a reference to the resource being edited
 */
public abstract class DatabaseStubWizardPanel extends AbstractWizardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction, so every subclass edits the same resource for the panel's whole life.
	 */
	protected final DatabaseStubResource resource;
	protected DBSnapshotHelper.DBSnapshotContext context;


	protected DatabaseStubWizardPanel(DatabaseStubResource resource, DbConnectionPoolParameters parameters, BannerPanel.BannerBuilder bannerBuilder, AbstractEditAction parent) {
		super(resource.getProject(), parameters, bannerBuilder, parent);
		this.resource = resource;
	}
}
