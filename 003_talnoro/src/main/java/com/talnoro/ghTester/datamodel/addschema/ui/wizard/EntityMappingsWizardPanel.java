/*
 * Shows how schema elements map to data model entities, with a banner on top and a mappings body
 * built from the ROOT tree and the ENTITIES model held in the wizard context. From here the user
 * can either move on to a summary panel or finish directly. Finishing walks the same tree, gathers
 * per-entity attributes and path mappings, and hands them to AddToDataModelUtils.addToModel
 * together with the project, data model name and target namespace from the context. Moving on and
 * finishing are always permitted, since both validate methods return true.
 */
package com.talnoro.ghTester.datamodel.addschema.ui.wizard;

import com.talnoro.ghTester.datamodel.wizard.AddToDataModelUtils;
import com.talnoro.ghTester.datamodel.wizard.DataModelMappingComponentFactory;
import com.talnoro.ghTester.datamodel.wizard.MappingsPanel;
import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class EntityMappingsWizardPanel extends WizardPanel {
	public EntityMappingsWizardPanel(WizardContext wizardContext) {
		super(wizardContext);
		// ROOT and ENTITIES are read while the panel is constructed, so both must already be in
		// the context when the provider creates this panel; the wizard constructor does not store
		// them.
		DefaultMutableTreeNode root = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.ROOT, 
				getWizardContext());
		EntityModel entities = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.ENTITIES, 
				getWizardContext());
		// Only the DATA_MODEL_ADD_TO column is passed as columnsToInclude for the mappings body.
		buildComponent(this, root, entities, AddToDataModelUtils.AddToDataModelColumns.DATA_MODEL_ADD_TO);		
	}

	public boolean hasNext() {
		return true;
	}

	@Override
	public boolean validateNext(List<String> validationMessage) {
		return true;
	}

	@Override
	public WizardPanel next() {
		// Each call builds a fresh summary panel, and that panel reads the tree in its
		// constructor, so the summary reflects the mappings as they stand when next is pressed.
		return getWizardContext().getWizardPanelProvider().createNewPanel(AddToDataModelWizard.WizardPanels.SUMMARY.name());
	}

	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean validateFinish(List<String> validationMessage) {
		return true;
	}

	public boolean requiresFinishProcessing() {
		return true;
	}

	@Override
	public boolean processFinish(final IProgressMonitor monitor) {
		// Begins an indeterminate task; this method reports no progress ticks of its own.
		monitor.beginTask(null, IProgressMonitor.UNKNOWN);
		final IProject project = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.PROJECT, getWizardContext());
		final String dataModelName = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.DATA_MODEL_NAME, getWizardContext());
		final String targetNamespace = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.TARGET_NAMESPACE, getWizardContext());
		final TreeMap<String, SortedMap<String, String>> attributes = new TreeMap<String, SortedMap<String, String>>();
		final LinkedList<PairValue<? extends List<String>, ? extends List<String>>> mappings = new LinkedList<PairValue<? extends List<String>,? extends List<String>>>();
		
		// The tree is read again at finish time rather than cached, so edits made on this panel
		// are included. The entity set passed in is thrown away, because addToModel needs only the
		// attributes and the mappings.
		final DefaultMutableTreeNode root = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.ROOT, getWizardContext());
		AddToDataModelUtils.retrieveInfoFromTree(root, new TreeSet<String>(), attributes, mappings);
		
		AddToDataModelUtils.addToModel(monitor, project, dataModelName, targetNamespace, attributes, mappings);
		
		return true;
	}
	
	/**
	 * Uses a BorderLayout with the banner in NORTH and the mappings body in CENTER, building the
	 * body from a component factory over the given entity model.
	 */
	private static void buildComponent(final JComponent panel, final DefaultMutableTreeNode root,
			final EntityModel entities, final AddToDataModelUtils.AddToDataModelColumns... columnsToInclude) {
		panel.setLayout(new BorderLayout());
		panel.add(buildBanner(), BorderLayout.NORTH);
		panel.add(MappingsPanel.buildBody(new DataModelMappingComponentFactory(entities), root, columnsToInclude), BorderLayout.CENTER);
	}
	
	private static BannerPanel buildBanner() {
		return buildBanner(GHMessages.EntityMappingsWizardPanel_mappingsToEntities);
	}
	
	/**
	 * MessageFormat fills from into argument {0} and to into argument {1} of the
	 * mappingsToEntitiesOf title; for example, 2 and 5 fill those two slots in order.
	 */
	public static BannerPanel buildBanner(final int from, final int to) {
		return buildBanner(MessageFormat.format(GHMessages.EntityMappingsWizardPanel_mappingsToEntitiesOf, from, to));
	}
	
	/**
	 * All banners share the configure-the-entity text and the Ecore icon, so only the title varies
	 * between them.
	 */
	private static BannerPanel buildBanner(final String title) {
		BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
		bannerBuilder.title(title);
		bannerBuilder.text(GHMessages.EntityMappingsWizardPanel_configureTheEntity);
		bannerBuilder.icon( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/images/Ecore.gif" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		return bannerBuilder.build();
	}
}
