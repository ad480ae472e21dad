/*
 * Shows a resource in a multipage viewer that starts with a read-only field holding the resource's
 * display path. The constructor builds that field's panel and then registers four tab names in
 * order with addPage. getPageProviderFactory turns a tab name into a factory: it builds the
 * properties and change-management factories itself and hands every other name to the superclass.
 * The properties page wraps the one panel built in the constructor, so each provider it creates
 * shares that same component.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.architectureschool.model.BindingsPageProviderFactory;
import com.talnoro.ghTester.changemanagement.CMIntegrationConfigPresenter;
import com.talnoro.ghTester.changemanagement.ResourceViewerCMContribution;
import com.talnoro.ghTester.changemanagement.swing.CMIntegrationConfigurationView;
import com.talnoro.ghTester.domainmodel.utils.LogicalMonitoringPageProviderFactory;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A multipage editor with properties, bindings, logical monitoring and documentation pages.
 */
public class BasicEditor<T extends EditableResource> extends MultiPageResourceViewer<T> {

    /**
     * Not passed to addPage in the constructor; it is only reached when this name is requested
     * through getPageProviderFactory.
     */
    public static final String      CHANGE_MANAGEMENT_TAB_NAME = GHMessages.BasicEditor_changeManagement;

    private final JTextField m_nameField = new JTextField( 40 );

    private final JPanel m_panel;

    public BasicEditor( T resource) {
        super(resource);
        // The path is derived from the resource ID and its project's application model, and is set
        // only here, at construction.
        this.m_nameField.setText( ApplicationModelPathUtils.getDisplayPathForID( resource.getID(), resource.getProject().getApplicationModel() ) );
        this.m_nameField.setEditable(  false );

        m_panel = new JPanel();
        m_panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        // There are three columns (preferred label width, a 5-pixel gap, and a field filling the
        // remaining width) and one preferred-height row. The constraints "0,0" and "2, 0" put the
        // label in column 0 and the field in column 2.
        final double[][] layout = { { TableLayout.PREFERRED, 5.0d, TableLayout.FILL }, { TableLayout.PREFERRED } };
        m_panel.setLayout( new TableLayout( layout ) );
        m_panel.add( new JLabel( GHMessages.BasicEditor_resourcePath ), "0,0" ); //$NON-NLS-1$
        m_panel.add( this.m_nameField, "2, 0" ); //$NON-NLS-1$

        addPage( PROPERTIES_TAB_NAME );
        addPage( BindingsPageProviderFactory.TAB_NAME);
        addPage( LogicalMonitoringPageProviderFactory.TAB_NAME );
        addPage( DocumentationPanel.TAB_NAME );
    }

    @Override
    protected PageProviderFactory getPageProviderFactory( String tabName )
    {
        // Calling equals on the constant means a null tab name falls through to the superclass
        // instead of throwing.
        if (PROPERTIES_TAB_NAME.equals(tabName)){
            return
                new AbstractPageProviderFactory(PROPERTIES_TAB_NAME) {
                    @Override
                    public PageProvider newInstance( AbstractResourceViewer<?> viewer ) {
                        return new ComponentPageProvider( getName(), m_panel );
                    }
                };
        } else if (CHANGE_MANAGEMENT_TAB_NAME.equals(tabName)){
            return
                new AbstractPageProviderFactory(CHANGE_MANAGEMENT_TAB_NAME) {
                    @Override
                    public PageProvider newInstance( AbstractResourceViewer<?> viewer ) {
                        // Each new page gets its own presenter for this viewer, and the provider
                        // keeps it so that applyChanges below can forward to it.
                        CMIntegrationConfigPresenter cmIntegrationPresenter = ResourceViewerCMContribution.createCMIntegrationConfigPresenterFor(viewer);
                        JPanel cmIntegrationConfigView = new CMIntegrationConfigurationView(cmIntegrationPresenter);
                        return new ComponentPageProvider( getName(), cmIntegrationConfigView ) {
                            @Override
                            public void applyChanges() {
                                cmIntegrationPresenter.applyChanges();
                            }
                        };
                    }
                };
        } else {
            // Every other name, including the bindings, logical monitoring and documentation tabs
            // added in the constructor, is resolved by MultiPageResourceViewer.
            return super.getPageProviderFactory( tabName );
        }
    }
}
