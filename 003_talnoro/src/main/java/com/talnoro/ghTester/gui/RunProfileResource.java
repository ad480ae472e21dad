package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.actions.BasicActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.MultipleInstanceContainerAction;
import com.talnoro.ghTester.runtime.actions.ParallelTaskAction;
import com.talnoro.ghTester.runtime.actions.RandomSleepAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.AllDataIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.DurationIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.ForeverIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.ListIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.NTimesIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.OnceIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.TestIterator;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.NumericSet;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A Resource that can execute a Test.  Provides an iteration strategy of possible
 * N executions of the same test against a Test Data file from which inputs and
 * expected results can be taken.
 */
@Deprecated
public class RunProfileResource extends AbstractEditableResource implements ActionNodeProvider {

	public static final String RUN_PROFILE_PROPERTIES = "properties";

	/** Value to use when storing this type of resource within XML */
	public static final String TEMPLATE_TYPE = "run_profile_resource";

	private IterateActionParameter m_properties;

	/**
	 * New Resource, for editing in the Project Panel.
	 * @param project
	 */
	public RunProfileResource(Project project) {
		super(project);
	}


	/**
	 * @see com.talnoro.ghTester.gui.EditableResource#getType()
	 */
	@Override
	public String getType() {
		return RunProfileResource.TEMPLATE_TYPE;
	}


	@Override
	public boolean appendActions(final Node<Action> parent, final CompileContext context) {
		final IterateActionParameter props = getIterateActionParameter();

		//  This scenario can contain the execution of multiple instances of the same test concurrently.
		//  If there is only a single instance then this is spotted and code takes a shortcut to simply
		//  execute the single instance of the test.
		int instances;
		try {
			// A value below 2, including zero or a negative count, takes the single-instance
			// branch below. A tag that cannot be found or a non-numeric value becomes a compile
			// error.
			instances = props.getInstances().getInt(getTagDataStore());
		} catch (final TagNotFoundException|NumberFormatException e) {
			context.addCompileError(this, ExceptionUtils.throwableToString(e), e);
			return false;
		}

		if (instances < 2) {
			/*
           *  Just add the root of the test as a sibling to the node that delivered the run profile.
           */
			return X_executeTestInstance(parent, context);
		}
		else {
			// Synchronise the parents workplace so that each parallel test has its own instance of the stores.
			parent.addNode(new SynchroniseAction());
			
			// The container of parallel instances hangs under its own SynchroniseAction node. A
			// further SynchroniseAction is appended to the parent after the loop.
			final Node<Action> syncAction = parent.createNode( new SynchroniseAction() );
			final MultipleInstanceContainerAction mica = new MultipleInstanceContainerAction();
			final Node<Action> micaNode = syncAction.createNode(mica);


			// Build a placeholder binding for each inbound tag.
			Map<String, String> bindings = null;
			if(context.getInboundBindings() != null) {
				bindings = new HashMap<String, String>();
				for(final String tagName : context.getInboundBindings().keySet()) {
					bindings.put(tagName, "%%" + tagName + "%%");
				}
			}

			for(int i = 0; i < instances; ++i) {

				final Node<Action> root = new Node<Action>();
				// Every instance is compiled against the same context, so its variables are reset
				// before each compile.
				context.resetVars();

				// If any instance fails to compile, the whole run profile fails. Instances already
				// added to the container stay in the tree.
				if(!X_executeTestInstance(root, context)) {
					return false;
				}

				// Instance names are 1-based, for example "Test Instance 1" to "Test Instance 3"
				// for three instances.
				final String name = "Test Instance " + (i + 1);

				ChildTestTaskProvider ctp = null;
				try {
					// A runtime failure here becomes a compile error, so the caller gets false
					// instead of an exception.
					ctp = mica.createTaskProvider(root, context, getProject());
				} catch(final RuntimeException ex) {
					context.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
					return false;
				}

				final ParallelTaskAction pta = new ParallelTaskAction(new BasicActionDefinitionDescriptor(name), ctp, null, true);

				micaNode.addNode(pta);
			}

			parent.addNode(new SynchroniseAction());
		}

		return true;
	}

	public static class MapperCreationException extends Exception {
		private static final long serialVersionUID = 1L;
		
		public MapperCreationException(final String msg) {
			super(msg);
		}
	}
	
	/**
	 * Create the cursor mapper to be used to map the test data set columns
	 * to the corresponding tags. Test results are recorded for each row of the 
	 * TDS.
	 * 
	 * @param options with which the data set is being run.
	 * 
	 * @return fully populated cursor mapper
	 * @throws MapperCreationException if the mapper or test data set could not be created correctly
	 */
	public CursorMapper createMapper( final TestDataSetOptions options ) throws MapperCreationException {
		final IterateActionParameter props = getIterateActionParameter();
		CursorMapper mapper = null;
		// When mappings are disabled, this returns null and no test data set is looked up.
		if ( !props.isDisableMappings() ) {
			EditableResource tdsRes = null;
		    mapper = props.getMapper();
		    // With no test data set ID, the stored mapper is returned without being refreshed.
		    if (props.getTestDataSetID() != null && props.getTestDataSetID().length() > 0) {
			    try {
			        // If test data id has been specified create an mapper by looking up the TDS
			        // and mapping its column to runtime tag definitions.
			        if ( !"".equals(props.getTestDataSetID().trim()))
			        	tdsRes = getProject().getApplicationModel().getEditableResource(props.getTestDataSetID());
	
				    // An ID that is only whitespace also leaves tdsRes null and ends up here.
				    if ( tdsRes == null ) {
						throw new MapperCreationException( "The test data set '" + props.getTestDataSetID() + "' does not exist" );
					}
					else if ( tdsRes instanceof DataSourceDefinition ) {
						final DataSourceDefinition tds = (DataSourceDefinition)tdsRes;
				        try {
							final Cursor cursor = tds.createCursor( options, new NullProgressMonitor() );
							mapper.refresh(options.getTagDataStore(), cursor );
				        } catch (final Exception ex) {
				        	throw new MapperCreationException( "Could not create test data set: " + ex.getMessage() );
				        }
					}
					else {
						throw new MapperCreationException( "'" + props.getTestDataSetID() + "' does not contain a test data set definition" );
					}
			    } catch (final Exception e) {
			        // This catch also takes the MapperCreationExceptions thrown above, so callers
			        // only ever see this message.
			        throw new MapperCreationException( "Could not create test data set" + props.getTestDataSetID() );
			    }
		    }
			
		}
		
		return mapper;
	}
	
	/**
	*  Compile a single instance of the test.
	*/
	private boolean X_executeTestInstance(final Node<Action> parent, final CompileContext context) {
		final IterateActionParameter props = getIterateActionParameter();

		TestDefinition tder = null;
		// A null or empty test ID is a compile error, not a skip.
		if (props.getTestID() != null && !props.getTestID().equals("")) {
			try {
				// A referenced resource that is not a TestDefinition fails the cast and is
				// reported as "could not create test".
				tder = (TestDefinition) context.getReferencedResource(props.getTestID());
			}
			catch (final Exception e) {
				context.addCompileError(this, MessageFormat.format(GHMessages.RunProfileResource_couldNotCreateTest, new Object[] {props.getTestID(), ExceptionUtils.throwableToString(e)}), e);
				return false;
			}
		}
		else {
			context.addCompileError(this, GHMessages.RunProfileResource_thereIsNoTestSpecified);
			return false;
		}

		if (tder == null) {
			context.addCompileError(this, MessageFormat.format(GHMessages.RunProfileResource_testDoesNotExist, new Object[] {props.getTestID()}));
			return false;
		}
		else {
			final TestDefinition td = tder;

			// Do not allow the execution of an empty test.
			if (td.getActionTree().getChildCount() == 0) {
				context.addCompileError(this, MessageFormat.format(GHMessages.RunProfileResource_cannotExecute, new Object[] {props.getTestID()}));
				return false;
			}


			// If the Test has a description, then we override the Run Profile Properties with this description.
			if (td.getBusinessDescription() != null && td.getBusinessDescription().length() > 0) {
				// This changes the shared parameter object, so the business description stays in
				// the stored properties after the compile.
				props.setTestDescription(td.getBusinessDescription());
			}

			// The context keeps these properties so that task creation can later read the
			// continue-on-fail flag and the maximum test time.
			context.setRunProfileProperties(props);

			// Create an Action that will iterate over whatever the Iterate Properties say, and build it into the
			// structure of the Test.
			// If something goes wrong, then add a compile error to the Context and return false to the caller
			// to indicate to them that something was wrong and an error has been logged.

			IterateAction iterateAction = null;
			try {
				iterateAction = createIterateAction(context);
            } catch (final GHException ex) {
                context.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
                return false;
            }
			
			X_setIterateDelay(iterateAction);

			if (props.isUseMaxIterationTime()) {
				iterateAction.setMaxIterationTime(props.getMaxIterationTime());
			}
			else {
				// Null clears any time limit left on the action.
				iterateAction.setMaxIterationTime(null);
			}

			// The test's actions go under the iteration node, so the whole test tree is repeated
			// on each iteration.
			final Node<Action> itNode = parent.createNode(iterateAction);

			// Now translate the Test Definition's Business Logic tree into a Run Logic tree.
			// If something goes wrong, then add a compile error to the CompileContext and return false to the caller
			// to indicate to them that something was wrong and an error has been logged.
			return td.appendActions(itNode, context);

		}   // Test Definition is loaded okay
	}
	private IterateAction createSharedIterateAction(final CompileContext context) throws GHException {
		// The iterator is created once per context. Every instance then wraps that same iterator,
		// so the instances draw rows from one shared sequence.
		if (context.getSharedIterator() == null) {
			context.setSharedIterator(createIterator(getIterateActionParameter()));
		}
		return new IterateAction(context.getSharedIterator());
	}

	// Run types: 0 once, 1 n times, 2 forever, 4 for duration, 5 list of rows, 6 all rows.
	protected TestIterator createIterator(final IterateActionParameter props) throws GHException {
		// Run type 3, or any value not listed, is rejected below.
		if (props.getRunType() == IterateActionParameter.FOREVER_ID) {
			return new ForeverIterator(null);
		} else if(props.getRunType() == IterateActionParameter.DURATION_ID) {
			return new DurationIterator(null, props.getDuration());
		} else if(props.getRunType() == IterateActionParameter.ONCE_ONLY_ID) {
			return new OnceIterator();
		} else if(props.getRunType() == IterateActionParameter.N_TIMES_ID) {
			try {
				return new NTimesIterator(null, Integer.parseInt(props.getIterations()));
			} catch(final NumberFormatException nfe) {
				throw new GHException("The specified number of iterations (" + props.getIterations() + ") is not an integer", nfe);
			}
		} else if(props.getRunType() == IterateActionParameter.ITERATIONS_ID || props.getRunType() == IterateActionParameter.ALL_TEST_DATA_ID) {
			String list = props.getIterations();
			if (props.getRunType() == IterateActionParameter.ALL_TEST_DATA_ID) {
				// "All rows" ignores any row list that was entered.
				list = "";
			}
			try {
				// A null or blank list means every row, the same as run type 6.
				if (list == null || list.trim().equals("")) {
					return new AllDataIterator(null);
				}
				return new ListIterator(null, new NumericSet(list));
			} catch (final IllegalArgumentException iae) {
				throw new GHException(iae);
			}
		} else {
			throw new GHException("Unsupported iteration type: " + props.getRunType());
		}
	}

	private IterateAction createIterateAction(final CompileContext context) throws GHException {
		final IterateActionParameter props = getIterateActionParameter();
		int instances;
		try {
			instances = props.getInstances().getInt(getTagDataStore());
		} catch (final TagNotFoundException|NumberFormatException e) {
			throw new GHException("The specified number of instances is invalid", e);
		}

		// A shared iterator is used only when there is more than one instance and interleaving is
		// on. Otherwise each instance iterates on its own.
		if (instances > 1 && props.isInterleaveTestData()) {
			return createSharedIterateAction(context);
		}

		if(props.getRunType() == IterateActionParameter.N_TIMES_ID) {
            try {
                return new IterateAction(new NTimesIterator(null, Integer.parseInt(props.getIterations())));
			} catch(final NumberFormatException nfe) {
				throw new GHException("The specified number of iterations (" + props.getIterations() + ") is not an integer", nfe);
			}
		} else if(props.getRunType() == IterateActionParameter.FOREVER_ID) {
			return new IterateAction(new ForeverIterator(null));
		} else if(props.getRunType() == IterateActionParameter.ITERATIONS_ID || props.getRunType() == IterateActionParameter.ALL_TEST_DATA_ID) {
			String list = props.getIterations();
			if (props.getRunType() == IterateActionParameter.ALL_TEST_DATA_ID) {
				list = "";
			}
            try {
                if (list == null || list.trim().length() == 0) {
                	return new IterateAction(new AllDataIterator(null));
                }
                else {
                    return new IterateAction(new ListIterator(null, new NumericSet(list)));
                }
            } catch (final IllegalArgumentException iae) {
                throw new GHException(iae.getMessage(), iae);
            }
		} else if(props.getRunType() == IterateActionParameter.DURATION_ID) {
			return new IterateAction(new DurationIterator(null, props.getDuration()));
		} else {
			// Unlike createIterator, any unrecognised run type, including 3, quietly falls back to
			// a single run.
			return new IterateAction(new OnceIterator());
		}
	}

	public IterateActionParameter getIterateActionParameter() {
		// Created lazily, so this never returns null, even before any state has been restored.
		if (m_properties == null) {
			m_properties = new IterateActionParameter();
		}
		return m_properties;
	}

	/**
	 * @see com.talnoro.ghTester.gui.EditableResource#create(com.talnoro.ghTester.project.core.Project)
	 */
	@Override
	public EditableResource create(final Project imiProject) {
		return new RunProfileResource(imiProject);
	}

	/**
	 * @see com.talnoro.ghTester.gui.EditableResource#getVersion()
	 */
	@Override
	public String getVersion() {
		return "1.0"; //$NON-NLS-1$
	}

	/**
	 * @see com.talnoro.ghTester.gui.EditableResource#getResourceViewer()
	 */
	@Override
	public ResourceViewer getResourceViewer() {
		return null;
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	/**
	 * @see com.talnoro.ghTester.gui.EditableResource#restoreResourceState(com.talnoro.config.Config, com.talnoro.ghTester.gui.ResourceDeserialisationContext)
	 */
	@Override
	public void restoreResourceState(final Config config, final ResourceDeserialisationContext context) {
		final Config props = config.getChild(RUN_PROFILE_PROPERTIES);
		// If the child is missing, the default parameters are kept.
		if (props != null) {
			getIterateActionParameter().restoreState(props);
		}
	}

	/**
	 * @see com.talnoro.ghTester.gui.EditableResource#saveResourceState(com.talnoro.config.Config)
	 */
	@Override
	public void saveResourceState(final Config config) {
		final Config props = config.createNew();
		getIterateActionParameter().saveState(props);
		// The name has to match RUN_PROFILE_PROPERTIES, because restoreResourceState looks the
		// child up by that name.
		props.setName(RUN_PROFILE_PROPERTIES);
		config.addChild(props);
	}

	/**
	 * Sets a random delay between iterations when one is enabled in the properties.
	 */
	private void X_setIterateDelay(final IterateAction iterateAction) {
		RandomSleepAction sleepAction = null;

		IterateActionParameter props = getIterateActionParameter();
		if (props.isDelayEnabled()) {
			int distType = SleepActionUtils.translateEditToRuntimeDistType(props.getDelayProperties().getEditTimeDistType());

			// A negative translated type means no iteration delay is set, even though delay is
			// enabled.
			if (distType >= 0) {
				sleepAction = new RandomSleepAction(
					new BasicActionDefinitionDescriptor("_iterationDelay"),
					props.getDelayProperties().getMin(),
					props.getDelayProperties().getMax(),
					distType, true);
				iterateAction.setIterationDelay(sleepAction);
			}
		}
	}
}
