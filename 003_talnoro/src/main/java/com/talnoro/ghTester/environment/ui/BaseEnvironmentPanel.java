/*
 * Builds the editing panel for the base environment, handing the same environment to the
 * superclass for both environment parameters. The panel shows a single properties tab. That tab
 * holds the tag tree table above a row of new, edit and delete buttons. The table is backed by a
 * BaseEnvironmentTagsModel, and its tree is drawn by a TagNameRenderer.
 */
package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import info.clearthought.layout.TableLayout;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BaseEnvironmentPanel extends AbstractEnvironmentPanel {

	/**
	 * A constructor which takes the project and the base environment.
	 * 
	 * @param project
	 * @param baseEnvironment
	 */
	public BaseEnvironmentPanel( final Project project, final DefaultPropertiesEnvironment baseEnvironment ) {
		super(project, baseEnvironment, baseEnvironment);

		Map<String, TabHolderWithMetaInfo> tabs = new HashMap<>();
		tabs.put(TAB_NAME_PROPERTIES, createTabHolder(buildSettingsPanel(), true));
		
		// Builds the panel from the one-entry tab map, then fills the environment model from the
		// base environment.
		buildPanel(tabs);
		populateEnvironmentModel( baseEnvironment, getEnvironment() );
	}
	
	protected JComponent buildSettingsPanel() {
		
		JPanel settings = new JPanel();
		
		// Nine columns and three rows. The fill column at index 2 pushes the buttons in columns 4,
		// 6 and 8 to the right, and fill row 0 gives the table all spare height above button row
		// 2.
		double[][] sizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, { TableLayout.FILL, 5, TableLayout.PREFERRED } };
		
		settings.setLayout( new TableLayout( sizes ) );

		// Buttons are at the bottom.
		JScrollPane pane = new JScrollPane( getJtTagValues() );

		// The table spans row 0 from column 0 to column 8, the full width.
		settings.add( pane, "0,0,8,0" );

		settings.add( getJbNew(), "4,2" );
		settings.add( getJbEdit(), "6,2" );
		settings.add( getJbDelete(), "8,2" );
		
		return settings;
	}
	
	@Override
	protected boolean confirmDeleteBase() {
		return false;
	}
	
	@Override
	protected int getEditMode() {
		return 1;
	}

	@Override
	protected EnvironmentTagsModel createNewModel(EnvNode rootNode) {
		// With no root given, a root named ROOT_NAME is created, so the model always gets a root.
		if (rootNode == null) {
			rootNode = new EnvNode( ROOT_NAME );
		}
		return new BaseEnvironmentTagsModel(rootNode);
	}
	
	@Override
	protected void setRenderers(JTreeTable table) {
		table.getTree().setCellRenderer(new TagNameRenderer( getEnvironmentDefaultProperties() ));
	}

	@Override
	protected boolean canDeleteValues( int[] rows ) {
		boolean isDeletableSelection = false;

		// The selection counts as deletable as soon as one selected row is a leaf; an empty
		// selection, or one with only branch rows, yields false.
		for (int i = 0; i < rows.length; i++) {
			EnvNode node = (EnvNode) getJtTagValues().getValueAt( rows[ i ], 0 );

			if (node.isLeaf()) {

				isDeletableSelection = true;
				break;
			}
		}
		return isDeletableSelection;
	}

}
