/*
 * Builds the "hide dependencies" submenu and an "edit filter" item for the logical diagram's
 * right-click menu. The current selection is gathered once, when the menu is built. It is made of
 * the selected application items plus both endpoints of each selected dependency, each endpoint
 * looked up by ID in the application model. Three actions write filter entries, keyed by item ID,
 * into the Properties of the view's dependency filter and hand them back through setProperties.
 * The last item opens a FilterAction dialog over the logically filtered component tree.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.dependencies;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Provides a "hide dependencies" submenu to the logical diagrammer's pop-up menu.
 */
public class DependencyMenuDecorator implements LogicalRightClickMenuDecorator {

	/**
	 * Icon path for the submenu, resolved against the "com.talnoro.ghTester" bundle by
	 * GeneralGUIUtils.getIcon.
	 */
	public static final String NEW_FILTER_ICON_PATH = "com/talnoro/ghTester/diagramming/funnel_new.png";

	@Override
	public boolean willContributeItems(GHTesterWorkspace m_workspace, LogicalViewPart m_logicalViewPart) {
		// Contributes on every right-click, whatever the workspace or view state.
		return true;
	}
	
	@Override
	public void buildMenu(JPopupMenu contextMenu, final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {

		// hide dependencies menu
		JMenu hideDependenciesMenu = new JMenu( GHMessages.DependencyMenuDecorator_hideDependencies );
		hideDependenciesMenu.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", NEW_FILTER_ICON_PATH));
		// Both selections are read only here, so the listeners below act on this snapshot and not
		// on whatever is selected when an item is clicked.
		final List<Dependency> selectedDependencies = logicalViewPart.getDependencyDecorator().getSelectedDependencies();
		final List<IApplicationItem> selectedApplicationItems = logicalViewPart.getSelectedApplicationItems();

		// If nothing is selected, totalSelection would be empty and get(0) below would throw, so
		// the else branch only disables the submenu.
		if( selectedDependencies.size() != 0 || selectedApplicationItems.size() != 0 )
		{
			// This is the total set of selected items.
			final List<IApplicationItem> totalSelection = new ArrayList<>( selectedApplicationItems );

			// Add both ends of each selected dependency to the selection.
			final IApplicationModel applicationModel = workspace.getProject().getApplicationModel();
			
			// The contains checks keep each item once. Selecting item A and the dependency A->B
			// gives [A, B], not [A, B, A].
			for( Dependency dependency : selectedDependencies ) {
				IApplicationItem iai = applicationModel.getItem( dependency.getToResourceID() );
				if( !totalSelection.contains( iai ) )
					totalSelection.add( iai );

				IApplicationItem iai2 = applicationModel.getItem( dependency.getFromResourceID() );
				if( !totalSelection.contains( iai2 ) )
					totalSelection.add( iai2 );
			}
			
			// Checks whether the total selection contains any operations.
			boolean containsOperations = false;
			for( final IApplicationItem iai : totalSelection ){
				// "operation_resource" is the only type that enables the "from" item, and the only
				// type that item's action touches.
				if( iai.getType().equals( "operation_resource" ) ) { //$NON-NLS-1$
					containsOperations = true;
					break;
				}
			}

			// Never empty here: the guard ensures a selected item, or a dependency whose two
			// endpoints were just added.
			final IApplicationItem firstSelectedItem = totalSelection.get( 0 );
			final String firstSelectedType = firstSelectedItem.getType();

			String dependenciesFromString = GHMessages.DependencyMenuDecorator_fromSelectedResources;
			// Label choice: a lone selected operation is named, and a lone dependency names its
			// source item. Any other selection gets the generic "selected resources" text.
			if( containsOperations && totalSelection.size() == 1 && firstSelectedType.equals( "operation_resource" ) ) //$NON-NLS-1$
			{
				dependenciesFromString = MessageFormat.format( GHMessages.DependencyMenuDecorator_from, firstSelectedItem.getName() );
			}
			else if( selectedDependencies.size() == 1 && selectedApplicationItems.size() == 0 )
			{
				Dependency dependency = selectedDependencies.get( 0 );
				dependenciesFromString = MessageFormat.format( GHMessages.DependencyMenuDecorator_from, 
						applicationModel.getItem( dependency.getFromResourceID() ).getName() );
			}
				
			//  Hide dependencies from the source of the selected operations.
			// The menu item is disabled if no operations were selected.
			JMenuItem dependenciesFromTheSource = new JMenuItem( dependenciesFromString );
			// For a lone dependency whose endpoints are not operations, the label still names the
			// source, but the item stays disabled.
			dependenciesFromTheSource.setEnabled( containsOperations );
			dependenciesFromTheSource.addActionListener( new ActionListener() {

				@Override
				public void actionPerformed( ActionEvent e ) {
					// The properties are edited in place and then passed back through
					// setProperties below, which is how the filter receives the change.
					Properties properties = logicalViewPart.getDependencyDecorator().getDependencyFilter().getProperties();
					for( IApplicationItem iai : totalSelection ) {
						// Only operations have from operations.
						if( iai.getType().equals( "operation_resource" ) ){
							// Merge rule: no entry becomes FROM_ONLY, and TO_ONLY becomes
							// BOTH_TO_AND_FROM. An existing FROM_ONLY or BOTH entry is left
							// unchanged.
							Object currentFilterType = properties.get( iai.getID() );
							if( currentFilterType == null ) {
								properties.setProperty( iai.getID(), DependencyFilterModel.FilterType.FROM_ONLY_FILTER.getType() );
							}
							else if( currentFilterType.equals( DependencyFilterModel.FilterType.TO_ONLY_FILTER.getType() ) ) {
								// If resource currently has a to filter then add in a 'from' filter 
								properties.setProperty( iai.getID(), DependencyFilterModel.FilterType.BOTH_TO_AND_FROM_FILTER.getType() );
							}
						}
					}
					logicalViewPart.getDependencyDecorator().getDependencyFilter().setProperties( properties );
				}
			} );

			String dependenciesEndingAtString = GHMessages.DependencyMenuDecorator_onSelectedResources;
			// One item in the total selection is named by its name. Otherwise a lone dependency
			// names its target, with the extension stripped by FileUtilities.trimExtension.
			if( totalSelection.size() == 1 ) {
				dependenciesEndingAtString = MessageFormat.format( GHMessages.DependencyMenuDecorator_on, firstSelectedItem.getName() );
			} 
			else if( selectedDependencies.size() == 1 && selectedApplicationItems.size() == 0 )  {
				Dependency dependency = selectedDependencies.get( 0 );
				dependenciesEndingAtString = MessageFormat.format( GHMessages.DependencyMenuDecorator_on, 
						FileUtilities.trimExtension(
								applicationModel.getItem( dependency.getToResourceID() ).getName() ) );
			}
			
			//  Hide dependencies at the destination of the selected items.
			// This item is disabled if there are no selected items.
			JMenuItem dependenciesToTheTarget = new JMenuItem( dependenciesEndingAtString );
			// Always true inside this branch, since totalSelection is non-empty.
			dependenciesToTheTarget.setEnabled( totalSelection.size() > 0 );
			dependenciesToTheTarget.addActionListener( new ActionListener() {

				@Override
				public void actionPerformed( ActionEvent e ) {
					Properties properties = logicalViewPart.getDependencyDecorator().getDependencyFilter().getProperties();
					for( IApplicationItem iai : totalSelection ) {
						// Mirror of the "from" rule, applied to every selected item whatever its
						// type: no entry becomes TO_ONLY, and FROM_ONLY becomes BOTH_TO_AND_FROM.
						Object currentFilterType = properties.get( iai.getID() );
						if( currentFilterType == null ) {
							properties.setProperty( iai.getID(), DependencyFilterModel.FilterType.TO_ONLY_FILTER.getType() );
						}
						else if( currentFilterType.equals( DependencyFilterModel.FilterType.FROM_ONLY_FILTER.getType() ) ) {
							// If resource currently has a from filter then add in a to filter
							properties.setProperty( iai.getID(), DependencyFilterModel.FilterType.BOTH_TO_AND_FROM_FILTER.getType() );
						}
					}
					logicalViewPart.getDependencyDecorator().getDependencyFilter().setProperties( properties );
				}
			});

			String filterTypesString = GHMessages.DependencyMenuDecorator_onSelectedResourceTypes;
			
			// The label shows the display type from the "logical.descriptor" descriptor registered
			// for the item's logical type. That type comes from LogicalComponentUtils, not from
			// getType().
			if( totalSelection.size() == 1 ) {
				final EditableResourceManager erm = EditableResourceManager.getInstance();
				final String logicalItemType = LogicalComponentUtils.getLogicalItemType(firstSelectedItem, workspace.getProject());
				filterTypesString = MessageFormat.format(GHMessages.DependencyMenuDecorator_onAll,
						erm.getDescriptor( logicalItemType, "logical.descriptor" ).getDisplayType() );
			} 
			else if( selectedDependencies.size() == 1 && selectedApplicationItems.size() == 0 ) {
				final Dependency dependency = selectedDependencies.get( 0 );
				final IApplicationItem iai = applicationModel.getItem( dependency.getToResourceID() );
				final String logicalType = LogicalComponentUtils.getLogicalItemType(iai, workspace.getProject());
				final EditableResourceManager erm = EditableResourceManager.getInstance();
				filterTypesString = MessageFormat.format(GHMessages.DependencyMenuDecorator_onAll,
						erm.getDescriptor( logicalType, "logical.descriptor" ).getDisplayType() );
			}

			// Hide the dependencies of nodes of the selected type. Always clickable
			JMenuItem dependenciesByTheTargetType = new JMenuItem( filterTypesString );
			// No setEnabled call, so this item is always clickable once the submenu is built.
			dependenciesByTheTargetType.addActionListener( new ActionListener() {

				@Override
				public void actionPerformed( ActionEvent e ) {
					Properties m_properties = logicalViewPart.getDependencyDecorator().getDependencyFilter().getProperties();
					// Get the types of the items that have been selected.
					final HashSet<String> selectedTypes = new HashSet<>();
					// The HashSet collapses duplicates, so three selected items of one logical
					// type add that type once.
					for( final IApplicationItem iai : totalSelection ){
						final String logicalItemType = LogicalComponentUtils.getLogicalItemType(iai, workspace.getProject());
						selectedTypes.add( logicalItemType );
					}
					// Add a to-only filter to all the resources of this type.
					final List<IApplicationItem> allItems = logicalViewPart.getAllItems();
					// Applies to every item in the view whose logical type matches, not only to
					// selected ones. Selecting one item of some type adds a TO_ONLY filter to all
					// items of that type that had no entry.
					for( final IApplicationItem iai : allItems ) {
						final String logicalItemType = LogicalComponentUtils.getLogicalItemType( iai, workspace.getProject() );
						if( selectedTypes.contains( logicalItemType ) ) {
							// Same merge as the "to" action: an existing TO_ONLY or BOTH entry
							// stays as it is.
							Object currentFilterType = m_properties.get( iai.getID() );
							if( currentFilterType == null ) {
								m_properties.setProperty( iai.getID(), DependencyFilterModel.FilterType.TO_ONLY_FILTER.getType() );
							}
							else if( currentFilterType.equals( DependencyFilterModel.FilterType.FROM_ONLY_FILTER.getType() ) ) {
								// If resource currently has a from filter then add in a to filter
								m_properties.setProperty( iai.getID(), DependencyFilterModel.FilterType.BOTH_TO_AND_FROM_FILTER.getType() );
							}
						}
					}
					logicalViewPart.getDependencyDecorator().getDependencyFilter().setProperties( m_properties );
				}
			} );

			// Order in the submenu: from the source, on the target, then by target type.
			hideDependenciesMenu.add( dependenciesFromTheSource );
			hideDependenciesMenu.add( dependenciesToTheTarget );
			hideDependenciesMenu.add( dependenciesByTheTargetType );
		}
		else
		{
			// The submenu will be disabled if no components were selected.
			hideDependenciesMenu.setEnabled(false);
		}

		// Edit the application filter. 
		JMenuItem dependencyItem = new JMenuItem( GHMessages.DependencyMenuDecorator_editFilter );
		// Put the filter icon on it.
		dependencyItem.setIcon( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "common/16x16_filter.png" ) );
		// A new FilterAction is made on each menu build. Its constructor derives the logically
		// filtered tree from the ComponentTreeModel adapted from the page input.
		dependencyItem.addActionListener( new FilterAction( workspace, logicalViewPart, 
				(ComponentTreeModel) logicalViewPart.getViewSite().getPage().getInput().getAdapter( ComponentTreeModel.class ) ) );

		// Add these two menu items to the context menu.
		contextMenu.add( hideDependenciesMenu );
		// The edit-filter item is added even when the submenu is disabled, so filters can still be
		// edited with nothing selected.
		contextMenu.add( dependencyItem );
	}

}
