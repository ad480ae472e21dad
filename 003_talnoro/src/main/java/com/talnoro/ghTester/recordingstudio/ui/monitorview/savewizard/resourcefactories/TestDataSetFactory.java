/*
 * Builds CSV test data sets from recorded messaging transactions and from JDBC result sets, saves
 * each through a file data source and returns the new ids. For each messaging pattern, a
 * TransactionStreamer turns every transaction into one Chunk. Each item's repeating fields are
 * chunked in the common fork-join pool, the item chunks are merged with duplicate columns removed,
 * and then fixed field values and a group-number column are added. ChunkIterable and ChunkIterator
 * then feed the chunks row by row to the CSV writer. JDBC result sets are collected into
 * per-column value lists and streamed as a single chunk, with create driving both passes from the
 * wizard context attributes.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathProvider;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.eventmonitor.JDBCResultProperties;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset.Chunk;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset.ChunkingUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset.RemoveDuplicateColumnNamesStrategy;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData;
import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.TableIdentifier;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.lang.Visitor;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.concurrent.ForkJoinPools;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.greenhat.vie.comms.proxy.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class TestDataSetFactory implements ResourceFactory {



	/**
	 * Read once when the class loads, from the system property greenhat.default.literal.null, with
	 * "NULL" as the fallback.
	 */
	public static final String NULL = System.getProperty(
			"greenhat.default.literal.null", "NULL");

	/**
	 * Header is the grouping column followed by the pattern's column names. Each transaction
	 * becomes one chunk, built only when the row stream reaches it.
	 */
	static final class TransactionStreamer implements ChunkStreamer,
			Function<TDSMappingData.TDSMessagePattern, ItemMappingAccessorBuilder> {


		/**
		 * The LinkedHashSet keeps the grouping column first and drops repeats, e.g. grouping "G"
		 * with columns {A, G, B} gives [G, A, B].
		 */
		private static String[] getColumns(final String groupingCol, final Set<String> columns) {
			final Set<String> allColumns = new LinkedHashSet<String>();
			allColumns.add(groupingCol);
			allColumns.addAll(columns);
			return allColumns
					.toArray(new String[allColumns.size()]);
		}

		private final String[] columns;

		private final List<Transaction> transactions;

		final String groupingCol;

		/**
		 * One builder per message of the pattern, in message order; buildAccessorMap pairs them
		 * with a transaction's items by position.
		 */
		final List<ItemMappingAccessorBuilder> patterns;

		final IProgressMonitor monitor;

		TransactionStreamer(final TDSMappingData.TDSTransactionPattern pattern, final String groupingCol, final IProgressMonitor monitor) {
			this.transactions = pattern.getTransactions();
			this.groupingCol = groupingCol;
			this.monitor = monitor;
			columns = getColumns(groupingCol, pattern.getColumnNames());

			// copyOf forces the lazy transform, so each builder is created once here rather than
			// on every access to the view.
			patterns = ImmutableList.copyOf(Lists.transform(
					pattern.getMessages(), this));
		}

		/**
		 * Serves as the transform function above, building one accessor builder per message
		 * pattern.
		 */
		@Override
		public ItemMappingAccessorBuilder apply(
				final TDSMappingData.TDSMessagePattern messagePattern) {
			return new ItemMappingAccessorBuilder(messagePattern);
		}

		@Override
		public String[] getHeader() {
			// Returns a copy so callers cannot reorder the columns that ChunkIterator.visit
			// indexes by position.
			return Arrays.copyOf(columns, columns.length);
		}

		@Override
		public Iterable<Visitor<String[]>> getRowStream() {
			// The transform is lazy, so a transaction is chunked only when iteration reaches it,
			// and chunked again on each new iteration.
			return new ChunkIterable(columns, Lists.transform(transactions,
					new Function<Transaction, Chunk>() {
						@Override
						public Chunk apply(final Transaction transaction) {
							return chunkTransaction(transaction, groupingCol, patterns, monitor);
						}
					}));
		}
	}

	/**
	 * Splits a message pattern's mappings into fixed paths (outside any repeating context, one
	 * value per message) and repeating paths (inside one, possibly many rows).
	 */
	static class ItemMappingAccessorBuilder {

		private final List<PairValue<List<IPathSegment>, String>> fixedPaths = new ArrayList<PairValue<List<IPathSegment>, String>>();

		/**
		 * Keys keep the body root segment because ChunkBuilder resolves them from
		 * PathProvider.forBody, whereas fixed paths are resolved against the body node itself.
		 */
		final Map<List<IPathSegment>, String> repeatingPaths = new HashMap<List<IPathSegment>, String>();

		public ItemMappingAccessorBuilder(final TDSMappingData.TDSMessagePattern messagePattern) {
			final Map<MessageFieldNodePattern, String> mappings = messagePattern
					.getMappings().getMappingsForLayer();
			for (final Map.Entry<MessageFieldNodePattern, String> mapping : mappings
					.entrySet()) {
				final List<IPathSegment> path = PathBuilder
						.createPathFromNode(PathRoots.BODY, mapping.getKey()
								.getOutput());
				// Drops the root segment so the path can be looked up directly under the body node
				// in getNodeValue.
				final List<IPathSegment> pathWithoutRoot = path.subList(1,
						path.size());
				final MessageFieldNode node = mapping.getKey().getOutput();
				// Mappings whose output node is null add neither a fixed nor a repeating column.
				if (node != null) {
					final String colName = mapping.getValue();
					if (MessageFieldNodes.isWithinRepeatingContext(node)) {
						repeatingPaths.put(path, colName);
					} else {
						fixedPaths.add(PairValue.of(pathWithoutRoot, colName));
					}
				}
			}
		}

		/**
		 * Returns the resolved node's expression under its own field action group, or null when
		 * the path matches no node in this item's body.
		 */
		private static String getNodeValue(final RecordingStudioWizardItem item, final List<IPathSegment> path) {
			final MessageFieldNode inputBody = item.getMessage().getBody();
			final MessageFieldNode first = MessageProcessingUtils.getNode(
					inputBody, path);
			if (first != null) {
				return first.getExpression(first
						.getFieldActionGroup());
			} else {
				return null;
			}
		}

		/**
		 * Fixed values are resolved now, for this item only. Paths that do not resolve are
		 * dropped, so they add no value. The repeating map is shared by every accessor from this
		 * builder and is exposed read-only.
		 */
		public ItemMappingAccessor forItem(final RecordingStudioWizardItem item) {
			final List<PairValue<String, String>> fixedValues = new ArrayList<PairValue<String, String>>();

			for (final PairValue<List<IPathSegment>, String> entry : fixedPaths) {
				final String value = getNodeValue(item, entry.getFirst());

				if (value != null) {
					fixedValues.add(PairValue.of(value, entry.getSecond()));
				}
			}

			return new ItemMappingAccessor() {

				@Override
				public Collection<PairValue<String, String>> getFixedValueToColumnNames() {
					return Collections.unmodifiableCollection(fixedValues);
				}

				@Override
				public Map<List<IPathSegment>, String> getRepeatingPathsToColumnNames() {
					return Collections.unmodifiableMap(repeatingPaths);
				}
			};
		}
	}

	/**
	 * Fixed entries are (value, column name) pairs; repeating entries map a body path to a column
	 * name.
	 */
	static interface ItemMappingAccessor {
		Collection<PairValue<String, String>> getFixedValueToColumnNames();

		Map<List<IPathSegment>, String> getRepeatingPathsToColumnNames();
	}

	/**
	 * Can be iterated many times, because each iterator() call starts a fresh ChunkIterator over a
	 * new iterator of the chunks.
	 */
	public static class ChunkIterable implements Iterable<Visitor<String[]>> {
		private final String[] columns;

		private final Iterable<? extends Chunk> chunks;
		public ChunkIterable(final String[] columns, final Iterable<? extends Chunk> chunks) {
			this.columns = columns;
			this.chunks = chunks;
		}

		@Override
		public Iterator<Visitor<String[]>> iterator() {
			return new ChunkIterator(columns, chunks.iterator());
		}

	}

	/**
	 * Returns itself as every element. Each returned Visitor fills the caller's buffer with the
	 * current row, so it must be visited before next() is called again, since advancing changes
	 * chunk and rowIndex.
	 */
	private static  class ChunkIterator extends AbstractIterator<Visitor<String[]>> implements Visitor<String[]> {
		Chunk chunk = null;
		private int chunkSize = 0;
		private int rowIndex = -1;

		private final String[] columns;
		private final Iterator<? extends Chunk> chunks;

		public ChunkIterator(final String[] columns, final Iterator<? extends Chunk> chunks) {
			this.columns = columns;
			this.chunks = chunks;
		}

		@Override
		protected Visitor<String[]> computeNext() {
			// The loop skips empty chunks: for size 0, ++rowIndex gives 0, which is not below 0,
			// so the chunk is cleared and the next one is fetched. Chunks of sizes 2, 0 and 1
			// yield 3 rows.
			while( true ) {
				if ( chunk == null ) {
					if ( !chunks.hasNext() ) {
						return endOfData();
					}

					chunk = chunks.next();
					chunkSize = chunk.size();
					// Starts at -1 so that the pre-increment below makes the first row 0.
					rowIndex = -1;
				}

				if ( ++rowIndex < chunkSize ) {
					return this;
				}

				chunk = null;
			}
		}

		@Override
		public void visit(final String[] buffer) {
			// The buffer must hold at least columns.length slots. A column missing from the chunk,
			// or shorter than the current row, writes null; e.g. a column with 1 value gives null
			// on row index 1.
			for ( int i=0; i < columns.length; i++ ) {
				final List<String> data = chunk.getColumnData().get(columns[i]);
				if ( data != null && rowIndex < data.size() ) {
					buffer[i] = data.get(rowIndex);
				}
				else {
					buffer[i] = null;
				}
			}
		}
	}

	/**
	 * Streams one chunk built from a column-name-to-values map, with the header in the map's key
	 * order.
	 */
	static class ResultsSetDataStreamer implements ChunkStreamer {

		private final String[] columns;
		private final Chunk chunk;

		/**
		 * The row count comes from the first column's list alone; an empty map gives 0 rows.
		 */
		private static int X_getNumOfRows(final Iterable<List<String>> values) {
			final Iterator iterator = values.iterator();
			if (iterator.hasNext()) {
				final List<String> value = (List) iterator.next();
				return value.size();
			}
			return 0;
		}

		ResultsSetDataStreamer(final Map<String, List<String>> data) {
			chunk = new Chunk(data, X_getNumOfRows(data.values()));
			columns = data.keySet().toArray(new String[data.keySet().size()]);
		}

		@Override
		public String[] getHeader() {
			return Arrays.copyOf(columns, columns.length);
		}

		@Override
		public Iterable<Visitor<String[]>> getRowStream() {
			return new ChunkIterable(columns, Collections.singleton(chunk));
		}
	}

	/**
	 * Gathers the fixed (value, column) pairs of every item in the transaction and adds them to
	 * the chunk in one call.
	 */
	private static Chunk addFixedValues(Chunk chunk, final Iterable<ItemMappingAccessor> accessors) {
		final Collection<PairValue<String, String>> entries = new ArrayList<PairValue<String, String>>();
		for (final ItemMappingAccessor accessor : accessors) {
			entries.addAll(accessor.getFixedValueToColumnNames());
		}
		chunk = ChunkingUtils.addFixedValueColumn(chunk, entries);
		return chunk;
	}

	/**
	 * Empty chunks come back unchanged, so a transaction with no rows gets no group column;
	 * otherwise group 3 adds a column with the value "3".
	 */
	protected static Chunk addGroupingColumn(Chunk chunk, final String uniqueGroupingColumnName, final Integer groupIndex) {
		if (chunk.size() > 0) { // Add the group number column to non-empty chunks
			final String groupNumber = Integer.toString(groupIndex);
			chunk = ChunkingUtils.addFixedValueColumn(chunk, Collections.singleton(PairValue.of(groupNumber, uniqueGroupingColumnName)));
		}
		return chunk;
	}

	/**
	 * Column names from all result sets are concatenated in order, and the value at position i of
	 * each row goes to the column named columnNames.get(i). Repeated names share one list because
	 * the map is keyed by name. For example, one result with columns [ID, NAME] and values [7, x]
	 * gives {ID:[7], NAME:[x]}.
	 */
	protected static Map<String, List<String>> asChunkData(final List<Proxy.ResultSetInfo> results) {
		final Map<String, List<String>> data = new LinkedHashMap<String, List<String>>();  // Preserves column order

		// Make column names
		final List<String> columnNames = new ArrayList<String>();
		for (final Proxy.ResultSetInfo r : results){
			columnNames.addAll(r.getColumnNamesList());
		}

		for (final String col : columnNames) {
			data.put(col, new ArrayList<String>());
		}

		// Populate data
		for (final Proxy.ResultSetInfo r : results) {
			final List<String> row = r.getValueStringList();
			for (int i = 0; i < row.size(); i++) {
				final String columnName = columnNames.get(i);
				final List<String> columnData = data.get(columnName);
				columnData.add(row.get(i));
			}
		}

		return data;
	}


	/**
	 * Pairs item i with builder i by position, so items must not outnumber patterns, or
	 * patterns.get(i) throws.
	 */
	private static Map<RecordingStudioWizardItem, ItemMappingAccessor> buildAccessorMap( final List<RecordingStudioWizardItem> items, final List<ItemMappingAccessorBuilder> patterns) {
		final Map<RecordingStudioWizardItem, ItemMappingAccessor> accessorMap = new HashMap<RecordingStudioWizardItem, ItemMappingAccessor>(patterns.size());

		for (int i = 0; i < items.size(); i++) {
			final RecordingStudioWizardItem item = items.get(i);
			accessorMap.put(item, patterns.get(i).forItem(item));
		}

		return accessorMap;
	}

	/**
	 * Order matters: repeating chunks per item, then the merge, then fixed values, and the group
	 * column last, so its non-empty check sees the finished chunk.
	 */
	protected static Chunk chunkTransaction(final Transaction transaction, final String groupingCol,
			final List<TestDataSetFactory.ItemMappingAccessorBuilder> patterns, final IProgressMonitor monitor) {

		final Map<RecordingStudioWizardItem, ItemMappingAccessor> accessorMap = buildAccessorMap( transaction.getItems(), patterns);
		//create the chunk for the group
		final List<Chunk> chunksInGroup = chunkTransactionItems(accessorMap, transaction, monitor);

		//merge the group's chunks and remove duplicate columns.
		final Chunk groupChunk =RemoveDuplicateColumnNamesStrategy.INSTANCE.merge(chunksInGroup);

		//add in fixed values
		final Chunk withFixedValues = TestDataSetFactory.addFixedValues(groupChunk, accessorMap.values());

		//add in new grouping column to separate data from different groups.
		return TestDataSetFactory.addGroupingColumn(withFixedValues,groupingCol,transaction.getGroup());
	}

	//creates a chunk for each item of the transaction
	private static List<Chunk> chunkTransactionItems( final Map<RecordingStudioWizardItem, ItemMappingAccessor> accessorMap, final Transaction group, final IProgressMonitor monitor) {
		final List<Chunk> chunkedMessages = new ArrayList<Chunk>();

		for (final RecordingStudioWizardItem item : group.getItems()) {
			// Checked before each item, so cancelling stops the chunking and throws out through
			// the row stream to the caller.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			final Map<List<IPathSegment>, String> mappings = accessorMap.get(item).getRepeatingPathsToColumnNames();
			// The ChunkBuilder task runs in the common fork-join pool, and invoke blocks until
			// this item's chunk is built.
			final Chunk messageChunk = ForkJoinPools.commonPool().invoke(new ChunkBuilder(mappings, PathProvider.forBody(item.getMessage().getBody())));
			if (messageChunk != null) {
				chunkedMessages.add(messageChunk);
			}
			// One unit per item, matching the item count that createMessagingTestDataSet passes to
			// beginTask.
			monitor.worked(1);
		}
		return chunkedMessages;
	}

	/**
	 * SELECT gives name_firstTable, or name_ with no table found; a stored-procedure call gives
	 * name_proc_rsIndex, e.g. "orders_getItems_2"; any other statement keeps the user name. The
	 * upper-case check also matches "select".
	 */
	private static String createJdbcTdsName(final String userSpecifiedName, final String sqlStatement, final int rsIndex) {
		final Matcher callMatcher = TableIdentifier.getStoredProcedureMatcher(sqlStatement, null);
		final TableIdentifier ti = new TableIdentifier(VendorSupport.Default);
		ti.parse(sqlStatement, null);
		final String name;

		if (sqlStatement.toUpperCase().startsWith("SELECT")) {

			final Collection<IdentifiedTable> tables = ti.getTables();

			String firstTableName = "";
			for (final IdentifiedTable table : tables) {
				firstTableName = table.getName();
				break;
			}
			name = userSpecifiedName + "_" + firstTableName;
		} else if (callMatcher.lookingAt()) {

			final CalledProcedure sp = ti.getCalledProcedure();
			final String spName = sp.getName();
			name = userSpecifiedName + "_" + spName + "_" + rsIndex;

		} else {
			name = userSpecifiedName;
		}
		return name;
	}


	/**
	 * Each result set id that the user listed under "jdbc.result.sets.as.tds" becomes its own CSV
	 * data set. Items without JDBC result properties, or a context without that attribute, produce
	 * nothing.
	 */
	public static List<String> createJdbcTestDataSets(final String userSpecifiedName, final List<Transaction> transactions, final String parentId, final Project project, final WizardContext context) throws Exception {

		final List<String> listOfJdbcTdsIds = new ArrayList<String>();

		for (final Transaction transaction: transactions) {
			for (final RecordingStudioWizardItem item : transaction.getItems()) {

				final RecordingStudioEvent event = item.getEvent();
				final JDBCResultProperties jdbcProperties = RecordingStudioEvent.getResultProperties(event);
				if (jdbcProperties == null) {
					continue;
				}
				// Re-read for each item; if the attribute is absent, no result sets of this item
				// are saved.
				final Collection<String> dBResultSets = (Collection<String>) context.getAttribute("jdbc.result.sets.as.tds");
				if (dBResultSets == null) {
					continue;
				}
				final String sqlStatement = event.getDescription().trim();

				for (final String id: jdbcProperties.getResultSetIDs()) {
					if (!dBResultSets.contains(id)) {
						continue;
					}
					final List<Proxy.ResultSetInfo> results = jdbcProperties.getResultSetbyId(id);
					final ChunkStreamer streamer = new ResultsSetDataStreamer(asChunkData(results));
					final String name = createJdbcTdsName(userSpecifiedName, sqlStatement, jdbcProperties.getRSIndexById(id));

					// saveTestData returns null when saving fails, and that null is still added to
					// the list.
					listOfJdbcTdsIds.add(saveTestData(project,parentId, name, streamer));
				}
			}
		}
		return listOfJdbcTdsIds;
	}



	/**
	 * The monitor is sized by the pattern's item count and is finished in finally, even when
	 * chunking is cancelled or throws.
	 */
	public static String createMessagingTestDataSet(final String name, final String parentId, final Project project,
			final String groupingCol, final TDSMappingData.TDSTransactionPattern pattern,  final IProgressMonitor monitor) {

		monitor.beginTask(GHMessages.TestDataSetFactory_SavingTestData, RecordingStudioWizardUtils.getItemCount(pattern.getTransactions()));
		try {
			final ChunkStreamer testData = new TransactionStreamer(pattern, groupingCol, monitor);
			return saveTestData(project,parentId, name, testData);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Messaging sets come first, one per transaction pattern, each on a SubProgressMonitor sized
	 * by its item count. JDBC sets follow, per artifact and only for its JDBC transactions. A
	 * failure for one artifact is printed and the remaining artifacts are still processed.
	 */
	private static List<String> createTestDataSets(final WizardContext context,
			final IProgressMonitor monitor) {
		final List<String> newTestDataSetIds = new ArrayList<String>();

		//Create messaging test data sets
		final TDSMappingData mappingData = TDSMappingData.getFromContext(context);
		final String uniqueGroupingColumnName = mappingData.getUniqueGroupingColumnName();
		for (final TDSMappingData.TDSTransactionPattern pattern : mappingData.getTransactionPatterns()) {

			final String name = getName(context, pattern.getTransactions());
			final String parentId = pattern.getMonitorData().getResourceId();
			final Project project = (Project) context.getAttribute("project");
			newTestDataSetIds.add(createMessagingTestDataSet(name, parentId, project,
					uniqueGroupingColumnName, pattern, new SubProgressMonitor(monitor,
							RecordingStudioWizardUtils.getItemCount(pattern.getTransactions()))));
		}

		//Create JDBC test data sets
		for (final ArtifactProvider.Artifact artifact: ArtifactProvider.getArtifacts(context)) {

			List<Transaction> groups = artifact.getTransactions();

			//Filter down to JDBC transactions

			groups = RecordingStudioWizardUtils.filterJdbc(groups, true);
			// getName reads the first group, so it is only called when at least one JDBC
			// transaction remains.
			if (groups.size() > 0) {
				final String name = getName(context, groups);
				final String parentId = artifact.getMonitorData().getResourceId();

				final Project project = (Project) context.getAttribute("project");
				try {
					newTestDataSetIds.addAll(createJdbcTestDataSets(name, groups, parentId, project, context));
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}

		return newTestDataSetIds;
	}

	/**
	 * Applies the context's "name.function" to the event of the first group's item; groups must
	 * not be empty.
	 */
	private static String getName(final WizardContext context, final Collection<Transaction> groups) {
		final Function<RecordingStudioEvent, String> nameFunction = (Function<RecordingStudioEvent, String>) context.getAttribute("name.function");
		final RecordingStudioWizardItem firstItem = groups.iterator().next().getItem(); //Name based on first item in first group
		return nameFunction.apply(firstItem.getEvent());
	}

	/**
	 * Writes the streamer as CSV into an input stream that try-with-resources closes. Returns the
	 * new item's id, or null if saving threw or returned no item.
	 */
	private static String saveTestData(final Project project, final String parentId, final String name, final ChunkStreamer data) {
		String result = null;
		try {
			final FileDataSourceDefinition definition = FileDataSourceDefinition.createCsv(project);
			try (InputStream is = CsvChunkStreamerWriter.toInputStream(data, definition)) {
				final IApplicationItem item = FileDataSourceDefinition.saveCsv(parentId, name, definition, is);
				if (item != null) {
					result = item.getID();
				}
			}
		} catch (final ApplicationModelException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Total work is the size of the "events" list; the sub-monitors of createTestDataSets draw
	 * from this total.
	 */
	@Override
	public List<String> create(final WizardContext context, final ProblemsModel model, final IProgressMonitor monitor) {
		try {
			final List<RecordingStudioWizardItem> items = (List<RecordingStudioWizardItem>) context.getAttribute("events");
			monitor.beginTask(GHMessages.TestDataSetFactory_creatingTestData, items.size());
			return createTestDataSets(context, monitor);
		}
		finally {
			monitor.done();
		}
	}

}
