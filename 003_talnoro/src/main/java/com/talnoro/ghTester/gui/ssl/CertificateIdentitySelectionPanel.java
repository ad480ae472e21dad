/*
 * Shows a resource picker restricted to identity resources and republishes its selection changes
 * as this panel's own "resourceSelected" events. The constructor stores the project and models,
 * then builds the inner ResourceSelectionPanel from a builder whose filters are all bound to the
 * unfiltered component tree. Reads and writes of the selected ID go straight to that inner panel,
 * and its change events reach outside listeners only through propertyChange.
 */
package com.talnoro.ghTester.gui.ssl;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

public class CertificateIdentitySelectionPanel extends JPanel implements PropertyChangeListener
{
    private String m_selectedIdentityResourceID;
    /**
     * The single selectable type; it is also passed to the branch-removing filter, so selection
     * and pruning work from the same type set.
     */
    private static final  Set<String> s_types = Collections.singleton("identity_resource");
    private final Project m_project;
    private final ComponentTreeModel m_unfilteredModel;
    private final ApplicationModelUIStateModel m_stateModel;

    private final ResourceSelectionPanel m_selectionPanel;

    public CertificateIdentitySelectionPanel( Project project,
                                              ComponentTreeModel unfilteredModel,
                                              ApplicationModelUIStateModel stateModel )
    {
        m_project = project;
        m_unfilteredModel = unfilteredModel;
        m_stateModel = stateModel;

        // The three fields must be assigned before this call, because building the panel reads
        // them through X_createBuilder.
        m_selectionPanel = X_createBuilder().build();

        // Registered for this one property name only, so the inner panel's other property changes
        // never reach propertyChange.
        m_selectionPanel.addPropertyChangeListener("resourceSelected",this);

        setLayout( new BorderLayout() );
        add( m_selectionPanel, BorderLayout.CENTER );
    }

    public String getSelectedIdentityEditableResourceID()
    {
        return m_selectionPanel.getResourceID();
    }

    public void setSelectedIdentityResourceReferenceID(String id)
    {
        // Changes the inner panel's selection directly; m_selectedIdentityResourceID is not
        // updated here.
        m_selectionPanel.setResourceID(id);
    }

    private ResourceSelectionPanelBuilder X_createBuilder()
    {
        List<FilterModel> filters = X_createFilterList();
        // Each filter is pointed at the same unfiltered model before the list is handed to the
        // builder.
        for( FilterModel fm : filters )
        {
            fm.setModel( m_unfilteredModel );
        }

        ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder( this, m_project );

        builder.setPhysicalRoot(true);
        builder.setUnfilteredModel( m_unfilteredModel);
        builder.setStateModel( m_stateModel );
        builder.setSelectableTypes( s_types );
        builder.setBanner( X_createBannerBuilder() );
        builder.setSelection(m_selectedIdentityResourceID);
        builder.setIcon( "com/talnoro/ghTester/images/16x16_identity.png");
        builder.setFilters( filters );

        return builder;
    }

    private List<FilterModel> X_createFilterList()
    {
        List<FilterModel> ret = new ArrayList<>();
        ret.add( FilterModelFactory.createRootFilter(ApplicationModelRoot.PHYSICAL.getRootID()) );
        ret.add( FilterModelFactory.createNetworkFilter( m_project ) );

        // The ID filter is added only when a selected ID is already held; with null it is skipped
        // and the list has three filters.
        if( m_selectedIdentityResourceID != null )
        {
            ret.add( FilterModelFactory.createIDFilter( false, Collections.singletonList( m_selectedIdentityResourceID )) );
        }
        ret.add(FilterModelFactory.createBranchRemovingFilter(s_types));

        return ret;
    }

    private BannerPanel.BannerBuilder X_createBannerBuilder()
    {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title( GHMessages.CertificateIdentitySelectionPanel_identitySelection );
        b.text( GHMessages.CertificateIdentitySelectionPanel_pleaseSelectACert );
        b.iconPath( "com/talnoro/ghTester/images/unlocked2.gif" );

        return b;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        if( "resourceSelected".equals( evt.getPropertyName() ))
        {
            // Re-fired from this panel with the inner event's old and new values, so callers
            // listen here rather than on the inner panel; standard PropertyChangeSupport drops the
            // event when both values are equal and non-null.
            firePropertyChange("resourceSelected", evt.getOldValue(), evt.getNewValue());
        }
    }
}
