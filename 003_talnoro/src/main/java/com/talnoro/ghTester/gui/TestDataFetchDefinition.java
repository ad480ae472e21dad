/*
 * Defines the action that fetches test data from a referenced data source. Its settings live in a
 * lazily created TestDataFetchDefinitionProperties, which is saved and restored with the action.
 * At compile time it checks that the stored data set ID resolves to a DataSourceDefinition before
 * adding a TestDataFetchAction node. It reports the same ID among its direct references, and
 * builds the technical description from the reference's last known name and the next-row flag.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.TestDataFetchAction;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.text.MessageFormat;
import java.util.Set;

public class TestDataFetchDefinition extends ActionDefinition implements DataSetReferencer {

    private static final long serialVersionUID = 2017745282406905961L;

    public static final String DEFINITION_TYPE = "test_data_fetch_action";
    private static final String VERSION = "1.0";
    private TestDataFetchDefinitionProperties m_properties;
    
    public TestDataFetchDefinition(Project project) {
        super(project);
    }
    
    public String getGroupName() {
        return GROUP_NAME_FLOW;
    }
    
    public String getXSLFilename() {
        return "fetchTestData.xsl";
    }
    
    public String getLogType() {
        return DEFINITION_TYPE;
    }

    public String getType() {
        return DEFINITION_TYPE;
    }
    
    public TestDataFetchDefinitionProperties getProperties() {
        // Created on first use, so callers never get null, even before restoreActionState has run.
        if (m_properties == null) {
            m_properties = new TestDataFetchDefinitionProperties();
        }
        return m_properties;
    }
    
    @Override
    public EditableResource create(Project project) {
        return new TestDataFetchDefinition(project);
    }
    
    @Override
    public TestDataFetchEditor getResourceViewer() {
        return new TestDataFetchEditor(this);
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt) {
        // Returns false after recording a compile error, so no action node is added, when the ID
        // is missing, when it resolves to anything other than a DataSourceDefinition (null
        // included), or when the look-up throws; the errors for the last two cases use the
        // reference's last known path.
        EditableResource tdsRes = null;
        try {
            if(getProperties().getTestDataSetID() == null) {
            	cxt.addCompileError(this, GHMessages.TestDataFetchDefinition_noTestDataSetDefinitionSpecified);
                return false;
            }
            
            tdsRes = cxt.getReferencedResource(getProperties().getTestDataSetID());
            if(!(tdsRes instanceof DataSourceDefinition)) {            
            	cxt.addCompileError(this, getProperties().getTestDataSetReference().getLastKnownResourcePath() + GHMessages.TestDataFetchDefinition_doesNotContainATestData);
                return false;
            }
            
        } catch (Exception ex) {
        	// Any exception from the look-up becomes a compile error that carries both the
        	// exception's text and the exception itself, instead of propagating.
        	cxt.addCompileError(this, GHMessages.TestDataFetchDefinition_couldNotCreateTestDataSet + 
        			getProperties().getTestDataSetReference().getLastKnownResourcePath() + ", " +  
                    ExceptionUtils.throwableToString(ex), ex);
            return false;
        }

        parent.createNode(new TestDataFetchAction(this));
        return true;
    }

    protected void saveActionState(Config config) {
        getProperties().saveState(config);
    }
    
    protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        getProperties().restoreState(config);
    }

    public String getIconURL() {
        return "com/talnoro/ghTester/images/fetchdataaction.gif";
    }
    
    public String getDisplayType() {
        return GHMessages.TestDataFetchDefinition_fetchTestData;
    }

    public String getNewItemText() {
        return GHMessages.TestDataFetchDefinition_fetchTestDataNewText;
    }

    public String getDisplayDescription() {
        return GHMessages.TestDataFetchDefinition_useTheCurrentRowOfTestData;
    }

    public String getVersion() {
        return VERSION;
    }

    @Override
    public Set<String> getDirectReferences() {
        Set<String> ret = super.getDirectReferences();
        
        // The data set ID is added to the parent's set only when one has been chosen.
        String dataSetId = getProperties().getTestDataSetID();
        if(dataSetId != null) {
            ret.add(dataSetId);
        }
        
        return ret;
    }

    @Override
    public String generateTechnicalDescription() {
        // For example, a last known name of Orders with next-row set formats the
        // advance-to-next-row message with Orders, and without it the plain from-data-set message;
        // a null or empty name gives the no-dataset message.
        String tdsName = getProperties().getTestDataSetReference().getLastKnownResourceName();

        if (tdsName != null && !tdsName.equals("")) {
            if (getProperties().getNextRow()) {
                return MessageFormat.format(GHMessages.TestDataFetchDefinition_fromAdvToNextRow, tdsName);
            } else {
                return MessageFormat.format(GHMessages.TestDataFetchDefinition_fromTdsName, tdsName);
            }
        } else {
            return GHMessages.TestDataFetchDefinition_noDatasetSelected;
        }
    }

    @Override
    public ResourceReference getTestDataReference() {
        return getProperties().getTestDataSetReference();
    }
}
