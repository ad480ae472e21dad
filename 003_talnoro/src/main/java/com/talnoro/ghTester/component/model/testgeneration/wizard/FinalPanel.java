/*
 * Summary and finish page of the test generation wizard. loadWizardContext reads the generation
 * choices from the context, computes the structural and contents test counts and their product,
 * and shows them; it has to run before validateFinish and processFinish, which depend on the total
 * and fields it sets. validateFinish rejects totals above 1,000,000 as an error, or above the
 * workspace limit as a warning, and otherwise defers to the learning component. processFinish runs
 * MEPTestGenerator while collecting each created test through a listener. Depending on the
 * learning option, it then adds the tests to an existing suite or a new one and can run that
 * suite.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.testgeneration.IContentsCommand;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator.GenerationMode;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator.TestGeneratorListener;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.scenario.ScenarioTree.NodeAdditionStrategy;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.ghTester.gui.scenario.TestSuiteEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.ui.actions.AbstractRunAction;
import com.talnoro.ghTester.testexecution.ui.actions.ExecutionJobDetails;
import com.talnoro.ghTester.testexecution.ui.actions.FixedRunnableIdProvider;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

import org.eclipse.core.runtime.IProgressMonitor;

class FinalPanel extends WizardPanel {

	/**
	 * Both templates are filled with String.format: the absolute one with the total, the
	 * recommended one with the total and the configured limit.
	 */
	private static final String ABSOLUTE_LIMIT_WARNING_TEMPLATE = GHMessages.FinalPanel_theCurrentConfiguration1;
	private static final String RECOMMENDED_LIMIT_WARNING_TEMPLATE = GHMessages.FinalPanel_theCurrentConfiguration2;
	private final IWorkbenchWindow window;
	private final Project project;
	private final JTextArea jtaMessage;
	/**
	 * Holds the user's suite choice (add, create or neither), the suite name or ID, and the
	 * run-on-finish and overwrite options read at finish time.
	 */
	private final LearningComponent learning;
	private SchemaProperties startProps;
	private boolean generateContractTests;
	private SchemaProperties endProps;
	private Map<String, List<Integer>> structureMap;
	private GenerationMode structureMergeMode;
	private Map<String, IContentsCommand> contentsMap;
	private GenerationMode contentsMergeMode;
	private GenerationMode contentsGenerationMode;
	private IApplicationItem operation;
	private String parentItemID;
	private MessageFieldNodeSettings startSettings;
	private MessageFieldNodeSettings endSettings;
	/**
	 * Null until loadWizardContext runs; validateFinish compares it against the limits.
	 */
	private BigInteger total;
	/**
	 * JOptionPane message type left by the last validateFinish call and reported by
	 * finishErrorMessageType.
	 */
	private int optionalFinish;
	private JPanel contentPanel;

	public FinalPanel(final IWorkbenchWindow window, final Project project, final ComponentTreeModel model) {
		this.window = window;
		this.project = project;

		jtaMessage = new JTextArea();
		learning = new LearningComponent(project, model);
		
		buildPanel();
	}

	private void buildPanel() {
		setLayout( new BorderLayout());

		// A single fill-width column; the rows are the statistics text at "0,0", a 5-pixel gap,
		// then the learning component at "0,2".
		contentPanel = new JPanel( new TableLayout( new double[][]{
				{ TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED } } ));
		contentPanel.setBorder( BorderFactory.createEmptyBorder(10, 20, 10, 20));

		jtaMessage.setLineWrap( true );
		jtaMessage.setWrapStyleWord( true );
		jtaMessage.setBackground( getBackground() );
		jtaMessage.setBorder(createTitledBorder(GHMessages.FinalPanel_statistics));
		contentPanel.add( jtaMessage, "0,0" );
		
		JComponent component = learning.getComponent();
		component.setBorder(createTitledBorder(GHMessages.FinalPanel_withTest));
		contentPanel.add(component, "0,2");
		
		BannerPanel banner = new BannerPanel();
		banner.setTitle( GHMessages.FinalPanel_summary );
		banner.setSubtitle( GHMessages.FinalPanel_testWillBeCreated );

		add( banner, BorderLayout.NORTH );
		add( contentPanel, BorderLayout.CENTER );
	}
	
	/**
	 * Wraps a titled border around a 5-pixel inner padding on the left, bottom and right.
	 */
	private static CompoundBorder createTitledBorder( final String title ) {
		return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder( title ), BorderFactory.createEmptyBorder( 0, 5, 5, 5));
	}

	public boolean canFinish() {
		return true;
	}
	  
	/**
	 * Copies every generation setting out of the context, then computes and displays the test
	 * counts.
	 */
	public void loadWizardContext( WizardContext context ) {
		startProps = (SchemaProperties)context.getAttribute("tests.startBindingsMap");
		endProps = (SchemaProperties)context.getAttribute("tests.endBindingsMap");
		structureMap = (Map<String, List<Integer>>)context.getAttribute("tests.stuctureMap");
		structureMergeMode = (GenerationMode)context.getAttribute("tests.structure.mergeMode");
		contentsMap = (Map<String, IContentsCommand>)context.getAttribute("tests.contentsMap");
		contentsMergeMode = (GenerationMode)context.getAttribute("tests.contents.mergeMode");
		contentsGenerationMode = (GenerationMode)context.getAttribute("tests.contents.dataDrivenMode");
		operation = (IApplicationItem)context.getAttribute("tests.operation");
		parentItemID = (String)context.getAttribute("tests.parentItem");
		startSettings = (MessageFieldNodeSettings)context.getAttribute("tests.start.mfnSettings");
		endSettings = (MessageFieldNodeSettings)context.getAttribute("tests.end.mfnSettings");
		MessageFieldNodeSettings existingSettings = (MessageFieldNodeSettings)context.getAttribute("tests.unwrapped.mfnSettings");
		generateContractTests = ( Boolean ) context.getAttribute( CreateTestsWizard.GENERATE_CONTRACT_TESTS );
		
		// Start or end settings missing from the context fall back to the unwrapped settings the
		// wizard was opened with.
		if( startSettings == null ) {
			startSettings = existingSettings; 
		}
		if( endSettings == null ) {
			endSettings = existingSettings; 
		}
		
		// With ALL_COMBINATIONS the count is the product of the non-zero list sizes; otherwise it
		// is the largest size, never below 1. Sizes 2, 3, 4 give 24 or 4. An empty map gives 1.
		// BigInteger keeps large products from overflowing.
		BigInteger structuralTestCount = new BigInteger("1");
		for ( List<Integer> value : structureMap.values() ){
			BigInteger valueSize = new BigInteger( Integer.toString(value.size() ) );
			if( structureMergeMode == GenerationMode.ALL_COMBINATIONS ) {
				if( value.isEmpty() ) {
					continue;
				}
				structuralTestCount = structuralTestCount.multiply( valueSize );
			} else if( valueSize.compareTo( structuralTestCount ) > 0 ) {
				structuralTestCount = valueSize;
			}
		}
		
		// Same rule for contents counts, except that zero counts are not skipped: with
		// ALL_COMBINATIONS, counts 2 and 3 give 6 (or 3 otherwise), and a 0 count makes the
		// product 0. An empty map gives 1.
		BigInteger contentsTestCount = new BigInteger("1");
		for ( IContentsCommand value : contentsMap.values() ){
			BigInteger valueSize = new BigInteger( Integer.toString(value.getContentsCount() ) );
			if( contentsMergeMode == GenerationMode.ALL_COMBINATIONS) {
				contentsTestCount = contentsTestCount.multiply( valueSize);
			} else if( valueSize.compareTo( contentsTestCount ) > 0 ) {
				contentsTestCount = valueSize;
			}
		}
			
		total = structuralTestCount.multiply( contentsTestCount );
		// Data-driven contents, or a single combination, collapses the total to one test, and the
		// learning component is told the contents mode through disableCreateButton.
		if(contentsGenerationMode == GenerationMode.DATA_DRIVEN || total.intValue() == 1){
			total = BigInteger.valueOf(1);
			learning.disableCreateButton( contentsGenerationMode );
		}
		
		jtaMessage.setText( MessageFormat.format( GHMessages.FinalPanel_structuralTest, structuralTestCount, contentsTestCount, total) );
	}

	public boolean requiresFinishProcessing() {
		return true;
	}

	public int finishErrorMessageType() {
		return optionalFinish;
	}

    @Override
    public boolean validateFinish( List<String> errorMessages ) {

		// The recommended limit comes from the workspace preference "test.generation.limit",
		// defaulting to "200".
		int limit = Integer.parseInt(WorkspacePreferences.getInstance().getPreference("test.generation.limit", "200"));

        // The hard cap is checked first, so an oversized total reports an error rather than a
        // warning: 2,000,000 gives an error, while 500 with a limit of 200 gives a warning.
        if( total.compareTo( new BigInteger( Integer.toString( 1000000 ) ) ) > 0 )
        {
        	errorMessages.add(String.format(ABSOLUTE_LIMIT_WARNING_TEMPLATE, total));
            optionalFinish = JOptionPane.ERROR_MESSAGE ;
            return false;
        }
        
        if( total.compareTo( new BigInteger( Integer.toString( limit ) ) ) > 0 )
        {
        	errorMessages.add(String.format(RECOMMENDED_LIMIT_WARNING_TEMPLATE, total, limit));
            optionalFinish = JOptionPane.WARNING_MESSAGE ;
            return false;
        }
		
		// Reached only when the total is within both limits. The learning component's result
		// becomes the message type, and finishing is allowed only when no messages are in the
		// list, including any added before this call.
		optionalFinish = learning.validate( errorMessages );
        
        return errorMessages.isEmpty();
    }
	
	@Override
	public boolean processFinish(IProgressMonitor monitor) {	

		MEPTestGenerator generator = new MEPTestGenerator( project.getApplicationModel(), parentItemID, operation.getID(), project, monitor, startSettings, endSettings, startProps, endProps, generateContractTests, false);

		// LinkedHashSet keeps the tests in creation order and drops repeats.
		final Set<IApplicationItem> newTests = new LinkedHashSet<IApplicationItem>();
		// The listener must be registered before generateTests so that every test created during
		// generation is recorded in newTests.
		doPreTestGeneration(generator, newTests);

		boolean success = generator.generateTests( structureMergeMode, structureMap, contentsMergeMode, contentsGenerationMode, contentsMap );
		// After successful generation, suite handling always returns true, even if creating a
		// suite failed and was only logged.
		if ( success ){
			return doPostTestGeneration(newTests);
		}
		
		return success;
	}
	
	private void doPreTestGeneration(final MEPTestGenerator generator, final Set<IApplicationItem> newTests) {
		generator.addTestGeneratorListener( new TestGeneratorListener() {

			@Override
			public void testCreated(IApplicationItem item) {
				newTests.add(item);
			}
		});

	}
	
	/**
	 * A null suite (neither option chosen) skips all suite work. The suite is run only if an item
	 * came back and run-on-finish is set.
	 */
	private boolean doPostTestGeneration(final Set<IApplicationItem> newTests) {
		TestSuiteResource suite = getSuite();
		if ( suite != null){
			IApplicationItem item = null;
			switch (learning.getOption()) {
			case ADD:
				item = AddToSuite(suite, newTests);
				break;
			case CREATE:
				item = createSuite(suite, newTests);
				break;
			default:
				break;
			}
			if (item != null && learning.isRunOnFinish()) {
				runSuite(item);
			}
		}
		return true;
	}
	
	/**
	 * Appends the new tests to the fresh suite's root, then adds it under parentItemID with the
	 * chosen name. On ApplicationModelException it logs and returns null, so nothing is run.
	 */
	private IApplicationItem createSuite(TestSuiteResource suite, Set<IApplicationItem> newTests) {
		updateSuiteModel(suite, newTests);
		IApplicationModel model = project.getApplicationModel();
		try {
			return model.addItem(this.parentItemID, learning.getCreatedSuiteName(), suite);
		}
		catch (ApplicationModelException e) {
			Logger.getLogger(FinalPanel.class.getName()).log(Level.SEVERE, "failed to create containing suite", e);
		}
		return null;
	}
	
	/**
	 * If the suite is open in an editor, the nodes are added through that editor; otherwise the
	 * model is changed and saved directly. Either way, the application item for the suite's ID is
	 * returned for running.
	 */
	private IApplicationItem AddToSuite(TestSuiteResource suite, Set<IApplicationItem> newTests){
		ResourceEditorPart editorPart = getOpenedEditor(suite);
		final IApplicationModel model = project.getApplicationModel();
		if (editorPart != null){
			updateSuiteUI(suite, editorPart, newTests);
		}
		else {
			updateSuiteModel(suite, newTests);
			model.saveEditableResource(suite.getID(), suite);
		}
		return model.getItem(suite.getID());
	}
	
	/**
	 * Runs on the Swing event thread; the job details are built once there, and the overriding
	 * createExecutionJobDetails returns them whatever items it receives.
	 */
	private void runSuite(final IApplicationItem item) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				ExecuteResourceModifiers mods = new ExecuteResourceModifiers();
				mods.setOverwriteExpectedMessage(item, learning.isOverwriteExpectedMessages());
				final ExecutionJobDetails jobDetails = new ExecutionJobDetails( GHMessages.FinalPanel_createTestFromMEP, project.getEnvironmentRegistry().getEnvironmentID(), mods, item, project );
				IWorkbenchPage page = window.getActivePage();
				AbstractRunAction runAction = new AbstractRunAction(new FixedRunnableIdProvider(item.getID()), page) {

					@Override
					protected ExecutionJobDetails createExecutionJobDetails(List<IApplicationItem> items) {
						return jobDetails;
					}
				};
				runAction.run();
			}
		});
		
	}

	/**
	 * ADD loads the existing suite resource by the chosen ID; CREATE returns a new, not yet added
	 * suite; any other option gives null.
	 */
	private TestSuiteResource getSuite() {
		switch (learning.getOption()) {
			case ADD:
				return (TestSuiteResource)project.getApplicationModel().getEditableResource(learning.getExistingSuiteResourceId());
			case CREATE:
				return new TestSuiteResource(project);
			default:
				return null;
		}
	}
	
	/**
	 * Adds one node per new test at the end of the root, in creation order.
	 */
	private void updateSuiteModel(TestSuiteResource suite, Set<IApplicationItem> newTests) {
		ScenarioTreeNode root = suite.getModel().getRoot();
		for (ResourceReference r : createdReferences(newTests)) {
			root.add(new ScenarioTreeNode(r));
		}
	}
	
	private List<ResourceReference> createdReferences(Set<IApplicationItem> newTests) {
		List<ResourceReference> references = new ArrayList<ResourceReference>();
		for (IApplicationItem item : newTests) {
			references.add(ResourceReference.create(item));
		}
		return references;
	}

	/**
	 * Scans the active page's editors and returns the first ResourceEditorPart whose resource ID
	 * equals the suite's, or null if none matches.
	 */
	private ResourceEditorPart getOpenedEditor(TestSuiteResource suite) {
		String suiteId = suite.getID();
		
		for (IEditorPart editorPart : window.getActivePage().getEditors()) {
			if (editorPart instanceof ResourceEditorPart) {
				ResourceEditorPart resourceEditor = (ResourceEditorPart) editorPart;
				ResourceViewer resourceViewer = resourceEditor.getResourceViewer();
				
				if (suiteId.equals(resourceViewer.getResource().getID())) {
					return resourceEditor;
				}
			}
		}
		return null;
	}

	/**
	 * Assumes the open viewer is a TestSuiteEditor. The root is captured now, but the nodes are
	 * added later on the event thread; getIndex reads the child count when called, so the nodes go
	 * at the end, and no container node is added.
	 */
	private void updateSuiteUI(TestSuiteResource suite, ResourceEditorPart editorPart, final Set<IApplicationItem> newTests) {
		final TestSuiteEditor editor = (TestSuiteEditor)editorPart.getResourceViewer();
		
		final ScenarioTreeNode root = editor.getEditingTreeModel().getRoot();
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				editor.addNodes(new NodeAdditionStrategy() {
					
					@Override
					public List<? extends Object> selectUserObjects() {
						return createdReferences(newTests);
					}
					
					@Override
					public ScenarioTreeNode getParentNode() {
						return root;
					}
					
					@Override
					public int getIndex() {
						return root.getChildCount();
					}

					@Override
					public boolean addsContainer() {
						return false;
					}
				});
			}
		});
		
	}

}
