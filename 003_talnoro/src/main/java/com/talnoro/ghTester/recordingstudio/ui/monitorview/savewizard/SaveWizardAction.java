/*
 * Wraps the recording studio save wizard as a push-button workbench action whose label, icon,
 * guide name and enablement come from a SaveWizardActionCustomizer. The constructor sets
 * enablement once with a cached resolver built from the project. It also registers a selection
 * listener on the event viewer panel, so each selection change asks the customizer again. Both a
 * plain run and a guide-driven perform end in launchWizard, which builds a RecordingStudioWizard
 * over the same project, panel, modifications store and customizer and shows it in a
 * document-modal dialog. The static shouldEnable reports whether any selected event's transport
 * can export to one of the given resource types.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionListener;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardContributionProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.guideaccessibles.GuideAwareAction;
import com.talnoro.interactiveguides.ui.GuideComponent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * An action for launching the save wizard from the monitor view.
 */
public class SaveWizardAction extends WorkbenchAction implements GuideAwareAction
{
	private static final String WIZARD_TITLE = GHMessages.SaveWizardAction_recordedEvent;

	/**
	 * Initial dialog size of 800 by 600, applied in launchWizard before the dialog is shown.
	 */
	private static final int INITIAL_HEIGHT = 600;
	private static final int INITIAL_WIDTH = 800;

	private final EventViewerPanel eventViewerPanel;
	private final Project project;
	private final MessageModificationsStore modificationsStore;
	/**
	 * Queried for labels only at construction, for enablement on every selection change, and
	 * handed on to each wizard built.
	 */
	private final SaveWizardActionCustomizer customizer;

	public SaveWizardAction( IWorkbenchWindow window,
		                       EventViewerPanel eventViewerPanel,
		                       Project project,
		                       MessageModificationsStore modificationsStore)
	{
		// Default customizer: save labels and the shared save icon, a null start panel and an
		// apply that does nothing. It enables whenever anything is selected and ignores the
		// resolver.
		this( window, eventViewerPanel, project, modificationsStore,
				new SaveWizardActionCustomizer()
				{
					public String getText()	{ return GHMessages.SaveWizardAction_saveEvent1; }
					public String getToolTipText() { return GHMessages.SaveWizardAction_saveEvent2; }
					public String getDescription() { return GHMessages.SaveWizardAction_saveEvent3; }
					public String getIconPath()	{ return SharedImages.SAVE.getFullPath(); }
					public String getCSAccessibleName() { return "saveevents"; }
					public RecordingStudioWizard.WizardPanels getStartPanel() { return null; }
					public void apply( WizardContext context ) { }
					@Override public boolean getEnabledState( RecordingStudioEvent[] selection, Resolver<Recordable> gatewayMap )
					{
						// For example, an empty selection gives false and a single selected event
						// gives true; the resolver is never consulted.
						if (selection.length > 0)
						{
							return true;
						}
						return false;
					}
				}
		);
	}

	public SaveWizardAction( IWorkbenchWindow window,
		                       EventViewerPanel eventViewerPanel,
		                       Project project,
		                       MessageModificationsStore modificationsStore,
		                       SaveWizardActionCustomizer customizer)
	{
		super( window );
		this.eventViewerPanel = eventViewerPanel;
		this.project = project;
		this.modificationsStore = modificationsStore;
		this.customizer = customizer;

		// Text, tooltip, description, icon and guide name are read once here, so later customizer
		// changes do not reach the action.
		setText( customizer.getText() );
		setToolTipText( customizer.getToolTipText() );
		setDescription( customizer.getDescription() );
		setImageDescriptor(
			ImageDescriptor.createFromImage(
				GeneralGUIUtils.getIcon( customizer.getIconPath() ).getImage() ) );
		setGuideAccessibleName( customizer.getCSAccessibleName() );

		setStyle( AS_PUSH_BUTTON );

		// The listener ignores its selection argument; setEnabledState reads the current selection
		// from the panel again.
		eventViewerPanel.addEventSelectionListener( new EventSelectionListener()
		{
			@Override
			public void selectionChanged( boolean primarySelectionChanged,
			                              RecordingStudioEvent[] selection,
			                              Resolver<Recordable> gatewayMap )
			{
				setEnabledState( gatewayMap );
			}
		} );
		// Sets enablement before any selection event arrives, using a caching wrapper around the
		// project's recordable resolver.
		setEnabledState( ResolverFactory.createCachedResolver(
			ResolverFactory.createRecordableResolver( project ) ) );
	}

	@Override
	public void run()
	{
		// run and runWithEvent both launch with no guide context, and the event passed in is
		// ignored.
		runWithEvent( null );
	}

	@Override
	public void runWithEvent(ActionEvent evt)
	{
		launchWizard(null);
	}

	private void launchWizard(GuideContext guideContext)
	{
		try
		{
			// A new wizard is built on each launch, so no wizard state carries over between runs.
			Wizard saveWizard =
				new RecordingStudioWizard(
					this.project,
					this.eventViewerPanel,
					this.modificationsStore,
					this.customizer);

			// The dialog is owned by the workbench window's frame; the final string identifies
			// this wizard dialog.
			WizardDialog saveDialog =
				new WizardDialog(
					getWorkbenchWindow().getFrame(),
					WIZARD_TITLE,
					saveWizard,
					"recordingstudio.ui.monitorview.savewizard");    //$NON-NLS-1$

			// Only perform supplies a guide context; plain runs pass null and no guide model is
			// set.
			if (guideContext != null)
			{
				saveDialog.setGuideModel(guideContext.getGuideModel());
			}

			// Document-modal blocks input to the owner's window hierarchy while the wizard is
			// open, but not to other top-level windows.
			saveDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
			saveDialog.setSize(INITIAL_WIDTH, INITIAL_HEIGHT);
			saveDialog.setLocationRelativeTo(saveDialog.getOwner());
			// For a modal dialog this call blocks until the dialog is closed.
			saveDialog.setVisible(true);
		}
		catch (GHException e)
		{
			// GHException and any other exception are both shown in the same error dialog,
			// parented to the workbench frame.
			GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).parent(getWorkbenchWindow().getFrame()));
		}
		catch (Exception e)
		{
			GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).parent(getWorkbenchWindow().getFrame()));
		}
	}


	/**
	 * Enablement is whatever the customizer returns for the panel's current selection and the
	 * given resolver.
	 */
	private void setEnabledState( Resolver<Recordable> gatewayMap )
	{
		setEnabled( customizer.getEnabledState (
			eventViewerPanel.getSelection(), gatewayMap ) );
	}

	public interface SaveWizardActionCustomizer
	{
		String getText();
		String getToolTipText();
		String getDescription();
		String getIconPath();
		String getCSAccessibleName();
		RecordingStudioWizard.WizardPanels getStartPanel();
		void apply( WizardContext context );
		boolean getEnabledState( RecordingStudioEvent[] selection, Resolver<Recordable> gatewayMap );
	}

	/**
	 * Enables the save wizard action for the events given
	 * @param events
	 * @param project
	 * @param gatewayMap resolves the monitor ID of an event to its recordable
	 * @param includedTypes The resource types to be used in determining if the action should be enabled
	 * 		or not. If a listed event is of a resource in the this set, then the action will be enabled.
	 * @return <code>true</code> if the action should be enabled for the events given.
	 */
	public static boolean shouldEnable(RecordingStudioEvent[] events, Project project, Resolver<Recordable> gatewayMap, ResourceType... includedTypes)
	{
		// mepIds holds monitor ids already examined, and transportIds holds transport ids already
		// tested, so each is checked once.
		final Set<String> mepIds = new HashSet<String>();
		final Set<String> transportIds = new HashSet<String>();

		for(RecordingStudioEvent event : events)
		{
			// Only check each monitor once, except for in/out publish monitors
			if(mepIds.add(event.getMonitorId()))
			{
				// Check the type of this gateway
				Recordable gateway = gatewayMap.resolve(event.getMonitorId());
				// A monitor id that resolves to null stays in mepIds, so later events from that
				// monitor are skipped as well.
				if (gateway != null)
				{
					final MEPProperties component = gateway.getProperties();
					if (MEPPropertiesUtils.getMEPType(component) == MEPType.IN_OUT_PUBLISH)
					{
						// Removing an in/out publish monitor lets its later events be examined
						// again. For example, two events on that monitor with transports T1 and T2
						// are both tested, while a repeat of T1 is still skipped by transportIds.
						mepIds.remove(event.getMonitorId());
					}

					// Only check unique transports, no need to check the same one more than once
					final String transportLogicalId = event.getMaskedA3MsgNode().getTransportID();
					if (transportIds.add(transportLogicalId))
					{
						// Check whether there is a transport in the project that can be used to store test data
						final String transportType = EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(project, transportLogicalId);
						final RecordingStudioWizardExtensionFactory extFactory =
								RecordingStudioWizardContributionProvider.getFactoryForTransportType(transportType);

						// If any one of the event/events can be exported to the given type, then we should enable the action
						for (ResourceType type : includedTypes)
						{
							if (extFactory.getSupportedTypes().contains(type))
							{
								// Returns at the first event whose factory supports any of the
								// included types.
								return true;
							}
						}
					}
				}
			}
		}

		// Also reached when events is empty or no included types are given.
		return false;
	}

	@Override
	public void perform(GuideContext context)
	{
		// The resolved context is passed on, so the dialog receives its guide model.
		context = GuideComponent.resolveGuideContext(context, this, getGuideAccessibleName());
		launchWizard(context);
	}
}
