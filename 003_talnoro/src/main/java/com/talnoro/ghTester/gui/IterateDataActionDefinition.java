/*
 * Defines a test action that repeats its child actions once for each row of a referenced test data
 * source. Compiling checks timeouts, resolves the data source, picks an iterator based on the tag
 * filter in the parameter, and wraps everything in an IterateAction node. It then refreshes a
 * runtime copy of the mapper, deferred for dynamic sources or right away from a cursor for static
 * ones, and appends the child actions under that node. All settings live in the
 * IterateActionParameter. They are persisted next to the child test tree, which goes in a
 * "testTree" sub-config.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.testData.ViewOptions;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.iterateaction.AllDataIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.TagAwareIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.TestIterator;
import com.talnoro.tags.TagUtils;

import java.text.MessageFormat;

public class IterateDataActionDefinition extends AbstractIterateActionDefinition implements DataSetReferencer
{
    private static final long   serialVersionUID    = 1L;

    public static final String  DEFINITION_TYPE = "iterate_action";      //$NON-NLS-1$
    private static final String VERSION         = "1.0";                 //$NON-NLS-1$

    /**
     * Holds the data set reference, iteration filter, mapper, grouping and timeout settings used
     * by compile, save and description. setProfile can replace it.
     */
    private IterateActionParameter m_parameter;
    
    public IterateDataActionDefinition(Project project)
    {
        super(project);
        
        m_parameter = new IterateActionParameter();
        m_parameter.setIterationContributor(true);
    }


    /**
     * Falls back to the generic message when there is no data set reference or it has no
     * last-known name.
     */
    private String X_createNoCursorError()
    {
    	String lastKnownName = null;
    	if (m_parameter.getTestDataSetReference() != null){
    		lastKnownName = m_parameter.getTestDataSetReference().getLastKnownResourceName();
    	}
    	if (lastKnownName == null){
    		return GHMessages.IterateDataActionDefinition_couldNotCreate;
    	}
        return MessageFormat.format(GHMessages.IterateDataActionDefinition_theData, lastKnownName);
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
        // Compilation stops when timeout validation has already added errors to the context.
        if(IteratorCompilationUtils.addTimeoutValidationErrors(this, context, m_parameter)) {
            return false;
        }
        
        // The runtime copy is used so that compiling leaves the configured mapper untouched.
        // A parameter without a mapper iterates like one with an empty mapper.
        CursorMapper mapper = m_parameter.getMapper();
        mapper = (mapper != null ? mapper : new CursorMapper()).createRuntimeMapper();

        EditableResource tdsRes = context.getReferencedResource(m_parameter.getTestDataSetID());
        // The instanceof test also rejects a null result, so a missing or unresolvable data set ID
        // produces the no-cursor error.
        if (!(tdsRes instanceof DataSourceDefinition)) {
            context.addCompileError(this, X_createNoCursorError());
            return false;
        }
        DataSourceDefinition testDataDefinition = (DataSourceDefinition)tdsRes;

        // pick off iterator details from local fields
        String iterations = m_parameter.getIterations();

        TestIterator iterator;
        // A null or empty filter iterates over all rows; any other text is handed to the tag-aware
        // iterator as the filter.
        if(iterations == null || iterations.isEmpty()) {
            // if there is no tag filter then effectively add the default
            iterator = new AllDataIterator(mapper);
        } else {
            iterator = new TagAwareIterator(mapper, iterations);
        }

        // The filter string goes to the action only when it contains tags; otherwise null is
        // passed.
        IterateAction iterateAction = new IterateAction(this, iterator, m_parameter, TagUtils.containsTags(new String[]{iterations}) ? iterations : null );

        // The listener logs mapper information and warnings during the run; see
        // MapperInfoAndWarningListener.
        iterator.addIterationListener(new MapperInfoAndWarningListener(iterateAction));

        ViewOptions viewOptions = ViewOptions.withGroups(m_parameter.getGroupDataByID(),true);
        final DataSourceDefinition dsdef = testDataDefinition;
        // Dynamicity is judged against the tag data store. Dynamic sources defer the mapper
        // refresh to the runtime action; static ones create a cursor now from the shared static
        // data set.
        if (dsdef.isDynamic(context.getTestDataSetOptions().getTagDataStore())) {
            mapper.refreshLater(iterateAction, dsdef, context.getTestDataSetOptions(), viewOptions);
        } else {
            Cursor cursor;
            try {
                cursor = dsdef.createCursor(context.getSharedStaticTestDataSet(dsdef), viewOptions);
            } catch (DataSourceException e) {
                // A data source failure becomes a compile error carrying the exception message,
                // and compilation fails.
                context.addCompileError(this, MessageFormat.format(GHMessages.TestDataLookupDefinition_couldNotCreateTestDataSet, e.getMessage()), e);
                return false;
            }
            mapper.refresh(context.getTestDataSetOptions().getTagDataStore(), cursor);
        }


        // create the internal iterator
        Node<Action> iteratorNode = parent.createNode(iterateAction);
        // append child actions
        for (TestNode child : getRoot().getChildArray()) {
            // Compilation stops at the first child that fails; children already appended stay
            // under the iterator node.
            if (!child.appendActions(iteratorNode, context)) {
                // there was a problem.
                return false;
            }
        }

        // ok
        return true;
    }

    @Override
    protected void saveActionState(Config config)
    {
        // The parameter is written at the top level of the config and the child test tree under a
        // "testTree" child; restoreActionState reads the same layout.
        m_parameter.saveState(config);

        Config subTree = config.createNew("testTree"); //$NON-NLS-1$
        super.saveActionState(subTree);
        config.addChild(subTree);
    }

    @Override
    public String getXSLFilename()
    {
        return "iteratetestdata.xsl"; //$NON-NLS-1$
    }

    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext rdc)
    {
        super.restoreActionState(config.getChild("testTree"), rdc); //$NON-NLS-1$

        m_parameter.restoreState(config);
    }

    @Override
    public EditableResource create(Project project)
    {
        return new IterateDataActionDefinition(project);
    }

    @Override
    public boolean supportsFailurePaths()
    {
        return false;
    }

    @Override
    public String getDisplayDescription()
    {
        return GHMessages.IterateDataActionDefinition_iterateOver;
    }

    @Override
    public String getDisplayType()
    {
        return GHMessages.IterateDataActionDefinition_iterateTestData;
    }

    @Override
    public String getIconURL()
    {
        return "com/talnoro/ghTester/images/iteratedataaction.gif"; //$NON-NLS-1$
    }

    @Override
    public String getType()
    {
        return DEFINITION_TYPE;
    }

    @Override
    public String getVersion()
    {
        return VERSION;
    }

    @Override
    public boolean hasResourceViewer()
    {
        return true;
    }

    @Override
    public IterateDataActionEditor getResourceViewer()
    {
        return new IterateDataActionEditor(this, getContainingTest().getTagDataStore());
    }

    /**
     * Replaces the whole parameter object; later compiles, saves and descriptions use the new one.
     */
    public void setProfile(IterateActionParameter key)
    {
        m_parameter = key;
    }


    public IterateActionParameter getProfile()
    {
        return m_parameter;
    }

    @Override
    public String generateTechnicalDescription()
    {
    	// Builds the text from optional parts, each with a leading space. For example, data set
    	// "Orders" with iterations "smoke" gives " over Orders iterations smoke"; with neither
    	// part the not-configured message is returned.
    	StringBuilder builder = new StringBuilder();
    	
    	if (m_parameter.getTestDataSetReference() != null){
    		String lastKnownResourceName = m_parameter.getTestDataSetReference().getLastKnownResourceName();
    		if (lastKnownResourceName != null){
    			builder.append(" over " + lastKnownResourceName); //$NON-NLS-1$
    		}
    	}    
    	
        if(m_parameter.getIterations()!=null && m_parameter.getIterations().length() > 0){
        	builder.append(" iterations " +  m_parameter.getIterations()); //$NON-NLS-1$
        }
        
        if (builder.toString().isEmpty()){
        	return GHMessages.IterateDataActionDefinition_notConfigured;
        }
        
        return builder.toString();
    }


    @Override
    public ResourceReference getTestDataReference()
    {
        return m_parameter.getTestDataSetReference();
    }

    private static final class MapperInfoAndWarningListener implements TestIterator.IterationListener {

        private final IterateAction iterateAction;

        private MapperInfoAndWarningListener(IterateAction iterateAction) {
            this.iterateAction = iterateAction;
        }

        @Override public void iterated(TestTask task, int iteration, int interationNumber, CursorMapper mapper) {
            // Mapper information and warnings are logged only when the iteration argument is 1, so
            // once per run rather than once per row.
            if (iteration == 1) {
                CursorMapper.logMapperInfoAndWarnings(mapper, iterateAction, task);
            }

        }
    }
}
