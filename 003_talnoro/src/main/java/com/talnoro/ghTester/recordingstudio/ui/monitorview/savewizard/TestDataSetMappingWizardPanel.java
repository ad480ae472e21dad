/*
 * Shows one recorded message pattern's fields as a mapping tree, with one wizard page per pattern
 * in the shared TDS mapping data. The context attribute "tds.mapping.index" carries the 1-based
 * page number between page instances. initialiseFromWizardContext reads it, panelCompleted stores
 * index + 1, back stores index - 1, and next creates a fresh page of this kind while patterns
 * remain. Building the tree also records default filter or validate mappings in the pattern's
 * model. The nested banner text provider reads the same data for sequence numbers and
 * request/reply state.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.FilterMessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.datamodel.wizard.AddToDataModelUtils;
import com.talnoro.ghTester.datamodel.wizard.MappingsPanel;
import com.talnoro.ghTester.datamodel.wizard.Status;
import com.talnoro.ghTester.datamodel.wizard.model.EditableColumnNodeImpl;
import com.talnoro.ghTester.datamodel.wizard.model.Node;
import com.talnoro.ghTester.datamodel.wizard.model.ReadOnlyNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class TestDataSetMappingWizardPanel extends WizardPanel implements BannerTextProviderFactory {

	private final BannerBuilderProvider bannerProvider;

	/**
	 * 1-based position of this page's pattern in getMessagePatterns(); it stays 0 until the page
	 * is initialised.
	 */
	private int index = 0;
	private DefaultMutableTreeNode root;
	private TDSMappingModel mappingModel;
	/**
	 * hasNext and canFinish are cleared only when the error message replaces the normal page.
	 */
	private boolean hasNext = true;
	private boolean canFinish = true;

	public TestDataSetMappingWizardPanel(BannerBuilderProvider bannerProvider) {
		this.bannerProvider = bannerProvider;
	}

	/**
	 * An absent or 0 index marks the first page: it installs a new data provider and uses index 1.
	 * Otherwise the stored index is reused, so index 3 reads pattern element 2. Any
	 * RuntimeException while loading or building swaps the whole page for an error label and
	 * blocks both next and finish.
	 */
	public void initialiseFromWizardContext(WizardContext context) {
		Integer i = (Integer) context.getAttribute("tds.mapping.index");
		try {

			if (i == null || i == 0) {
				initialiseTDSMappingModel(context);
				index = 1;
			}
			else {
				index = i;
			}

			TDSMappingData mappingData = TDSMappingData.getFromContext(context);
			TDSMappingData.TDSMessagePattern pattern = mappingData.getMessagePatterns().get(index - 1);
			this.mappingModel = pattern.getMappings();

			// Any category other than FILTER or VALIDATE gives a null status, so the filter
			// strategy stays NONE.
			Status status = getStatusForFieldActionCategory(pattern.getFieldActionCategory());

			FilterMessageFieldNodes.FilterStrategy recursivePredicate = FilterMessageFieldNodes.FilterStrategy.NONE;

			if (status != null) {
				recursivePredicate = FilterMessageFieldNodes.createFilterStrategy(pattern.getBody().getOutput());
			}

			this.root = buildTreeNodes(pattern.getBody(), recursivePredicate, status);

			buildGUI();
		} catch (RuntimeException e){
			buildIncorrectOrderOfEventsErrorMessage();
		}
	}

	private void buildIncorrectOrderOfEventsErrorMessage() {
		setLayout( new BorderLayout());
		
		JLabel label = new JLabel();
		label.setText(GHMessages.IncorrectOrderOfEventsInOneOrMoreGroupsIssue);

		// The three columns are a 5% margin, a fill column and a 5% margin. The label goes in the
		// middle column, cell "1, 0".
		double[][] size = {{0.05, TableLayoutConstants.FILL, 0.05}, {TableLayoutConstants.FILL}};
		JPanel panel = new JPanel(new TableLayout(size));
		panel.add(label,"1, 0");
		
		add(panel, BorderLayout.CENTER);
		hasNext = false;
		canFinish = false;
	}

	/**
	 * Only FILTER and VALIDATE map to a Status; every other category returns null.
	 */
	private Status getStatusForFieldActionCategory(FieldActionCategory cat) {
		Status status = null;
		switch (cat) {
		case FILTER:
			status = Status.FILTER;
			break;
		case VALIDATE:
			status = Status.VALIDATE;
			break;
		default:

		}
		return status;
	}

	private void buildGUI() {

		setLayout(new BorderLayout());

		// The banner provider receives this panel as a BannerTextProviderFactory, so create()
		// below supplies the banner's text.
		add(this.bannerProvider.getBannerFor(this).build(), BorderLayout.NORTH);

		add(buildMainPanel(), BorderLayout.CENTER);
	}

	private JComponent buildMainPanel() {
		return MappingsPanel.buildBody(new DataSourceMappingComponentFactory(mappingModel), root, AddToDataModelUtils.AddToDataModelColumns.PARAMETERIZED);
	}

	/**
	 * Builds the tree depth-first, adding each node's children before the node itself. Each child
	 * gets the filter strategy that forChildren derives from its parent's field.
	 */
	private DefaultMutableTreeNode buildTreeNodes(MessageFieldNodePattern output, FilterMessageFieldNodes.FilterStrategy defaultAction, Status defaultStatus) {

		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();

		MessageFieldNode node = output.getOutput();

		FilterMessageFieldNodes.FilterStrategy childrenPredicate = defaultAction.forChildren(node);

		for (MessageFieldNodePattern child : output.getChildren()) {
			treeNode.add(buildTreeNodes(child, childrenPredicate, defaultStatus));
		}

		Node columnNode; 
		// Message nodes and namespace declarations become read-only rows and never receive a
		// default mapping.
		if (node.isMessage() || QNameUtils.isNamespaceDeclaration(node)) {
			columnNode = new ReadOnlyNode(new Node.Identity(node));
		} else{

			// set default action
			if (defaultAction.isFilterable(node)) {
				// The default mapping goes into the model only when the strategy accepts this
				// field, and only for editable rows.
				mappingModel.mapDefault(defaultStatus, output);
			}
			
			columnNode = new EditableColumnNodeImpl(new Node.Identity(node), mappingModel, output);

		}

		treeNode.setUserObject(columnNode);

		return treeNode;
	}

	private static int getTotalNumOfPanels(WizardContext context) {
		TDSMappingData mappingData = TDSMappingData.getFromContext(context);
		List<TDSMappingData.TDSMessagePattern> merges = mappingData.getMessagePatterns();
		return merges.size();
	}

	public boolean hasNext() {
		return hasNext;
	}
	
	@Override
	public boolean validateNext(final List<String> list) {
		return true;
	}

	@Override
	public WizardPanel next() {
		// With 3 patterns, index 2 leads to another mapping page. At index 3, next offers the JDBC
		// panel, then the header transform panel, and returns null if neither is needed.
		if(morePanels()) {
			return getWizardContext().getWizardPanelProvider().createNewPanel(RecordingStudioWizard.WizardPanels.TDS_MAPPING_PANEL.name());
		}

		JdbcTestDataSetsWizardPanel jdbcPanel = RecordingStudioWizardUtils.getDBTestDataSetsWizardPanelIfNeeded(getWizardContext());
		if(jdbcPanel != null) {
			 return jdbcPanel;
		 }
		HeaderTransformWizardPanel headerPanel = RecordingStudioWizardUtils.getHeaderTransformWizardPanelIfNeeded(getWizardContext());
		if(headerPanel != null) {
			return headerPanel;
		 }
		return null;
	}

	private boolean morePanels() {
		if(index < getTotalNumOfPanels(getWizardContext())){
			return true;
		}
		return false;
	}

	public boolean canFinish() {
		return canFinish;
	}

	@Override
	public boolean validateFinish(final List<String> list) {
		return true;
	}

	@Override
	public void back() {
		// The guard keeps the stored index from going below 0.
		if(index > 0){
			getWizardContext().setAttribute("tds.mapping.index", index - 1);
		}
	}
	
	@Override
	protected void panelCompleted() {
		// The next mapping page reads this value in initialiseFromWizardContext to pick its
		// pattern.
		getWizardContext().setAttribute("tds.mapping.index", index+1);
	}

	public static void initialiseTDSMappingModel(final WizardContext context) {

		Provider<TDSMappingData> dataProvider = new Provider<TDSMappingData>() {

			@Override
			public TDSMappingData get() {
				return new TDSMappingData(context);
			}
		};
		
		// The provider is stored under "tds.mapping.data". It is replaced only when the first
		// mapping page initialises.
		context.setAttribute("tds.mapping.data", Providers.once(dataProvider));
	}
	
	@Override
	public MappingPanelBannerTextProvider create() {
		return new TestDataMappingPanelTextProvider();
	}


	private static class TestDataMappingPanelTextProvider extends MappingPanelBannerTextProvider {

		@Override
		protected String getStorageUnit() {
			return GHMessages.TestDataSetMappingWizardPanel_StorageUnit;
		}

		@Override
		protected String getStorageUnitPlural() {
			return GHMessages.TestDataSetMappingWizardPanel_StorageUnitPlural;
		}

		@Override
		protected String getStorageType() {
			return GHMessages.TestDataSetMappingWizardPanel_StorageType;
		}

		@Override
		protected int getSequenceNumber(int panelNumber, WizardContext context) {
			TDSMappingData mappingData = TDSMappingData.getFromContext(context);
			TDSMappingData.TDSMessagePattern pattern = mappingData.getMessagePatterns().get(panelNumber - 1);
			return mappingData.getTransactionPatternFor(pattern).getMessages().indexOf(pattern) + 1;
		}

		@Override
		protected boolean isRequestReply(int panelNumber, WizardContext context) {
			
			TDSMappingData mappingData = TDSMappingData.getFromContext(context);
			TDSMappingData.TDSMessagePattern pattern = mappingData.getMessagePatterns().get(panelNumber - 1);
			
			List<? extends MessagePattern> messages = mappingData.getTransactionPatternFor(pattern).getMessages();

			// Request/reply holds only for exactly two messages, where the first has a request
			// action type and the second a reply action type.
			if(messages.size() == 2)
			{
				List<String> requestTypes = Arrays.asList(new String[] {"send_request_action", "receive_request_action"});
				List<String> replyTypes = Arrays.asList(new String[] {"send_reply_action", "receive_reply_action"});
				
				if(requestTypes.contains(messages.get(0).getItem().getEvent().getGHTesterActionType()) && 
						replyTypes.contains(messages.get(1).getItem().getEvent().getGHTesterActionType()))
				{
					return true;
				}
				return false;
			}
			
			return false;
		}
		
		@Override
		protected RecordingStudioWizardItem.MonitorData getMonitorData(int panelNumber, WizardContext context) {
			TDSMappingData mappingData = TDSMappingData.getFromContext(context);
			TDSMappingData.TDSMessagePattern pattern = mappingData.getMessagePatterns().get(panelNumber - 1);
			return mappingData.getTransactionPatternFor(pattern).getMonitorData();
		}

		@Override
		protected String getPanelNumberAttributeName() {
			return "tds.mapping.index";
		}

		@Override
		protected int getTotalNumberOfPanels(WizardContext context) {
			return getTotalNumOfPanels(context);
		}
		
	}

	/**
	 * Finds the message field that a row of the mapping tree shows.
	 */
	public interface MessageFieldNodeLookup {
		MessageFieldNode getMFNForTreeNode(DefaultMutableTreeNode treeNode);
	}
}
