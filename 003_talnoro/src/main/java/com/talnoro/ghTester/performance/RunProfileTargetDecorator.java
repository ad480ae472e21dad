/*
 * Wraps a run profile so that its compiled action tree repeats the profile's test at a target rate
 * instead of as a fixed set of instances. appendActions first lets the decorated profile build its
 * tree with one instance. It then builds a TargetIterationAction from the test's transaction
 * definitions, an optional grouped data cursor, a pace controller and a timing reporter factory,
 * and moves the decorated child beneath it. Any parse, mapper or data failure becomes a compile
 * error and makes appendActions return false.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.testData.ViewOptions;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.IterateActionParameter;
import com.talnoro.ghTester.gui.RunProfileResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.http.MasterAPI;
import com.talnoro.ghTester.performance.model.LoadDistributionType;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.InputProvider;
import com.talnoro.ghTester.runtime.actions.iterateaction.ConcurrentIterationChildTaskProvider;
import com.talnoro.ghTester.runtime.actions.iterateaction.SlaveDbApiTimingReporterFactory;
import com.talnoro.ghTester.runtime.actions.iterateaction.TagApplicator;
import com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.TargetSleeperPaceController;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagExpressions;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decorates a run profile so that its test is iterated at a target count per
 * target period, with the timings reported through the slave database API.
 */
@SuppressWarnings("nls")
public class RunProfileTargetDecorator extends RunProfileResource {

	/**
	 * Passed by reference to every timing reporter factory this decorator creates.
	 */
	private final Future<Long>[] m_dtFK;
	private final RunProfileResource m_decoratedProfile;
	private final int m_targetCount;
	/**
	 * The initial 1000 never survives, because the constructor always overwrites it with the
	 * supplied period.
	 */
	private int m_targetPeriod = 1000;
	private final SlaveDbAPI m_slaveDbAPI;
	private final int m_maxTaskPoolThreads;
	private final LoadDistributionType m_loadDistributionType;

	/** Indicates if we have shown timed section warnings... so we never show them again; */
	private static boolean				s_showTimedSectionWarnings 		= true;

	public RunProfileTargetDecorator(Project project, RunProfileResource runProfileResource, int targetCount, int targetPeriod, SlaveDbAPI slaveDbAPI, Future<Long>[] dtFK, int maxTaskPoolThreads, LoadDistributionType ldt) {
		super(project);
		m_dtFK = dtFK;
		m_decoratedProfile = runProfileResource;
		m_targetCount = targetCount;
		m_targetPeriod = targetPeriod;
		m_slaveDbAPI = slaveDbAPI;
		m_maxTaskPoolThreads = maxTaskPoolThreads;
		m_loadDistributionType = ldt;
	}

	/**
	 * The parent tree is only restructured after every other step has succeeded, because the node
	 * moves are the last statements in the try block.
	 */
	@Override
	public boolean appendActions(Node<Action> parent, CompileContext context) {
		// First get the decorated behaviour
		IterateActionParameter props = m_decoratedProfile.getIterateActionParameter();
		// Forces the decorated profile to compile a single instance, so rate and concurrency come
		// from the pace controller and the task pool of the iteration action built below.
		props.setInstances(new TagExpressions.IntTagExpression(1)); // Run a single instance
		boolean ret= m_decoratedProfile.appendActions(parent, context);
		if (ret) {
			try {


				// ...ok so we have the decorated behaviour, now we should create our own iterator

				TestDefinition td = (TestDefinition)context.getReferencedResource(props.getTestReference().getResourceID());

				ChildTestTaskProvider cictp = new ConcurrentIterationChildTaskProvider(td, context, getProject());

				TestDefinitionTransactionParser transParser = new TestDefinitionTransactionParser();
				TransactionDefinition[] transDefs = new TransactionDefinition[0];

				MasterAPI masterAPI = null;

				// The flag is static, so only the first decorator compiled in this JVM hands the
				// master API to the parser, and every later call passes null.
				if( s_showTimedSectionWarnings ){
					masterAPI = (MasterAPI) context.getProperty("masterAPI");
					s_showTimedSectionWarnings = false;
				}

				transDefs = transParser.parse(td, masterAPI);
				// Kept at -1 for every run type other than DURATION_ID.
				long maxDuration = -1L;
				// DURATION_ID runs for a duration
				if( props.getRunType() == IterateActionParameter.DURATION_ID ) {
					maxDuration = props.getDuration();
				}

				// The mapper is built against the test's own tag data store; when data is grouped,
				// it is refreshed below with a cursor over the grouped view.
				CursorMapper mapper = m_decoratedProfile.createMapper(TestDataSetOptions.createFromEnvironment(td.getTagDataStore(), context.getEnvironmentID()));

				IterateActionParameter param = m_decoratedProfile.getIterateActionParameter();
				if (param.getGroupDataByID() != null) {
					String datasetID = param.getGroupDataByID();
					TestDataSetOptions dataSetOptions = TestDataSetOptions.createFromEnvironment(
							context.getCompiledTagDataStore(), context.getEnvironmentID());
					Cursor cursor = null;
					try {
						EditableResource er = context.getReferencedResource( param.getTestDataSetID() );
						if (er instanceof DataSourceDefinition) {
							DataSourceDefinition dataset = (DataSourceDefinition) er;
							cursor = dataset.createCursor(dataSetOptions, context.getProgressMonitor(), ViewOptions.withGroups(param.getGroupDataByID(), true));
						}
					} catch (DataSourceException e) {
						Logger.getLogger(RunProfileTargetDecorator.class.getName()).log(Level.SEVERE, null, e);
					}

					// The cursor stays null when the referenced resource is not a
					// DataSourceDefinition or when createCursor threw, which was already logged;
					// either way compilation stops with a compile error.
					if (cursor == null) {
						context.addCompileError(this, MessageFormat.format(GHMessages.RunProfileTargetDecorator_failedToCreateCursor, param.getGroupDataByID()));
						return false;
					}
					mapper.refresh(context.getCompiledTagDataStore(), cursor);
				}

				// Every type other than FRONT_LOADED, including null, gets the even controller;
				// both controllers take the same values, e.g. count 10 and period 1000 ask for 10
				// iterations per period of 1000.
				TargetIterationAction.IterationPaceController paceController = m_loadDistributionType == LoadDistributionType.FRONT_LOADED
						? TargetSleeperPaceController.frontLoaded(m_targetCount, m_targetPeriod)
						: TargetSleeperPaceController.even(m_targetCount, m_targetPeriod);

				// maxDuration stays -1 unless the run type is DURATION_ID, and the tag applicator
				// is null when the mapper is null.
				TargetIterationAction tia = new TargetIterationAction(
						maxDuration,
						paceController,
						createIterator(props),
						null,
						cictp,
						new SlaveDbApiTimingReporterFactory(m_slaveDbAPI, m_dtFK, transDefs),
						m_maxTaskPoolThreads,
						createTagApplicator(mapper));
				
				// Move the children onto our new iterator
				Node<Action> newTree = new Node<Action>();
				Node<Action> lsaNode = newTree.createNode(new SynchroniseAction());
				Node<Action> tiaNode = lsaNode.createNode(tia);
				
				// getChild(1) is read again on the next line after this move, so these two
				// statements must stay in this order.
				tiaNode.moveNode(null, parent.getChild(1));
				parent.moveNode(parent.getChild(1), lsaNode);

			} catch( GHException ex) {
				// All three failure kinds end the same way: the message is recorded against this
				// decorator and false is returned.
				context.addCompileError( this, ex.getMessage() );
				ret = false;
			} catch( TestDefinitionTransactionParser.TransactionParseException ex ) {
				context.addCompileError( this, ex.getMessage() );
				ret = false;
			} catch (MapperCreationException mce) {
				context.addCompileError(this, mce.getMessage());
				ret = false;
			}
		}
		return ret;
	}
	

	/**
	 * Answers every input request with cancel, so applying mappings during a run never waits on a
	 * prompt.
	 */
	private static final InputProvider CANCEL_INPUT = new InputProvider() {
		@Override
		public int getInput(Map<String, String> properties, int mode, String title, String message, long timeout) {
			return InputProvider.CANCEL_OPTION;
		}

		@Override
		public String convertOptionToString(int option) {
			return "";
		}
		
	};

	/**
	 * Returns null for a null mapper. Otherwise each applyNextValues call consumes one row from
	 * the mapper's current cursor.
	 */
	private static TagApplicator createTagApplicator(final CursorMapper mapper) {
		if (mapper == null) {
			return null;
		}
		return new TagApplicator() {

			@Override
			public void applyNextValues(TagDataStore tagDataStore) {
				mapper.applyMappings(CANCEL_INPUT, tagDataStore, nextRow(), false);
			}

			@Override
			public void close() {
				mapper.close();
			}

			// getAndIncrement advances the cursor, so each call yields the next row; with no
			// cursor, a null row is passed to applyMappings.
			private Object[] nextRow() {
				Cursor cursor = mapper.getCursor();
				if (cursor != null) {
					return cursor.getAndIncrement();
				}
				return null;
			}
			
			@Override
			public void validate(TagDataStore tagDataStore) {
				// Collects every missing tag name before failing, so a single TagNotFoundException
				// reports all of them.
				List<String> missing = new ArrayList<String>();
				Iterator<String> iter = mapper.getTagNames();
				while (iter.hasNext()) {
					String tagName = iter.next();
					if (!tagDataStore.contains(tagName)) {
						missing.add(tagName);
					}
				}
				if (!missing.isEmpty()) {
					throw new TagNotFoundException(missing);
				}
			}
		};
	}

}
