/*
 * Generates test resources, and optionally one stub, for a single operation in an application
 * model, each built from one combination of field occurrence counts ("structure") and
 * content-command indices ("contents"). generateTests turns the per-path option lists into rows of
 * overrides, either every combination or a minimal cycling cover. It then walks structure rows
 * inside content rows, naming and populating one test per pair. Population goes through a
 * MessageActionPopulator whose field-node settings are wrapped by
 * MEPTestsMessageFieldNodeSettings, so each row's occurrence and content overrides apply while the
 * message tree is built. In data-driven mode, only the first content combination produces test
 * items; every combination instead adds a row of values that is written to one .xls data file at
 * the end. Listeners registered through addTestGeneratorListener are told about every test or stub
 * added to the model.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.PathNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.impl.DefaultApplicationItem;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.EditableRecordable;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.design.ui.componentview.actions.testdata.EditTestDataWizardUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class MEPTestGenerator {

	static final Logger log = Logger.getLogger(MEPTestGenerator.class.getName());
	/**
	 * generateTests builds rows only for ALL_COMBINATIONS and MINIMAL_COVERAGE in its structure
	 * and contents switches; DATA_DRIVEN is tested on its own argument, contentsDataDrivenMode.
	 */
	public enum GenerationMode {
		ALL_COMBINATIONS(GHMessages.MEPTestGenerator_everyCombination), 
		MINIMAL_COVERAGE(GHMessages.MEPTestGenerator_minCombination), 
		INCLUDE_OPTIONAL_FIELDS(GHMessages.MEPTestGenerator_includeOptionalFields),
		FIXED(GHMessages.MEPTestGenerator_FixedCombination),
		DATA_DRIVEN(GHMessages.MEPTestGenerator_DataDrivenCombination);
		

		private String m_displayDescription;
		GenerationMode(String displayDescription) {
			m_displayDescription = displayDescription;
		}

		public String getDisplayDescription() {
			return m_displayDescription;
		}
	}
	
	
	/**
	 * Caps how many option names go into one structure or contents name part, so a name holds at
	 * most two "x X n" or "x = v" pieces.
	 */
	private static final int m_displayedVariations = 2;
	/**
	 * Character class of backslash, slash, colon, asterisk, question mark, double quote, angle
	 * brackets and pipe, stripped from generated test names because a name is also used as the
	 * .xls file name in data-driven mode.
	 */
	private static final String RESERVEDCHARS_REGEX = "[\\\\/:\\*\\?\"<>/|]";

	private final IApplicationModel model;
	private final String parentItemID;
	private final String operationID;
	private final boolean generateContractTests;
	private final boolean generateStubs;
	private final Project project;
	private final MessageFieldNodeSettings startSettings;
	private final MessageFieldNodeSettings endSettings;
	private final IProgressMonitor monitor;
	private final SchemaProperties startProps;
	private final SchemaProperties endProps;
	/**
	 * A set, so adding the same listener twice notifies it once, and notification order is not
	 * defined.
	 */
	private final Set<TestGeneratorListener> m_listeners = new HashSet<TestGeneratorListener>();
	/**
	 * Set on each generateTests call and read later by name building, generateTest and the
	 * settings wrapper's getOverridingExpression.
	 */
	private boolean isDataDriven = false;
	/**
	 * One ordered map per content combination in data-driven mode, from tag name to generated
	 * value; the last element is the row being filled by the current population.
	 */
	private final List<Map<String, String>> dataDrivenTestDataMapList = new ArrayList<>();
	/**
	 * Held as a field because createAndGetDataDrivenTestDataFilePath reads it to build the data
	 * file name; the loops set it just before each generateTest call.
	 */
	private String testName = null;
	/**
	 * Counts the rows added to dataDrivenTestDataMapList; isFirstDataDrivenTestData compares it
	 * with 1.
	 */
	private int numberOfDataDrivenTestData;
	/**
	 * Set once, when the first data-driven test is added, and used by the final writeExcelData
	 * call.
	 */
	private File dataDrivenTestDataFilePath;
	
	public MEPTestGenerator(IApplicationModel model, String parentItemID, String operationID,
			Project project, IProgressMonitor monitor, MessageFieldNodeSettings startSettings,
			MessageFieldNodeSettings endSettings, SchemaProperties startProps, SchemaProperties endProps,
			boolean generateContractTests, boolean generateStubs) {
		this.model = model;
		this.parentItemID = parentItemID;
		this.operationID = operationID;
		this.project = project;
		this.monitor = monitor;
		this.startSettings = startSettings;
		this.endSettings = endSettings;
		this.startProps = startProps;
		this.endProps = endProps;
		this.generateContractTests = generateContractTests;
		this.generateStubs = generateStubs;
	}
	

	/**
	 * Returns false only when generation stops on the thread's interrupt flag; an
	 * ApplicationModelException for one test is logged and does not change the result. Keys are
	 * sorted so name parts come out in a stable order.
	 */
	public boolean generateTests(GenerationMode structureMergeMode, Map<String, List<Integer>> structureMappings,
			GenerationMode contentsMergeMode, GenerationMode contentsDataDrivenMode, Map<String, IContentsCommand> contentCommands) {

		List<Map<String, Integer>> occurenceMap = null;
		List<Map<String, Integer>> contentsIndices = null;
		
		// Only the two listed modes build structure rows; the private generateTests reads the size
		// of the list this produces.
		switch (structureMergeMode) {
			case ALL_COMBINATIONS:
				occurenceMap = getMaximumCombinationsOccurenceList(structureMappings); 
				break;
			case MINIMAL_COVERAGE:
				occurenceMap = getMinimalCoverageOccurenceList(structureMappings); 
				break;
			default:
				break;
		}
		
		// Content rows hold indices into each IContentsCommand, not values; the values are
		// produced later by generateContents during population.
		switch (contentsMergeMode) {
			case ALL_COMBINATIONS: contentsIndices = getMaximumCombinationsContentsList(contentCommands); break;
			case MINIMAL_COVERAGE: contentsIndices = getMinimalCoverageContentsList(contentCommands); break;
			default:
		}
		
		// Must be set before the private generateTests runs, because it decides whether rows are
		// collected and whether expressions become placeholders.
		isDataDriven = contentsDataDrivenMode.equals(GenerationMode.DATA_DRIVEN);

		List<String> orderedStructureKeys = new ArrayList<>(structureMappings.keySet());
		List<String> orderedContentsKeys = new ArrayList<>(contentCommands.keySet());

		Collections.sort(orderedStructureKeys);
		Collections.sort(orderedContentsKeys);

		boolean ret = true;
		// The overload is chosen by parameter types; the private one throws InterruptedException,
		// and that stops all remaining tests.
		try {
			generateTests(orderedStructureKeys, occurenceMap, structureMappings, orderedContentsKeys, contentsIndices, contentCommands);
		} catch (InterruptedException e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Loops content rows on the outside and structure rows on the inside, so a data-driven row is
	 * opened once per content combination and shared by its structure variants.
	 */
	private void generateTests(List<String> orderedStructureKeys, List<Map<String, Integer>> occurenceMaps, Map<String, List<Integer>> structureMappings, 
			List<String> orderedContentsKeys, List<Map<String, Integer>> contentsIndex, Map<String, IContentsCommand> contentsCommand) throws InterruptedException {
		// An empty list counts as one unit of work, because the single-sided and neither branches
		// still generate tests. With 3 structure rows and 0 content rows the task is 3 units; with
		// 3 and 2 it is 6, one worked(1) per successful test.
		int l1 = occurenceMaps.size();
		int l2 = contentsIndex.size();
		if(l1 == 0) {
			l1 = 1;
		}
		if(l2 == 0) {
			l2 = 1;
		}
		int max = l1 * l2;
		monitor.beginTask(null, max);

		if(!occurenceMaps.isEmpty() && !contentsIndex.isEmpty()) {
			// both content and structure options have been selected
			for(Map<String, Integer> overridingContentsMap : contentsIndex) {
				// The row is added before generateTest so that getOverridingExpression, which
				// writes into the last row, fills this combination's row.
				if (isDataDriven) {
					Map<String, String> dataDrivenTestDataMap = new LinkedHashMap<>();
					dataDrivenTestDataMapList.add(dataDrivenTestDataMap);
					numberOfDataDrivenTestData++;
				}
				String contentsPrefix = getContentsTestNamePart(orderedContentsKeys, contentsCommand, overridingContentsMap);
				for(Map<String, Integer> occurenceMap : occurenceMaps) {
					String structureSuffix = getStructureTestNamePart(orderedStructureKeys, structureMappings, occurenceMap);
					// The two name parts join with ", "; when neither part has anything to show, a
					// fixed message is used as the name.
					testName = null;
					if(contentsPrefix != null && structureSuffix != null) {
						testName = contentsPrefix + ", " + structureSuffix;
					} else if ( contentsPrefix != null && structureSuffix == null) {
						testName = contentsPrefix;
					} else if (contentsPrefix == null && structureSuffix != null) {
						testName = structureSuffix;
					} else {
						testName = GHMessages.MEPTestGenerator_test1;
					}

					generateTest(testName, occurenceMap, overridingContentsMap, contentsCommand);
				}
			}
		} else if(!occurenceMaps.isEmpty()) {
			// only structure specified
			Map<String, Integer> contentsMap = new HashMap<String, Integer>();
			for(Map<String, Integer> occurenceMap : occurenceMaps) {
				testName = getStructureTestNamePart(orderedStructureKeys, structureMappings, occurenceMap);
				if(testName == null) {
					testName = GHMessages.MEPTestGenerator_test2;
				}
				generateTest(testName, occurenceMap, contentsMap, contentsCommand);
			}
		} else if (!contentsIndex.isEmpty()) {
			// only contents specified
			Map<String, Integer> occurenceMap = new HashMap<String, Integer>();
			for(Map<String, Integer> contentsMap : contentsIndex) {
				if (isDataDriven) {
					Map<String, String> dataDrivenTestDataMap = new LinkedHashMap<>();
					dataDrivenTestDataMapList.add(dataDrivenTestDataMap);
					numberOfDataDrivenTestData++;
				}
				testName = getContentsTestNamePart(orderedContentsKeys, contentsCommand, contentsMap);
				if(testName == null) {
					testName = GHMessages.MEPTestGenerator_test3;
				}
				generateTest(testName, occurenceMap, contentsMap, contentsCommand);
			}
		} else {	
			// neither contents nor structure
			testName = GHMessages.MEPTestGenerator_test4;
			Map<String, Integer> contentsMap = new HashMap<String, Integer>();
			Map<String, Integer> occurenceMap = new HashMap<String, Integer>();
			generateTest(testName, occurenceMap, contentsMap, contentsCommand);
		}
		
		// Written once after every combination has filled its row, into the file created for the
		// first test.
		if(isDataDriven) {
			TestDataExcelCellWriter.writeExcelData(dataDrivenTestDataMapList, dataDrivenTestDataFilePath);
		}
	}

	/**
	 * Builds a name from at most two sorted keys, each shown as its last path segment and the
	 * chosen count. With keys "/order/item" (options [1,3]) and "/order/note" (one option) at
	 * count 3, the result is "item X 3"; the single-option key is skipped. Returns null when
	 * nothing qualifies.
	 */
	private String getStructureTestNamePart(List<String> orderedKeys,
			Map<String, List<Integer>> structureMappings, Map<String, Integer> occurenceMap) {
		StringBuilder b = new StringBuilder();
		int n = 0;
		ListIterator<String> it = orderedKeys.listIterator();
		while(it.hasNext()) {
			String key = it.next();
			// Only add to test name if the value has more than one option, otherwise it has already been fixed
			if(structureMappings.get(key).size() <= 1) {
				continue;
			}
			String shortName = key.substring(key.lastIndexOf("/") + 1, key.length());
			b.append(shortName + " X " + occurenceMap.get(key));
			b.append(", ");
			if(m_displayedVariations == ++n) {
				break;
			}
		}
		// Drops the trailing ", " left by the last appended piece.
		if(b.length() >= 2) {
			b.delete(b.length() - 2, b.length());
		}
		if(b.length() != 0) {
			return b.toString().replaceAll(RESERVEDCHARS_REGEX, "");
		}
		return null;
	}

	/**
	 * Like getStructureTestNamePart, but it skips constant, random and regex commands and, outside
	 * data-driven mode, shows the command's description for the chosen index. With key
	 * "/order/id/{}", the cut at "/{}" leaves "/order/id" and the last segment gives "id". In
	 * data-driven mode only "id" is added, since the values go into the data file.
	 */
	private String getContentsTestNamePart(List<String> orderedKeys,
			Map<String, IContentsCommand> contentsTypeMappings, Map<String, Integer> overridingContentsMap) {
		StringBuilder b = new StringBuilder();
		int n = 0;
		ListIterator<String> it = orderedKeys.listIterator();
		while(it.hasNext()) {
			String key = it.next();
			IContentsCommand type = contentsTypeMappings.get(key);
			// Only add to test name if the type isn't constant, random or regex
			if(type instanceof ConstantContentsCommand || type instanceof RandomContentsCommand || type instanceof RegexContentsCommand) {
				continue;
			}
			// A key without "/{}" is used whole before its last segment is taken.
			int endIndex = key.lastIndexOf("/{}");
			if(endIndex == -1) {
				endIndex = key.length();
			}
			String shortName = key.substring(0, endIndex);
			shortName = shortName.substring(shortName.lastIndexOf("/") + 1, shortName.length());
			if (isDataDriven) {
				b.append(shortName);
			} else {
				b.append(shortName + " = " + contentsTypeMappings.get(key).getDisplayDescription(overridingContentsMap.get(key)));
			}
			b.append(", ");
			if(m_displayedVariations == ++n) {
				break;
			}
		}
		if(b.length() >= 2) {
			b.delete(b.length() - 2, b.length());
		}
		if(b.length() != 0) {
			return b.toString().replaceAll(RESERVEDCHARS_REGEX, "");
		}
		return null;
	}

	/**
	 * The interrupt flag is only read, not cleared, so every later check on this thread also sees
	 * it; the exception ends the whole run through the public generateTests. A failed model call
	 * is logged, the test is skipped and no work unit is counted.
	 */
	private void generateTest(String testName, Map<String, Integer> occurenceMap, Map<String, Integer> overridingContentsMap, Map<String, IContentsCommand> contentsCommand) throws InterruptedException {
		try {
			if(Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			EditableResource testER = 
				EditableResourceManager.getInstance().getFactory("test_resource").create(this.project);

			// The operation's properties are fetched and migrated again for each test, before the
			// populator reads them.
			EditableRecordable opDef = (EditableRecordable) model.getEditableResource(this.operationID); 
			EditableMEPProperties properties = opDef.getProperties();
			EditableMEPProperties.migrateTestToDynamicFormatter(this.project, properties);
			
			final TestDefinition testDefinition = (TestDefinition) testER;
			// Population happens for every combination, even in data-driven mode where most
			// resources are never added, because it is during population that the current row
			// receives its values.
			createPopulator(occurenceMap, overridingContentsMap, contentsCommand, opDef).populateIntegrationTestDefinition(testDefinition, properties, null);
			if(isDataDriven) {
				// True while the counter is 1, that is, throughout the first content combination;
				// later combinations only contribute their rows.
				if(isFirstDataDrivenTestData()) {
					final DefaultApplicationItem applicationItem = (DefaultApplicationItem) model.addItem(this.parentItemID, testName, testER);
					// A fresh counter starting at 1 makes the first file name try have no " (n)"
					// suffix.
					dataDrivenTestDataFilePath = createAndGetDataDrivenTestDataFilePath(applicationItem, new AtomicInteger(1));
					// Runs after population, so the first row already holds every tag name that
					// the placeholders refer to.
					createTags(testName, testER, testDefinition);
					fireTestCreated(applicationItem);
					EditTestDataWizardUtils.createDataDrivenTestData(dataDrivenTestDataFilePath, testDefinition, parentItemID, testER.getTagDataStore().getAllUserTags());
				}
			} else {
				fireTestCreated(model.addItem(this.parentItemID, testName, testER));
			}
			this.monitor.worked(1);
		} catch (ApplicationModelException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Builds one stub named "Stub" from the first minimal-coverage structure row and the first
	 * minimal-coverage content row. An empty map on either side gives empty overrides, so no
	 * occurrence or content choice is changed. Returns null when interrupted or when the model
	 * rejects the item.
	 */
	public EditableResource generateStubs(Map<String, IContentsCommand> contentCommands, Map<String, List<Integer>> occurenceMap) {
		List<Map<String, Integer>> contentsIndices = getMinimalCoverageContentsList(contentCommands);
		
		try {
			// Row 0 of a minimal cover uses the first option of every key.
			return generateStub("Stub",
					(occurenceMap.isEmpty()) ? new HashMap<String, Integer>() : getMinimalCoverageOccurenceList(occurenceMap).get(0),
					(contentsIndices.isEmpty()) ? new HashMap<String, Integer>() : contentsIndices.get(0),
					contentCommands);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Mirrors generateTest with a stub resource and populateStubDefinition; the stub is also
	 * reported to listeners through fireTestCreated.
	 */
	private EditableResource generateStub(String stubName, Map<String, Integer> occurenceMap, Map<String, Integer> overridingContentsMap, Map<String, IContentsCommand> contentsCommand) throws InterruptedException {
		try {		
			if(Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			EditableResource stubER = 
				EditableResourceManager.getInstance().getFactory("stub_resource").create(this.project);

			EditableRecordable opDef = (EditableRecordable) model.getEditableResource(this.operationID); 
			EditableMEPProperties properties = opDef.getProperties();
			EditableMEPProperties.migrateTestToDynamicFormatter(this.project, properties);
						
			StubDefinition stubDefinition = (StubDefinition) stubER;
			createPopulator(occurenceMap, overridingContentsMap, contentsCommand, opDef).populateStubDefinition(stubDefinition, properties, null);
			fireTestCreated(model.addItem(this.parentItemID, stubName, stubER));
			return stubER;
		} catch (ApplicationModelException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

	private boolean isFirstDataDrivenTestData() {
		if (numberOfDataDrivenTestData == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates one tag for each tag name in every collected row, on the new test's tag store, so
	 * that the "%%name%%" placeholders written by getOverridingExpression have matching tags.
	 */
	private void createTags(String testName, EditableResource testER, TestDefinition testDefinition) throws ApplicationModelException {
		
		final String tagFolder = "";
		final String tagSetName = "";
		
		dataDrivenTestDataMapList.forEach(dataMap -> {
			dataMap.entrySet().forEach(entry -> {
				TagUtils.setTag(entry.getKey(), tagFolder, tagSetName, false, false, false, testER.getTagDataStore());
			});
		});
	}

	/**
	 * Both start and end settings are wrapped with the same occurrence row, content row and
	 * commands, so request and response paths are resolved against one shared set of keys.
	 */
	private MessageActionPopulator createPopulator(Map<String, Integer> occurenceMap, Map<String, Integer> overridingContentsMap, Map<String, IContentsCommand> contentsCommand, Recordable opDef) {
		final PopulatorBuilder builder = new PopulatorBuilder(opDef);
		
		builder.generateContractTests(this.generateContractTests);
		builder.stubs(this.generateStubs);

		builder.startSettings(new MEPTestsMessageFieldNodeSettings(occurenceMap, overridingContentsMap, contentsCommand, startSettings));
		builder.startProps(startProps);
		// End settings and end properties are set only when stubs are requested.
		if (this.generateStubs) {
			builder.endSettings(new MEPTestsMessageFieldNodeSettings(occurenceMap, overridingContentsMap, contentsCommand, endSettings));
			builder.endProps(endProps);
		}
		
		return builder.build();
	}

	private List<Map<String, Integer>> getMaximumCombinationsOccurenceList(Map<String, List<Integer>> data) {
		// Convert values to set with sensible ordering
		List<String> orderedKeys =  new ArrayList<String>(data.keySet());
		Collections.sort(orderedKeys);

		// Determine number of neccesary field combinations.
		// This is the product of all sizes, but 0 is ignored
		// so that the sum over all elements is not 0.
		List<Integer> orderedSizes = new ArrayList<Integer>();
		int multiple = 1;
		for (String key: orderedKeys) {
			int size = data.get(key).size();
			orderedSizes.add(size);
			if(size != 0) {
				multiple = multiple * size;
			}
		}

		// Determine number of repetitions that each field should at least
		// occur, from the sizes of all subsequent fields
		List<Integer> repeatsList = new ArrayList<Integer>();
		// The repeat count of a key is the product of the non-zero sizes of all keys sorted after
		// it, and the last key repeats each value once. With sizes 2, 3 and 4, the repeats are 12,
		// 4 and 1.
		for(int i = 0; i < orderedKeys.size(); i++) {
			int repeats = 1;
			if (i != orderedKeys.size() - 1) {
				for(int j = i + 1; j < orderedSizes.size(); j++) {
					if(orderedSizes.get(j) != 0) {
						repeats = repeats * orderedSizes.get(j); 
					}
				}
				repeatsList.add(repeats);
			} else {
				repeatsList.add(1);
			}
		}

		Map<String, List<Integer>> nodeGenerationMap = new HashMap<String, List<Integer>>();

		for(int i = 0; i < orderedKeys.size(); i++) {
			String key = orderedKeys.get(i);
			int repeats = repeatsList.get(i);
			int size = orderedSizes.get(i);
			List<Integer> newValues = new ArrayList<Integer>();
			// Each key's value list is built as runs of 'repeats' copies cycling through its
			// options, so row i across all keys is one distinct combination. With keys a (2
			// options) and b (3 options), a becomes a0,a0,a0,a1,a1,a1 and b becomes
			// b0,b1,b2,b0,b1,b2, giving 6 rows that cover every pair. A key with no options gets
			// no values.
			while(size != 0 && newValues.size() < multiple) {
				for(int k = 0; k < size; k++) {
					// Add the same value the correct number of times
					int value = data.get(key).get((k % size));
					for(int l = 0; l < repeats; l++) {
						newValues.add(value);
					}
				}
			}

			nodeGenerationMap.put(key, newValues);
		}
		// Each key's list now holds exactly 'multiple' values: one pass adds size × repeats
		// values, and the passes needed equal the product of the sizes of the keys before it.
		return generateOccurenceList(nodeGenerationMap, multiple);
	}


	/**
	 * The number of rows equals the longest option list, and each shorter list cycles its own
	 * values to that length. With a = [1,2,3] and b = [0,5], b becomes [0,5,0] and the rows are
	 * (1,0), (2,5), (3,0). An empty list stays empty, and an empty map gives no rows.
	 */
	private List<Map<String, Integer>> getMinimalCoverageOccurenceList(Map<String, List<Integer>> data) {
		// Find max size, to set as the number of tests to generate
		int largest = 0;
		for (List<Integer> in: data.values()) {
			int size = in.size();
			if(size > largest) {
				largest = size;
			}
		}
		Map<String, List<Integer>> newValues = new HashMap<String, List<Integer>>();
		for(Map.Entry<String, List<Integer>> in: data.entrySet()) {
			List<Integer> value = in.getValue();
			List<Integer> loopedValues = new ArrayList<Integer>(value);
			// Loop the data set until we are at the largest
			int valueSize = value.size();
			if(valueSize != 0 && valueSize < largest) {
				for(int i = valueSize; i < largest; i++) {
					loopedValues.add(i, value.get(i % valueSize));
				}
			}
			newValues.put(in.getKey(), loopedValues);
		}

		return generateOccurenceList(newValues, largest);
	}

	/**
	 * Row i maps every key to the i-th element of its list, so each non-empty list must have at
	 * least 'size' entries, as both callers ensure.
	 */
	private List<Map<String, Integer>> generateOccurenceList(Map<String, List<Integer>> nodeGenerationMap, int size) {
		Set<String> keys = nodeGenerationMap.keySet();
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		for(int i = 0; i < size; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			for(String key : keys) {
				// A key with no options is left out, so its field keeps its default occurrences.
				if(!nodeGenerationMap.get(key).isEmpty()) {
					map.put(key, nodeGenerationMap.get(key).get(i));
				}
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Same layout as getMaximumCombinationsOccurenceList, but the values are indices 0 to count-1
	 * into each command. With a having 2 contents and b having 3, a becomes 0,0,0,1,1,1 and b
	 * becomes 0,1,2,0,1,2, giving 6 rows.
	 */
	private List<Map<String, Integer>> getMaximumCombinationsContentsList(Map<String, IContentsCommand> data) {
		// Convert values to set with sensible ordering
		List<String> orderedKeys =  new ArrayList<String>(data.keySet());
		Collections.sort(orderedKeys);

		// Determine number of neccesary field combinations.
		// This is the product of all sizes, but 0 is ignored
		// so that the sum over all elements is not 0.
		List<Integer> orderedSizes = new ArrayList<Integer>();
		int multiple = 1;
		for (String key: orderedKeys) {
			int size = data.get(key).getContentsCount();
			orderedSizes.add(size);
			if(size != 0) {
				multiple = multiple * size;
			}
		}

		// Determine number of repetitions that each field should at least
		// occur, from the sizes of all subsequent fields
		List<Integer> repeatsList = new ArrayList<Integer>();
		// Unlike the occurrence version, this product takes every later count as it is, with no
		// check for zero.
		for(int i = 0; i < orderedKeys.size(); i++) {
			int repeats = 1;
			if (i != orderedKeys.size() - 1) {
				for(int j = i + 1; j < orderedSizes.size(); j++) {
					repeats = repeats * orderedSizes.get(j); 
				}
				repeatsList.add(repeats);
			} else {
				repeatsList.add(1);
			}
		}

		Map<String, List<Integer>> nodeGenerationMap = new HashMap<String, List<Integer>>();

		for(int i = 0; i < orderedKeys.size(); i++) {
			String key = orderedKeys.get(i);
			int repeats = repeatsList.get(i);
			int size = orderedSizes.get(i);
			List<Integer> newValues = new ArrayList<Integer>();
			while(newValues.size() < multiple) {
				for(int k = 0; k < size; k++) {
					// Add the same value the correct number of times
					int value = k % size;
					for(int l = 0; l < repeats; l++) {
						newValues.add(value);
					}
				}
			}

			nodeGenerationMap.put(key, newValues);
		}
		return generateContentsList(nodeGenerationMap, multiple);
	}


	// this removes allocated value keys when the content type has 0 values
	private List<Map<String, Integer>> getMinimalCoverageContentsList(Map<String, IContentsCommand> data) {
		// Find max size, to set as the number of tests to generate
		int largest = 0;
		for (IContentsCommand in: data.values()) {
			int size = in.getContentsCount();
			if(size > largest) {
				largest = size;
			}
		}
		// initialize hash map
		Map<String, List<Integer>> newValues = new HashMap<String, List<Integer>>();
		// loop each key
		for(Map.Entry<String, IContentsCommand> in: data.entrySet()) {
			IContentsCommand value = in.getValue();
			List<Integer> loopedValues = new ArrayList<Integer>();
			int valueSize = value.getContentsCount();
			
			// if the value size greater than zero
			if(valueSize != 0){
				// Loop the data set until we are at the largest
				for(int i = 0; i < largest; i++) {
					// Cycles indices within this command's own count: with largest 3 and a count
					// of 2, the indices are 0, 1, 0.
					loopedValues.add(i, i % valueSize);
				}
				// Keys whose command has no contents are left out of the map, so rows contain no
				// entry for them and their fields keep their own expressions.
				newValues.put(in.getKey(), loopedValues);
			}
		}
		return generateContentsList(newValues, largest);
	}

	private List<Map<String, Integer>> generateContentsList(Map<String, List<Integer>> nodeGenerationMap, int size) {
		Set<String> keys = nodeGenerationMap.keySet();
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		for(int i = 0; i < size; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			for(String key : keys) {
				// The cast holds because both callers build the lists as ArrayList.
				ArrayList<Integer> list1 = (ArrayList<Integer>) nodeGenerationMap.get(key);
				if(!list1.isEmpty()){
					map.put(key, nodeGenerationMap.get(key).get(i));
				}
			}
			list.add(map);
		}
		return list;
	}

	public void addTestGeneratorListener(TestGeneratorListener listener) {
		m_listeners.add(listener);
	}

	/**
	 * Listeners are copied to a list first, so a listener that registers another listener during
	 * testCreated does not disturb the iteration.
	 */
	protected void fireTestCreated(IApplicationItem item) {
		if (m_listeners.isEmpty()) {
			return; // nothing to do
		}

		List<TestGeneratorListener> listeners = new ArrayList<>(m_listeners);
		for (TestGeneratorListener l : listeners)
			l.testCreated(item);
	}

	public interface TestGeneratorListener {
		void testCreated(IApplicationItem item);
	}
	
 	/**
 	 * Wraps the caller's settings and adds only the current row's overrides: occurrence counts by
 	 * schema path and generated contents by display path. Anything this class does not override is
 	 * forwarded to the wrapped settings through delegate().
 	 */
 	private class MEPTestsMessageFieldNodeSettings extends ForwardingMessageFieldNodeSettings {
		private final MessageFieldNodeSettings m_wrappedSettings;
		private final Map<String, Integer> m_occurences;
		private final Map<String, Integer> m_contentIndex;
		private final Map<String, IContentsCommand> m_contentCommand;
		
		private String schemaPathPrefix;

		public MEPTestsMessageFieldNodeSettings(Map<String, Integer> overridingOccurences, Map<String, Integer> contentsIndex,
				Map<String, IContentsCommand> contentsCommand, MessageFieldNodeSettings messageFieldNodeSettings) {
			m_occurences = overridingOccurences;
			m_contentIndex = contentsIndex;
			m_contentCommand = contentsCommand;
			m_wrappedSettings = messageFieldNodeSettings;
		}

		/**
		 * Left empty so the wrapped settings are not applied up front; overrides come only through
		 * the getOverriding methods below.
		 */
		@Override
		public void applySettingsInitially(MessageFieldNode node) {
			// do not apply settings initially
		}
		
		/**
		 * Stored so that lookups can prepend it to node paths, which must then match the prefixed
		 * keys in the occurrence and content maps.
		 */
		@Override
		public void setSchemaPathPrefix(String schemaPathPrefix) {
			this.schemaPathPrefix = schemaPathPrefix;
		}
		
		public String getSchemaPathPrefix() {
			return this.schemaPathPrefix;
		}
		
		public Map<String, Integer> getOccurences() {
			return this.m_occurences;
		}

		@Override
		protected MessageFieldNodeSettings delegate() {
			return m_wrappedSettings;
		}
		
		/**
		 * The inherited, forwarded answer wins; only when it is -1 is this row's count used. A
		 * path not in the row also gives -1, which leaves the count unchanged.
		 */
		@Override
		public int getOverridingOccurences(MessageFieldNode parent, AssocDef child) {
			int occurences = super.getOverridingOccurences(parent, child);
			if (occurences != -1) {
				return occurences;
			} else {
				// When a prefix is set, the path is built again with the prefix in front, for
				// example "p" + "/order/item".
				String nodePath = MessageFieldNodeFactory.getPathForAssocDef(parent, child).get();
				if(schemaPathPrefix != null) {
					nodePath = schemaPathPrefix + MessageFieldNodeFactory.getPathForAssocDef(parent, child).get();  
				}
				Integer generationOccurs = m_occurences.get(nodePath);
				if(generationOccurs == null) {
					generationOccurs = -1;
				}
				return generationOccurs;
			}
		}


		/**
		 * Returns a content value or placeholder for fields chosen in the current row, and the
		 * node's own expression for every other field.
		 */
		@Override
		public Object getOverridingExpression(MessageFieldNode node) {

			// Namespace declaration nodes always keep their expression, so generated contents
			// never replace them.
			if (node.getName() != null && node.getName().startsWith("xmlns")) {
				return node.getExpression();
			}

			// Repetition indices are removed so that every repeat of a field matches one key:
			// "/order/item[2]/id" becomes "/order/item/id".
			String nodePath = MessageFieldNodePath.getDisplayPath((PathNode) node).replaceAll("\\[\\d+\\]", "");
			
			if(schemaPathPrefix != null) {
				nodePath = schemaPathPrefix + nodePath;
			}

			IContentsCommand command = m_contentCommand.get(nodePath);
			Integer index = m_contentIndex.get(nodePath);

			// All four conditions must hold before a generated value replaces the node's
			// expression; if any fails, the node's own expression is returned.
			if (command != null && index != null && index != -1 && index <= command.getContentsCount()) {
				if (isDataDriven) {
					String tagName = MessageProcessingUtils.getHierarchicalNodeFullName(node);
					dataDrivenTestDataMapList.get(dataDrivenTestDataMapList.size() - 1).put(tagName,
							command.generateContents(index).toString());
					// The value is kept in the current row under the node's hierarchical name, and
					// the test gets a "%%name%%" reference that the data file resolves later.
					return "%%" + tagName + "%%";
				} else {
					return command.generateContents(index);
				}
			}

			// allow null case to pass if it is also in the node
			return node.getExpression();
		}
	}
	
	/**
	 * The name is the test name plus " (n)" for each try after the first: "id, amount.xls", then
	 * "id, amount (2).xls", and so on. The path joins the parent of the project root with the
	 * item's parent container path. The result is also stored in dataDrivenTestDataFilePath.
	 */
	private File createAndGetDataDrivenTestDataFilePath(DefaultApplicationItem applicationItem, AtomicInteger atomicInteger) {
		final int fileNameSuffix = atomicInteger.getAndIncrement();
		final String dataFilePath = new File(project.getProjectRootPath()).getParentFile().getPath() + 
				new File(applicationItem.getFile().getParent().getFullPath() + 
						File.separator + testName + (fileNameSuffix == 1 ? "" : " (" + fileNameSuffix + ")") + ".xls").getPath();
		return dataDrivenTestDataFilePath = createTestDataFile(applicationItem, new File(dataFilePath), atomicInteger);
	}

	/**
	 * Calls back into createAndGetDataDrivenTestDataFilePath when the file already exists, and the
	 * shared counter moves to the next suffix. An IOException is logged at FINEST, and the path is
	 * returned even though no file was created.
	 */
	private File createTestDataFile(DefaultApplicationItem applicationItem, File testDataFile, AtomicInteger atomicInteger) {
		try {
			// createNewFile returns false when the file already exists, which sends control to the
			// next suffixed name.
			if (testDataFile.createNewFile()) {
				return testDataFile;
			} else {
				  return createAndGetDataDrivenTestDataFilePath(applicationItem, atomicInteger);
			}
		} catch (IOException e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		
		// could not create the file for an unknown reason
		return testDataFile;

	}
}
