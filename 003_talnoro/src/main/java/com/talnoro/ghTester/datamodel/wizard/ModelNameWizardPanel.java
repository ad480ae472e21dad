/*
 * Wizard step where the user picks a data model. On leaving it, the model's classes and a tree of
 * the chosen paths go into the shared WizardContext. validateNext rejects an empty name and
 * records the name, and it clears the cached next panel when the name differs from the one stored
 * before. With no cached panel, requiresProcessing reports true. process then reads the model
 * through ModelIOs and stores ENTITIES and ROOT, and next creates the entity-mappings panel once
 * and reuses it until the name changes.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.ghTester.datamodel.addschema.ui.wizard.AddToDataModelWizard;
import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.ghTester.datamodel.ui.DataModelNamePicker;
import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;

/**
 * Panel for selecting the name of the data model to add the schema to.
 */
public class ModelNameWizardPanel extends WizardPanel {
    private final DataModelNamePicker m_dataModelNamePicker = new DataModelNamePicker();

    /**
     * Holds the cached next panel, and also acts as the "needs processing" flag: null means the
     * context has not been rebuilt for the current model name.
     */
    private WizardPanel m_nextPanel;

    public ModelNameWizardPanel() {
        build();
    }

    /**
     * Always returns <code>true</code>; the entity mappings panel follows this one.
     */
    public boolean hasNext() {
        return true;
    }

    @Override
    public boolean validateNext( final List<String> errors ) {
        // check input from user
        final String modelName = m_dataModelNamePicker.getModelName();
        // StringUtils.isEmpty is true for both null and an empty name, so either one blocks the
        // step with a message.
        if( StringUtils.isEmpty( modelName ) ) {// no name given
            errors.add( GHMessages.ModelNameWizardPanel_mustSelectDataModel );

            return false;
        }

        // The name reaches the context only after it passes validation, so the context never holds
        // an empty name from this panel.
        writeModelNameToContext();
        return true;
    }

    @Override
    public WizardPanel next() {
        if( m_nextPanel == null ) {
            // The panel is created on first use and reused, so going back and forward with the
            // same model keeps the user's edits in it.
            m_nextPanel = getWizardContext().getWizardPanelProvider().createNewPanel( AddToDataModelWizard.WizardPanels.ENTITY_MAPPINGS.name() );
        }

        return m_nextPanel;
    }

    @Override
    public boolean requiresProcessing() {
        return isChanged();
    }

    private boolean isChanged() {
        // Picking model A and going on fills the cache, so nothing is reprocessed. Returning and
        // keeping A leaves the cache, while choosing B clears it and forces processing again.
        if( m_nextPanel == null ) {
            return true;
        }

        return false;
    }

    @Override
    public void process( final IProgressMonitor monitor ) {
        // The task shows indeterminate progress.
        monitor.beginTask( null, IProgressMonitor.UNKNOWN );
        try {
            final WizardContext context = getWizardContext();

            // The project must already be in the context under PROJECT, because the named model
            // stream is opened from it.
            final IProject project = (IProject) context.getAttribute( AddToDataModelWizard.ContextKeys.PROJECT );

            // Read the selected model
            final Set<EClass> clazzes = ModelIOs.readModel( ModelIOs.openNamedModelStream( project, m_dataModelNamePicker.getModelName(), false ) );

            // The classes read from the chosen model are wrapped in an EntityModel under ENTITIES.
            context.setAttribute( AddToDataModelWizard.ContextKeys.ENTITIES, new EntityModel( clazzes ) );

            // Create the data model tree
            final List<PairValue<List<String>, Boolean>> paths = (List<PairValue<List<String>, Boolean>>) context.getAttribute( AddToDataModelWizard.ContextKeys.PATHS );
            // PATHS must already hold a list of paths, each a list of names paired with a Boolean.
            // asTree turns it into the root stored under ROOT.
            final DefaultMutableTreeNode root = AddToDataModelUtils.asTree( paths );

            context.setAttribute( AddToDataModelWizard.ContextKeys.ROOT, root );
        } finally {
            // The monitor is closed even when reading the model or building the tree throws.
            monitor.done();
        }
    }

    // Auxiliary methods

    /**
     * Constructs the layout for this panel, including widgets.
     */
    private void build() {
        setLayout( new BorderLayout() );
        final BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
        bannerBuilder.title( GHMessages.ModelNameWizardPanel_dataModelSelection );
        bannerBuilder.text( GHMessages.ModelNameWizardPanel_selectDataModelToAdd );
        bannerBuilder.icon( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/images/Ecore.gif" ) );

        add( bannerBuilder.build(), BorderLayout.NORTH );

        add( getBodyComponent(), BorderLayout.CENTER );
    }

    /**
     * Get the component that will form the body of the panel below the banner.
     *
     * @return a body component.
     */
    private Component getBodyComponent() {
        final JPanel panel = new JPanel( new BorderLayout() );
        // A 5-pixel empty border separates the name picker from the banner and the dialog edges.
        panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        panel.add( m_dataModelNamePicker );
        return panel;
    }

    /**
     * Write the model name to the context for processing.
     */
    private void writeModelNameToContext() {
        // On the first pass this is null. ObjectUtils.equals handles null, so the first chosen
        // name always counts as a change.
        final String previousDataModelName = (String) AddToDataModelWizard.getContextAttribute( AddToDataModelWizard.ContextKeys.DATA_MODEL_NAME, getWizardContext() );
        final String selectedDataModelName = m_dataModelNamePicker.getModelName();

        final boolean changed = !ObjectUtils.equals( previousDataModelName, selectedDataModelName );
        if( changed ) {
            // new model selected so we need to process...
            m_nextPanel = null;

            getWizardContext().setAttribute( AddToDataModelWizard.ContextKeys.DATA_MODEL_NAME, selectedDataModelName );
        }
    }
}
