/*
 * Defines a flow action that looks up a row in a test data set by column values and branches to a
 * "found" or a "not found" child path. createRootNodeInstance builds the root node with the two
 * path roots as its children and stores them in fields, and compiling, saving and restoring then
 * use those fields. Compiling resolves the data set through the CompileContext and builds a
 * TestDataLookupAction. That action is refreshed right away from a cursor over the shared static
 * data set, or told to refresh later when the data set is dynamic for the current tag store.
 * Properties are created on first use and get the current tag data store on every access.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.SwitchAction;
import com.talnoro.ghTester.runtime.actions.TestDataLookupAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.FileUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class TestDataLookupDefinition extends ActionDefinition implements DataSetReferencer {
	
	private static final long serialVersionUID = -3079766841808687315L;

	public static final String DEFINITION_TYPE = "test_data_lookup_action";
	
	private static final String VERSION = "1.0";
	private static final String PROPS = "props";
    /**
     * Root of the branch taken on a match; like m_notFoundPath it is assigned only in
     * createRootNodeInstance, so it stays null until the root node has been built.
     */
    protected TestNode 	m_foundPath;
    protected TestNode 	m_notFoundPath;

	private TestDataLookupDefinitionProperties m_properties;

	public TestDataLookupDefinition(final Project project) {
		super(project);
	}

	@Override
	public String getGroupName() {
		return GROUP_NAME_FLOW;
	}

	@Override
	public String getXSLFilename() {
		return "lookupTestData.xsl";
	}

	@Override
	public String getLogType() {
		return "lookupTestData";
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	/**
	 * Creates empty properties with a fresh CursorMapper on first call, then sets the tag data
	 * store again on every call, so the properties carry whatever getTagDataStore() returns at
	 * that moment.
	 */
	public TestDataLookupDefinitionProperties getProperties() {
		if(m_properties == null) {
			m_properties = new TestDataLookupDefinitionProperties(null, new HashMap<String, String>(), new CursorMapper(), null);
		}
		final TagDataStore tds =getTagDataStore();
		m_properties.setTagDataStore(tds);
		return m_properties;
	}


	@Override
	protected TestNode createRootNodeInstance() {
		final TestDataLookupTestNode m_actionTree = new TestDataLookupTestNode(this);
		// TRUE_PATH is the "found" branch, FALSE_PATH the "not found" branch
		final TestDataLookupPathDefinition truePath = new TestDataLookupPathDefinition(getProject(), DecisionPathDefinition.TRUE_PATH);
		final TestDataLookupPathDefinition falsePath = new TestDataLookupPathDefinition(getProject(), DecisionPathDefinition.FALSE_PATH);
		// The path roots are kept in fields so compile, save and restore can reach them directly;
		// children are added found first, then not found.
		m_foundPath = truePath.getRoot();
		m_notFoundPath = falsePath.getRoot();
		m_actionTree.addChild(m_foundPath);		
		m_actionTree.addChild(m_notFoundPath);		
		
		return m_actionTree;
	}

	public final TestNode getFoundPath() {
		return m_foundPath;
	}
	
	public final TestNode getNotFoundPath() {
		return m_notFoundPath;
	}
	
	@Override
	public EditableResource create(Project project) {
		return new TestDataLookupDefinition(project);
	}

	@Override
	public TestDataLookupEditor getResourceViewer() {
		return new TestDataLookupEditor(this);
	}
	
	@Override
	public boolean hasResourceViewer() {
		return true;
	}
	
	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt) {
		// warnIfNoMatch is true only when the not-found branch has no children, so a miss with
		// nothing to handle it can be flagged; invert is always false from here.
		TestDataLookupAction action = compileAction(cxt, this, getProperties(), m_notFoundPath.getChildCount() == 0, false);

		if (action == null) {
			return false;
		}

		// Shape of the result: the switch node holds the lookup node, whose children are the found
		// path's actions, followed by the not-found path's actions as the lookup's siblings; the
		// && means the not-found path is not appended at all when the found path fails.
		Node<Action> switchNode = parent.createNode(new SwitchAction(this));
		Node<Action> lookupNode = switchNode.createNode(action);

		if (m_foundPath.appendActions(lookupNode, cxt) && m_notFoundPath.appendActions(switchNode, cxt)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null after recording a compile error when the data set id is missing, resolves to
	 * something that is not a DataSourceDefinition, throws while resolving, or cannot produce a
	 * cursor; otherwise returns an action ready to run or to refresh later.
	 */
	public TestDataLookupAction compileAction(CompileContext cxt, ActionDefinition descriptor, TestDataLookupDefinitionProperties properties, boolean warnIfNoMatch, boolean invert) {
		DataSourceDefinition testDataDefinition;

		try {
			String dataSetId = properties.getTestDataSetID();
			EditableResource tdsRes = cxt.getReferencedResource(dataSetId);
			if(!(tdsRes instanceof DataSourceDefinition)) {
				addNullDataSetError(cxt, dataSetId);
				return null;
			}
			testDataDefinition = (DataSourceDefinition) tdsRes;

		} catch (Exception ex) {
			cxt.addCompileError(descriptor, MessageFormat.format(GHMessages.TestDataLookupDefinition_couldNotCreateTestSet, properties.getTestDataSetReference().getLastKnownResourcePath()), ex);
			return null;
		}

		// The action is built before its data is loaded; refresh or refreshLater below supplies
		// the rows.
		TestDataLookupAction action = new TestDataLookupAction(getProject(), descriptor, properties, testDataDefinition, TaskControl.BREAK,
				warnIfNoMatch, invert);
		TestDataSetOptions testDataSetOptions = cxt.getTestDataSetOptions();
		TagDataStore store = testDataSetOptions.getTagDataStore();
		// Whether the set is dynamic is judged against the tag store from the context's test data
		// set options, the same store passed on to refresh.
		if(testDataDefinition.isDynamic(store)) {
			action.refreshLater(testDataDefinition, testDataSetOptions);
		}else{
			Cursor cursor;
			try{
				cursor = testDataDefinition.createCursor(cxt.getSharedStaticTestDataSet(testDataDefinition));
			}catch (Exception e){
				cxt.addCompileError(descriptor, MessageFormat.format(GHMessages.TestDataLookupDefinition_couldNotCreateTestDataSet, e.getMessage()), e); 
				return null;
			}
			action.refresh(cursor, store);
		}

		return action;
	}

	/**
	 * A null id means no data set was chosen; a non-null id means the id resolved to something
	 * that is not a data set, and the message names its last known path.
	 */
	private void addNullDataSetError(CompileContext cxt, String dataSetId) {
		String msg = null;
		if(dataSetId == null) {
			msg = GHMessages.TestDataLookupDefinition_noTestDataSetDefinition;
		} else {
			msg = MessageFormat.format(GHMessages.TestDataLookupDefinition_doesNotContainATestDataSet, getProperties().getTestDataSetReference().getLastKnownResourcePath());
		}
		cxt.addCompileError(this, msg);
	}

	@Override
	protected void saveActionState(Config config) {
		// Called before the path fields are dereferenced; those fields are set only by
		// createRootNodeInstance, and this call leaves its result unused.
		getRoot();
		// Child configs are named "true", "false", PROPS and "mapper"; restoreActionState reads
		// the same names, so the two methods must change together.
		final Config truePath = config.createNew();
		final Config falsePath = config.createNew();
		m_foundPath.getResource().saveState(truePath);
		m_notFoundPath.getResource().saveState(falsePath);
		truePath.setName("true"); //$NON-NLS-1$
		falsePath.setName("false"); //$NON-NLS-1$
		config.addChild(truePath);
		config.addChild(falsePath);
		
		final Config propsConfig = config.createNew(PROPS);
		getProperties().saveState(propsConfig);
		config.addChild(propsConfig);

		final Config mapperConfig = config.createNew();
		getProperties().getTagMapper().saveState(mapperConfig);
		mapperConfig.setName("mapper");
		config.addChild(mapperConfig);
	}

	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		getRoot();
		final Config truePath = config.getChild("true"); //$NON-NLS-1$
		final Config falsePath = config.getChild("false"); //$NON-NLS-1$
		final Config propsConfig = config.getChild(PROPS);
		
		// Each missing child is skipped, so a partial config leaves that path or the properties as
		// they were.
		if(truePath != null) {
			m_foundPath.getResource().restoreState(truePath, context);
		}
		if(falsePath != null) {
			m_notFoundPath.getResource().restoreState(falsePath, context);
		}
		if(propsConfig != null) {
			getProperties().restoreState(propsConfig);
		}

		// Unlike the other children, the mapper config is handed to restoreState even when absent,
		// so a null here reaches the mapper.
		Config mapperConfig = config.getChild("mapper");
		getProperties().getTagMapper().restoreState(mapperConfig);
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/tdlookup.gif";
	}

	/**
	 * 
	 * @return get a String for displaying the type of the resource
	 */  
	@Override
	public String getDisplayType() {
		return GHMessages.TestDataLookupDefinition_lookupTestData;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.TestDataLookupDefinition_lookupTestDataNewText;
	}
	
	/**
	 * 
	 * @return get a String for displaying the description of the resource
	 */  
	@Override
	public String getDisplayDescription() {
		return GHMessages.TestDataLookupDefinition_lookupTestDataDes;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}
	
	@Override
	public boolean supportsFailurePaths(){
		return false;
	}

	@Override
	public boolean hasStartTimingPoint() {
		return true;
	}

	@Override
	public boolean hasEndTimingPoint() {
		return true;
	}

	@Override
	public Set<String> getDirectReferences() {
		// Adds the chosen data set id to the references reported by the superclass; nothing is
		// added while no data set is chosen.
		Set<String> ret = super.getDirectReferences();
		String dataSetId = getProperties().getTestDataSetID();
		if(dataSetId != null) {
			ret.add(dataSetId);
		}
		return ret;
	}

	@Override
	public String[] getTags(boolean includeStoreActions) {
		// Tag names come from the lookup value of each column, in column order.
		final List<String> tags = new ArrayList<String>();
		final TestDataLookupDefinitionProperties props = getProperties();
		for (final String columnName : getProperties().getColumnNames()) 
		{
			TagUtils.extractTagNames(props.getLookupValue(columnName), tags);
		}
		
		return tags.toArray(new String[0]);
	}

	/**
	 * 
	 * @return open a new instance of the test data source chosen
	 */
	public RandomAccessDataSource	openDefaultDataSet() {
		// Uses the definition from getDataDefinition, so it reflects the data set id currently
		// held in the properties.
		return openDefaultDataSet(getDataDefinition());
	}

	@Override
	public String generateTechnicalDescription() {
		// The text starts with the data set name without its extension, then for each column an
		// optional lookup value and the column name, with the "and" message placed before every
		// column after the first.
		StringBuilder b = new StringBuilder();
		String tdsName = ApplicationModelPathUtils.getNameForID(getProperties().getTestDataSetID(), getProject().getApplicationModel());
		// A null or empty name for the id means no data set is selected.
		if(tdsName == null || tdsName.equals("")) {
			b.append(GHMessages.TestDataLookupDefinition_noDataSetSelected);
		} else {
			b.append(MessageFormat.format(GHMessages.TestDataLookupDefinition_searchName, FileUtilities.trimExtension(tdsName)));
			int i=0;
			for (String columnName : getProperties().getColumnNames() ) {
				if(i>0) {
					b.append(GHMessages.TestDataLookupDefinition_and);
				}
				String lookupValue = getProperties().getLookupValue(columnName);
				
				// The lookup value is left out when it is null, empty, or just the column's own
				// tag; e.g. column "id" with value "%%id%%" prints only the column part.
				if(lookupValue != null && !lookupValue.equals("") && !StringUtils.equals("%%" + columnName + "%%", lookupValue) ) { //$NON-NLS-1$ //$NON-NLS-2$
					b.append(MessageFormat.format(GHMessages.TestDataLookupDefinition_forLookupValue, lookupValue));
				}
				if(columnName != null && !columnName.equals("")) { //$NON-NLS-1$
					b.append(MessageFormat.format(GHMessages.TestDataLookupDefinition_inColumnName, columnName));
				}
				i++;
			}
		}
		return b.toString();
	}

	@Override
	public ResourceReference getTestDataReference() {
		return getProperties().getTestDataSetReference();
	}

	/**
	 * @return an instance of the data definition for generating a cursor.
	 */
	public DataSourceDefinition getDataDefinition() {
		// The cast assumes the id names a DataSourceDefinition; a null from the model is returned
		// as null.
		String dataSetId = getProperties().getTestDataSetID();
		return (DataSourceDefinition)getProject().getApplicationModel().getEditableResource(dataSetId);
	}
	
}
