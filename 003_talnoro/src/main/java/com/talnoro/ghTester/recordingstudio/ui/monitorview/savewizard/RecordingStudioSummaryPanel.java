/*
 * Builds the last page of a save wizard for recorded events: a naming-pattern field, an optional
 * data model name field, an HTML summary and an "open resource" checkbox. Its setup comes from
 * attributes that other pages put in the shared wizard context. initialiseFromWizardContext must
 * run first, because it creates the naming field and stores a NameFunction under "name.function".
 * That function turns each event into a name from the field's live text. On finish, processFinish
 * publishes header transforms, runs the operation factory and then the factory for the chosen
 * type, reports problems, opens the first created resource if the checkbox is ticked, and saves
 * the checkbox preference.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordingStudioEventTagSupport;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.ResourceFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.ResourceFactoryProvider;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.LookAndFeelTweaks;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.SummaryWizardPanel;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RecordingStudioSummaryPanel extends SummaryWizardPanel{
	
	
	/**
	 * Maps an event to a resource name. It fills its own tag store from the event, then replaces
	 * the tags in the pattern field's current text. The text is read on every call, so edits made
	 * after construction still affect later names. It owns the tag store, which dispose releases.
	 */
	private static class NameFunction implements Function<RecordingStudioEvent, String> {

		private final RecordingStudioEventTagSupport tagSupport;
		private final TagDataStore tagDataStore;
		private final TagDataStoreTagReplacer tagReplacer;
		private final JTextComponent patternField;

		public NameFunction(JTextComponent nameField, RecordingStudioEventTagSupport tagSupport) {
			this.patternField = nameField;
			this.tagSupport = tagSupport;
			this.tagDataStore = tagSupport.createTagDataStore();
			this.tagReplacer = new TagDataStoreTagReplacer(this.tagDataStore);
		}

		@Override
		public String apply(RecordingStudioEvent from) {
			// The same store is reused for every event, so it is refilled from this event before
			// each substitution.
			this.tagSupport.populateTagValues(this.tagDataStore, RecordingStudioEventTagSupport.OVERWRITE_ALL, from);

			String text = this.patternField.getText();
			try {
				return String.valueOf(this.tagReplacer.processTaggedString(text));
			} catch (TagNotFoundException e) {
				// If the pattern refers to a tag the store lacks, the raw pattern text is returned
				// unchanged instead of failing.
				return text;
			}
		}

		public void dispose() {
			this.tagDataStore.dispose();
		}
	}
	
	private static final String DATA_MODEL_LABEL = GHMessages.RecordingStudioSummaryPanel_dataModelName;
	private static final String TEST_DATA_SET_NAMING_INFO = GHMessages.RecordingStudioSummaryPanel_tdsNamingTooltip;
	
	private final RecordingStudioWizardSummaryTextBuilder summaryBuilder = new RecordingStudioWizardSummaryTextBuilder();
	
	private Project project;
	/**
	 * Created in initialiseFromWizardContext and null before it, so buildGUI, setDefaultState and
	 * registerGuideAccessibles all rely on that call having run.
	 */
	private ScrollingTagAwareTextField namingPattern;
	/**
	 * Set only when the name row is built; validateFinish treats a non-null value as the sign that
	 * the name field is in use.
	 */
	private String resourceNameLabel;
	private final JTextField dataModelName = new JTextField();
	private final JEditorPane summaryText = new JEditorPane();
	private final JCheckBox openResource = new JCheckBox(GHMessages.RecordingStudioSummaryPanel_openResAfterFinish);
	private final BannerBuilderProvider bannerProvider;
	
	public RecordingStudioSummaryPanel(BannerBuilderProvider bannerProvider) {
		this.bannerProvider = bannerProvider;
		this.summaryText.setEditable(false);
		this.summaryText.setContentType("text/html"); //$NON-NLS-1$
		LookAndFeelTweaks.htmlize(this.summaryText);
		// The checkbox starts from the saved workspace preference, true by default; processFinish
		// writes the user's choice back under the same key.
		openResource.setSelected(WorkspacePreferences.getInstance().getPreference(OPEN_RESOURCE, true));
	}

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		this.project = (Project) context.getAttribute("project");
		TagDataStore tagDataStore = (TagDataStore) context.getAttribute("tag.data.store");
		this.namingPattern = new ScrollingTagAwareTextField(tagDataStore);
		EventViewerPanel eventViewer = (EventViewerPanel) getWizardContext().getAttribute("event.viewer");

		// Publishes the name function for the resource factories. It shares the pattern field's
		// text component, so the names it produces follow what the user types.
		context.setAttribute("name.function", new NameFunction(this.namingPattern.getTextComponent(), eventViewer.createTagSupport(project)));

		boolean isDataModel = getWizardContext().getAttribute("data.storage") == DataStorageType.DATA_MODEL;
		this.dataModelName.setEnabled(isDataModel);
		
		buildGUI(isDataModel);
		// Default text is set after buildGUI has attached the document listener, so setText also
		// refreshes the field's error border.
		setDefaultState();
		refreshSummary();
	}
	
	
	private void setDefaultState() {
		ResourceType type = (ResourceType) getWizardContext().getAttribute("resource.type");
		if (type == ResourceType.REQUIREMENT) {
			// For requirements, the pattern is prefilled with the name of the most-used monitor
			// data.
			this.namingPattern.setText(RecordingStudioWizardUtils.getMostUsedMonitorData(getWizardContext()).getName());
		}
	}
	
	private void buildGUI(boolean isDataModel){
		// Columns are label, gap, a field that fills the width, gap, preferred. Rows are name,
		// gap, data model, gap, summary filling the height, gap, checkbox. Constraints read "col,
		// row" or "col1, row1, col2, row2" for spans.
		final TableLayout tableLayout = new TableLayout(new double[][]{
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}
		});
		final JPanel main = new JPanel(tableLayout);
		main.setBorder(GeneralGUIUtils.emptyBorder());
		
		
		ResourceType type = (ResourceType) getWizardContext().getAttribute("resource.type");
		
		// Operation and existing-resource saves get no name row, and resourceNameLabel then stays
		// null.
		if(!Arrays.asList(ResourceType.OPERATION, ResourceType.EXISTING).contains(type)){
			this.resourceNameLabel = MessageFormat.format(GHMessages.RecordingStudioSummaryPanel_name, StringUtils.capitalize(type.getRenderText()));			
			main.add(new JLabel(this.resourceNameLabel), "0, 0");
			main.add(this.namingPattern, "2, 0");

			// Test data set naming hint when the events contain JDBC items.
			if ((type == ResourceType.TEST_DATA_SET || (DataStorageType) getWizardContext().getAttribute("data.storage") == DataStorageType.DATASET)
					&& RecordingStudioWizardUtils.containsItemsOfTypeJDBC(getWizardContext())) {
					namingPattern.setToolTipText(TEST_DATA_SET_NAMING_INFO);
			}

			// Every insert, remove or change in the pattern re-runs validation, so the border
			// tracks the text as it is typed.
			namingPattern.getDocument().addDocumentListener(new DocumentAdapter.Builder(){
				@Override
				protected void onUpdate(DocumentEvent e) {
					refreshStatus(RecordingStudioSummaryPanel.this.namingPattern);
				}
			}.all().build());
			// Sets the initial border for whatever text the field holds now.
			refreshStatus(this.namingPattern);
		}
		
		if(isDataModel){
			main.add(new JLabel(DATA_MODEL_LABEL), "0, 2");
			// Spans columns 2 to 4, so this field also covers the last column, which the name
			// field leaves empty.
			main.add(dataModelName, "2, 2, 4, 2");
			
			dataModelName.getDocument().addDocumentListener(new DocumentAdapter.Builder(){
				@Override
				protected void onUpdate(DocumentEvent e) {
					refreshStatus(RecordingStudioSummaryPanel.this.dataModelName);
				}
			}.all().build());
			refreshStatus(dataModelName);
		}
		
		JScrollPane scrollPane = new JScrollPane(this.summaryText);
		scrollPane.setBorder(SwingFactory.createTitledBorder(GHMessages.RecordingStudioSummaryPanel_summary, true));
		main.add(scrollPane, "0, 4, 4, 4");
		
		main.add(this.openResource, "0, 6, 4, 6");
		
		setLayout(new BorderLayout());
		add(bannerProvider.getBannerFor(this).build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
		
	}

	/**
	 * @param textComponent the component to check the status of.
	 */
	private void refreshStatus(ScrollingTagAwareTextField textComponent) {
		if (isValid(textComponent.getTextComponent())) {
			GeneralGUIUtils.setNonErrorBorder(textComponent);
		} else {
			GeneralGUIUtils.setErrorBorder(textComponent);
		}
	}
	
	private void refreshStatus(JTextField textComponent){
		if (isValid(textComponent)){
			GeneralGUIUtils.setNonErrorBorder(textComponent);
		} else {
			GeneralGUIUtils.setErrorBorder(textComponent);
		}
	}

	/**
	 * Valid means not blank, no leading or trailing whitespace, and accepted by
	 * FileUtilities.isValidFileName. For example, "" and " report" both fail. The raw pattern is
	 * checked, tags included, not the resolved name.
	 */
	private boolean isValid(JTextComponent textComponent) {
		String text = textComponent.getText();
		if (StringUtils.isNotBlank(text) && text.trim().equals(text)
				&& FileUtilities.isValidFileName(text, false)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean validateFinish(List<String> problems) {
		// The name is checked only if its row was built, which is when resourceNameLabel is
		// non-null.
		if (resourceNameLabel != null && !isValid(namingPattern.getTextComponent())) {
			problems.add(MessageFormat.format(GHMessages.RecordingStudioSummaryPanel_pleaseProvideAValid1, this.resourceNameLabel));
		}

		if (getWizardContext().getAttribute("data.storage") == DataStorageType.DATA_MODEL && !isValid(dataModelName)) {
			problems.add(MessageFormat.format(GHMessages.RecordingStudioSummaryPanel_pleaseProvideAValid2, DATA_MODEL_LABEL));
		}

		// Returns true only if the list is empty, which also counts any entries the caller added
		// before this call.
		return problems.isEmpty();
	}
	
	/**
	 * Part of a 100-tick budget for finishing that goes to creating the operation first.
	 */
	private static final int TICKS_FOR_OPERATION_CREATION = 10;

	public boolean requiresFinishProcessing() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean processFinish(IProgressMonitor progressMonitor) {
		
		// Stored even when the data model field is disabled or hidden, in which case it holds the
		// field's untouched text.
		getWizardContext().setAttribute("datamodel.name", this.dataModelName.getText());
		
		final ProblemsModel problems = new ProblemsModel();
		List<String> resources;
		try {
			// Example: for a non-operation type the operation factory gets 10 ticks and the main
			// factory the remaining 90; for OPERATION the main factory gets all 100.
			int progressRemaining = 100;
			storeHeaderTransformations();
			// Force the operation creation to run first.
			if (getWizardContext().getAttribute("resource.type") != ResourceType.OPERATION) {
				ResourceFactory operationFactory = ResourceFactoryProvider.getFactoryForType(ResourceType.OPERATION);
				// Both factories add to the same ProblemsModel, so one dialog later reports
				// problems from both.
				operationFactory.create(getWizardContext(), problems, new SubProgressMonitor(progressMonitor, TICKS_FOR_OPERATION_CREATION));
				progressRemaining -= TICKS_FOR_OPERATION_CREATION;
			}
			
			ResourceFactory factory = ResourceFactoryProvider.getFactoryForType(getWizardContext());
			resources = factory.create(getWizardContext(), problems, new SubProgressMonitor(progressMonitor, progressRemaining));	
		} catch (Throwable e) {
			// Any Throwable is shown in an exception dialog and the method returns true. On that
			// path the problems dialog, NameFunction disposal, opening the editor and saving the
			// preference are all skipped.
			GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).title(GHMessages.RecordingStudioSummaryPanel_AProblemOccured).parent(this));
			return true;
		} finally {
			// Runs on success and on failure, so the header transforms never stay in the registry
			// after this call.
			clearHeaderTransformations();
		}
		
		// Problems collected by the factories are shown, but processing still goes on to open the
		// created resource.
		if (problems.getCount() > 0) {
			DefaultProblemsDialog dpd = new DefaultProblemsDialog(SwingUtilities.getWindowAncestor(this),
					GHMessages.RecordingStudioSummaryPanel_AProblemOccured, GHMessages.RecordingStudioSummaryPanel_AProblemOccured, problems, null);
			dpd.setLocationRelativeTo(this);
			dpd.setVisible(true);
			dpd.dispose();			
		}
		
		((NameFunction)getWizardContext().getAttribute("name.function")).dispose();
		
		// Only the first returned id is opened; an empty list opens nothing.
		if (!resources.isEmpty()) {
			openResourceEditor(Iterables.getFirst(resources));
		}
		
		// Saves the checkbox state so that the next wizard run starts from it.
		WorkspacePreferences.getInstance().setPreference(OPEN_RESOURCE, this.openResource.isSelected());
		
		return true;
	}
	
	private void storeHeaderTransformations() {
		// The backing map of header values from the context, keyed by string with lists of
		// transformation entries, is handed to the singleton registry for the factories to use
		// during creation.
		Map<String, List<TransformationEntry>> treeTableBackingMap = (Map<String, List<TransformationEntry>>) getWizardContext().getAttribute("header.values");
		SaveWizardTransformationRegistry.getInstance().setTransforms(treeTableBackingMap);
	}
	
	private void clearHeaderTransformations() {
		SaveWizardTransformationRegistry.getInstance().setTransforms(null);
	}
	
	private static final String OPEN_RESOURCE = "rs-wizard-open-resource";
	
	private void openResourceEditor(final String resourceId){
		
		// The editor lookup and Swing work run on the event dispatch thread, and this call blocks
		// until run returns.
		GeneralGUIUtils.executeInDispatchThreadAndWait(new Runnable() {
			
			@Override
			public void run() {
				if(!openResource.isSelected()){
					return; // user has elected to _not_ open the resource in the editor.
				}
				
				// The result can be an editor part or a JDialog, so it is tested with instanceof
				// below. FORCE is passed as the perspective option.
				final Object dialog = ResourceViewerUtils.getEditor(project.getApplicationModel().getItem(resourceId), null, ResourceViewerUtils.ChangePerspective.FORCE);
				
				//Reload the editor's resource for an existing test resource.
				if(wizardContext.getAttribute("resource.type") == ResourceType.EXISTING && "test_resource".equals(project.getApplicationModel().getItemType(resourceId))){
					if(dialog instanceof ResourceEditorPart){
						((ResourceEditorPart)dialog).getResourceViewer().reload(project.getApplicationModel().getEditableResource(resourceId));
					}
				}
				
				if(dialog instanceof JDialog){
					//Pass it back to the event dispatch thread for making visible
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							((JDialog)dialog).setVisible(true);
							
						}
					});				
				}
			}
		});
	}
	
	/**
	 * Resetting the caret to 0 scrolls the summary back to the top after its text is replaced.
	 */
	private void refreshSummary(){
		this.summaryText.setText(this.summaryBuilder.createSummary(getWizardContext()));
		this.summaryText.setCaretPosition(0);
	}
	
    /**
     * Exposes four components under fixed keys. namingPattern is only set after
     * initialiseFromWizardContext, so registration should happen after that call.
     */
    public void registerGuideAccessibles( RegistrationContext context ) {
        context.register( "openresource", new GuideAccessible( this.openResource ) );
        context.register( "datamodelname", new GuideAccessible( this.dataModelName ) );
        context.register( "name", new GuideAccessible( this.namingPattern ) );
        context.register( "summarytext", new GuideAccessible( this.summaryText ) );
    }
}
