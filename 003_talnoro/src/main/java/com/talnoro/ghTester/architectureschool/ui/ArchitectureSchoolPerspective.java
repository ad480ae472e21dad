/*
 * Lays out the Architecture School perspective by adding nine views, by ID, to the page layout; ID
 * and LABEL identify and name the perspective.
 */
package com.talnoro.ghTester.architectureschool.ui;

import com.talnoro.eclipse.ui.IPageLayout;
import com.talnoro.eclipse.ui.IPerspectiveFactory;

public class ArchitectureSchoolPerspective implements IPerspectiveFactory {
    public static final String ID = "architectureschool.perspective";
    public static final String LABEL = "Architecture School"; //$NON-NLS-1$

    @Override
    public void createInitialLayout(final IPageLayout pageLayout) {
        // Only the logical diagram view passes true as the last argument; every other view passes
        // false.
        pageLayout.addView( "architectureschool_logical_diagram_view", 8, 1, false, 1.0f, -1.0f, true);
        pageLayout.addView( "com.talnoro.ghcTester.architectureschool.ui.PhysicalView", 8, 1, false, 1.0f, -1.0f, false);
        pageLayout.addView( "synchronisation.ui.view", 8, 1, false, 1.0f, -1.0f, false);
        pageLayout.addView( "topology_discovery_view", 8, 1, false, 1.0f, -1.0f, false);
        pageLayout.addView( "schema_library_view", 8, 1, false, 1.0f, -1.0f, false);
        pageLayout.addView( "data_model_view", 8, 1, false, 1.0f, -1.0f, false);
        pageLayout.addView( "rule_cache_view", 8, 1, false, 1.0f, -1.0f, false);
        pageLayout.addView( "environment_tasks_view", 8, 1, false, 1.0f, -1.0f, false);
        // The guide view is the one call whose numeric and first boolean arguments differ from
        // those of the other eight views.
        pageLayout.addView( "guide_view", 4, 1, true, 0.3f, -1.0f, false);
    }
}
