package com.talnoro.ghTester.architectureschool.ui.views.logical.dependencies;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies.DependencyFilterTreeTable;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHConfirmationDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.action.CommandBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Serves both as a JFace-style Action and as a Swing ActionListener. run and runWithEvent route to
 * actionPerformed, so every entry point opens the same dialog.
 */
public class FilterAction extends Action implements ActionListener {

    /**
     * The action ID
     */
    public static final String ID = "edit_filters";

    /**
     * Icon path for the action
     */
	public static final String ICON_PATH = "common/16x16_filter.png";   // 16x16
	
	private static final int PREFFERRED_DIALOG_WIDTH = 300;
	private static final int PREFFERRED_DIALOG_HEIGHT = 300;

	private final GHTesterWorkspace m_workspace;
	private final LogicalViewPart m_logicalViewPart;
	private final ComponentTreeModel m_filteredTreeModel;
	
	public FilterAction( final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart, final ComponentTreeModel unfilteredTreeModel ) {
		m_workspace = workspace;
		m_logicalViewPart = logicalViewPart;
		// The logical filtered tree is built once, here, and reused by every dialog this action
		// opens.
		m_filteredTreeModel = X_createTreeFilter( unfilteredTreeModel );

		setId( ID );

		ImageIcon icon = GeneralGUIUtils.getIcon( ICON_PATH );
		// Without the icon, the action is simply left with no image.
		if (icon != null) {
			setImageDescriptor( ImageDescriptor.createFromImage( icon.getImage() ) );
		}

		setToolTipText( GHMessages.FilterAction_editTheFilters );
		setEnabled( true );
		setStyle( 1 );
	}

	@Override
	public void run() {
		// No event is available here. actionPerformed never reads its event, so null is passed.
		runWithEvent( null );
	}

    @Override
	public void runWithEvent( ActionEvent event ) {
        actionPerformed( event );
    }

	@Override
	public void actionPerformed( ActionEvent e )
    {
	    // Create banner panel at top of window
		final BannerPanel bannerPanel = new BannerPanel.BannerBuilder()
		.title( GHMessages.FilterAction_filters )
		.text( GHMessages.FilterAction_chooseDependencies )
		.iconPath( "common/16x16_filter.png" )
		.build();  

		// Create table of dependencies with resource icon, name and types and combo box to select filtering
		final DependencyFilterTreeTable dependencyPanel = new DependencyFilterTreeTable( m_workspace,
				m_logicalViewPart.getDependencyDecorator().getDependencyFilter().getProperties(),
				m_filteredTreeModel );

		// Get its dependency filter table in a scroll pane.
		final JScrollPane tableScroller = new JScrollPane( dependencyPanel.getDependencyFilterTable() );
		// 300 by 300 is the preferred size of the scroller holding the table, not of the whole
		// dialog.
		tableScroller.setPreferredSize( new Dimension( PREFFERRED_DIALOG_WIDTH, PREFFERRED_DIALOG_HEIGHT ) );

		// Put the command bar in a panel with the scroller.
		final CommandBar commandBar = new CommandBar();
		// The table panel supplies its own command bar buttons.
		dependencyPanel.fillCommandBar( commandBar );
		final JPanel compPanel = new JPanel( new BorderLayout() );
		compPanel.add( commandBar, BorderLayout.NORTH );
		compPanel.add( tableScroller, BorderLayout.CENTER );

		// Put the banner panel at the top and the command bar + table below
		final JPanel panel = new JPanel( new BorderLayout() );
		panel.add( bannerPanel, BorderLayout.NORTH );
		panel.add( compPanel, BorderLayout.CENTER );

		// Open the dialog
		int option = GHConfirmationDialog.showDialog( m_logicalViewPart.getDiagrammer(), panel, GHMessages.FilterAction_filters ); 
		// Set the new properties as specified in the filter table.
		if( option == JOptionPane.OK_OPTION ) {
			// The table's properties are applied only when the dialog returns OK. Any other result
			// leaves the filter as it was.
			Properties properties = dependencyPanel.getProperties();
			m_logicalViewPart.getDependencyDecorator().getDependencyFilter().setProperties( properties );
		}
    }

	/**
	 * Creates the logically filtered component tree model.
	 * 
	 * @param unfilteredTreeModel
	 *            The unfiltered tree model
	 * @return The filtered tree model
	 */
	private ComponentTreeModel X_createTreeFilter(
			final ComponentTreeModel unfilteredTreeModel )
	{
		return ComponentTreeUtils.getLogicalFilteredComponentTreeModel( unfilteredTreeModel );
	}
}
