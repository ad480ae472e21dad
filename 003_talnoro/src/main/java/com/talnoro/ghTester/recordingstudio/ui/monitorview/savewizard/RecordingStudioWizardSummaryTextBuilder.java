/*
 * Builds the HTML text for the wizard's summary page from attributes stored in the
 * `WizardContext`. `createSummary` first writes the monitors grouped by monitor type. The opening
 * sentence depends on the chosen resource type, and the list shows display paths from the
 * project's application model. It then writes a data storage section that can add a table of test
 * data set mappings or of data model entities. Each step appends to one shared `StringBuilder`,
 * and the order of the two sections is fixed by `createSummary`.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.datamodel.create.TransactionTemplateProducer;
import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData.MonitorType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData.TDSMessagePattern;
import com.talnoro.wizard.WizardContext;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

public class RecordingStudioWizardSummaryTextBuilder {

	public String createSummary(WizardContext context) {

		ResourceType type = (ResourceType) context.getAttribute("resource.type"); //$NON-NLS-1$

		StringBuilder sb = new StringBuilder();
		sb.append("<html><body>"); //$NON-NLS-1$


		writeMonitors(context, sb, type);
		sb.append("<br>"); //$NON-NLS-1$
		writeDataStorage(sb, context, type);

		sb.append("</body></html>"); //$NON-NLS-1$

		return sb.toString();
	}

	/**
	 * Inverts the per-message mappings, which go from field pattern to column name, into column
	 * name to field patterns, keeping first-seen order. For example, A→"id", B→"id" and C→"name"
	 * become id:{A,B}, name:{C}. It then writes one row per distinct path within each column.
	 */
	private static void writeMappings(StringBuilder sb, WizardContext context) {
		final TDSMappingData data = TDSMappingData.getFromContext(context);

		Map<String, Set<MessageFieldNodePattern>> mappings = new LinkedHashMap<>();
		for (TDSMessagePattern p : data.getMessagePatterns()) {
			final TDSMappingModel mappingModel = p.getMappings();
			final Map<MessageFieldNodePattern, String> mappingsForMessage = mappingModel.getMappingsForLayer();
			for (Entry<MessageFieldNodePattern, String> mapping : mappingsForMessage.entrySet()) {
				Set<MessageFieldNodePattern> paths = mappings.get(mapping.getValue());
				if (paths == null) {
					paths = new LinkedHashSet<>();
					mappings.put(mapping.getValue(), paths);
				}
				paths.add(mapping.getKey());
			}
		}

		// A row budget shared across all columns. Once 100 rows are written, every remaining
		// pattern, duplicates included, is only counted in `skipped`.
		int maxLines = 100;
		int skipped = 0;

		sb.append("<table>");
		for (Entry<String, Set<MessageFieldNodePattern>> col : mappings.entrySet()) {
			String column = col.getKey();

			Set<List<IPathSegment>> unique = new HashSet<>();
			for (MessageFieldNodePattern path : col.getValue()) {
				if (maxLines > 0) {
					final List<IPathSegment> pathString = PathBuilder.createPathFromNode(PathRoots.BODY, path.getOutput());
					// Two patterns whose output gives the same path list yield a single row. Under
					// the budget, such a duplicate is neither written nor counted as skipped.
					if (unique.add(pathString)) {
						sb.append("<tr><td>");
						sb.append(column);
						sb.append("</td><td>");
						PathBuilder.asShortDisplayString(sb, pathString);
						sb.append("</td></tr>");

						--maxLines;
						// Blanked after the column's first row, so the column name shows only once
						// at the top of its group.
						column="";
					}
				} else {
					++skipped;
				}
			}
		}

		if (skipped > 0) {
			sb.append("<tr><td colspan=\"2\">");
			sb.append(StringEscapeUtils.escapeHtml(MessageFormat.format(GHMessages.RecordingStudioWizardSummaryTextBuilder_nAddtionalMappings, Integer.valueOf(skipped))));
			sb.append("</td></tr>");
		}

		sb.append("</table>");
	}

	private void writeMonitors(WizardContext context, StringBuilder sb, ResourceType type) {
		// The attribute must be set, because a null `Boolean` throws `NullPointerException` when
		// it is unboxed.
		boolean individualParents = (Boolean) context.getAttribute("select.individually"); //$NON-NLS-1$

		Project project = (Project) context.getAttribute("project"); //$NON-NLS-1$
		String parentId = (String) context.getAttribute("parent.id"); //$NON-NLS-1$
		String sharedParentPath = ApplicationModelPathUtils.getDisplayPathForID(parentId, project.getApplicationModel());

		// An `EnumMap` iterates in the enum's declaration order. The first monitor type found gets
		// the opening sentence, and each later type gets an "and …" connective instead.
		Map<MonitorData.MonitorType, Collection<MonitorData>> monitorSets = getMonitorTypeToMonitors(context);

		boolean includeConnective = false;

		for (Entry<MonitorType, Collection<MonitorData>> monitorSetEntry : monitorSets.entrySet()) {

			if (includeConnective) {


				switch(monitorSetEntry.getKey()) {
				case OPERATION:
					sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_AndOperations);
					break;
				case DATABASE:
					sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_AndDatabases);
					break;
				}

				sb.append("<br>"); //$NON-NLS-1$
			} else {
				includeConnective = true;

				// The opening text depends on both the monitor type and the resource type. For a
				// database group with a performance profile, no text is appended, but the line
				// break below still is.
				switch(monitorSetEntry.getKey()) {
				case OPERATION:
					switch (type) {
					case UNIT_TEST:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_UnitTest4Op);
						break;
					case INTEGRATION_TEST:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_IntTest4Op);
						break;
					case STUB:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_Stubs4Op);
						break;
					case OPERATION:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_Operation);
						break;
					case REQUIREMENT:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_Requirement4Op);
						break;
					case TEST_DATA_SET:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_TestDS4Op);
						break;
					case TRIGGER:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_Trigger4Op);
						break;
					case EXISTING:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_AddExistingToOperation);
						break;
					case PERFORMANCE_PROFILE:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_nowCreatePerfProfile);
						break;
					}
					break;
				case DATABASE:
					switch (type) {
					case UNIT_TEST:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_UnitTest4DB);
						break;
					case INTEGRATION_TEST:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_IntTest4DB);
						break;
					case STUB:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_Stubs4DB);
						break;
					case OPERATION:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_Database);
						break;
					case REQUIREMENT:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_Requirement4DB);
						break;
					case TEST_DATA_SET:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_TestDS4DB);
						break;
					case TRIGGER:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_Trigger4DB);
						break;
					case EXISTING:
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_AddExistingToDatabase);
						break;
					case PERFORMANCE_PROFILE:
						break;
					}
					break;
				}

				sb.append("<br>"); //$NON-NLS-1$
			}

			writeMonitorList(context, sb, individualParents, project, sharedParentPath, monitorSetEntry);
		}
	}

	/**
	 * Writes one list item per monitor. The path comes from the monitor's own resource when it has
	 * one. Otherwise it comes from its individual parent or from the shared parent chosen in the
	 * wizard.
	 */
	private void writeMonitorList(WizardContext context, StringBuilder sb, boolean individualParents, Project project, String sharedParentPath, Entry<MonitorType, Collection<MonitorData>> monitorSetEntry) {
		sb.append("<ul>"); //$NON-NLS-1$


		HashSet<String> uniqueDBMonitorPathList = new HashSet<>();

		for (MonitorData monitorData : monitorSetEntry.getValue()) {

			String path;
			if (monitorData.getResourceId() != null) {
				path = ApplicationModelPathUtils.getDisplayPathForID(monitorData.getResourceId(), project.getApplicationModel());
			} else {
				if (individualParents) {
					path = ApplicationModelPathUtils.getDisplayPathForID(monitorData.getParentId(), project.getApplicationModel());
				} else {
					path = sharedParentPath;
				}
			}

			boolean needToAppendMonitorPath = true;
			// if it is a DB monitor, we do not need to list all of the different monitored queries, so don't dupe
			if (monitorData.getType() == MonitorData.MonitorType.DATABASE) {
				for (Iterator iterator = uniqueDBMonitorPathList.iterator(); iterator.hasNext();) {
					String uniquePath = (String)iterator.next();
					if (uniquePath.equals(path)) {
						needToAppendMonitorPath =false;
					}
				}
				if (needToAppendMonitorPath) {
					uniqueDBMonitorPathList.add(path);
				}
			}

			if (needToAppendMonitorPath) {
				sb.append("<li>");//$NON-NLS-1$
				sb.append(path);

				// A monitor without a resource is one still to be created, so its name is appended
				// under the parent path. The "new" marker is added unless the resource type is
				// `OPERATION`.
				if (monitorData.getResourceId() == null) {
					sb.append("/"); //$NON-NLS-1$
					sb.append(monitorData.getName());
					if (context.getAttribute("resource.type") != ResourceType.OPERATION) { //$NON-NLS-1$
						sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_New);
					}
				}
			}
		}

		sb.append("</ul>"); //$NON-NLS-1$
	}

	/**
	 * Groups monitors by type. Each group is a `HashSet`, so monitors that are equal collapse into
	 * one, and their order within a group is not defined.
	 */
	private Map<MonitorData.MonitorType, Collection<MonitorData>> getMonitorTypeToMonitors(WizardContext context) {
		Collection<MonitorData> monitors = getMonitors(context);

		Map<MonitorData.MonitorType, Collection<MonitorData>> monitorSets = new EnumMap<>(MonitorData.MonitorType.class);

		for (MonitorData monitor : monitors) {
			Collection<MonitorData> set = monitorSets.get(monitor.getType());
			if (set == null) {
				set = new HashSet<>();
				monitorSets.put(monitor.getType(), set);
			}

			set.add(monitor);
		}

		return monitorSets;
	}

	private Collection<MonitorData> getMonitors(WizardContext context) {
		// Integration tests summarize only the first monitor data set, while every other resource
		// type uses all of them.
		if (ResourceType.INTEGRATION_TEST ==  context.getAttribute("resource.type")) { //$NON-NLS-1$
			return RecordingStudioWizardUtils.getFirstMonitorDataSet(context);
		}

		return RecordingStudioWizardUtils.getAllMonitorDataSet(context);
	}

	/**
	 * Appends nothing when the resource type is missing, when it is a performance profile, or when
	 * no storage type was chosen.
	 */
	public void writeDataStorage(StringBuilder sb, WizardContext context, ResourceType type) {
		DataStorageType dataStorage =  (DataStorageType)context.getAttribute("data.storage"); //$NON-NLS-1$

		if (type == null || type.equals(ResourceType.PERFORMANCE_PROFILE) || dataStorage == null){
			return;
		}
		switch (dataStorage) {
		case HARD_CODED:
			sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_dataStoredInlineAsHardCodedValues);
			break;
		case DATASET:
		{
			// Three outcomes are possible. With no messaging items, only the SQL result text is
			// written. With messaging items but no JDBC items, the test data set text and mappings
			// are written. With both, the SQL and messaging texts are written, followed by the
			// mappings.
			if( !RecordingStudioWizardUtils.containsMessagingItems(context)) {
				sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_sqlResultData);
			} else {
				if( !RecordingStudioWizardUtils.containsItemsOfTypeJDBC(context)) {
					sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_dataStoredInTestDataSet);
					writeMappings(sb, context);
				} else {
					sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_sqlResultData);
					sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_messagingData);
					writeMappings(sb, context);
				}
			}
		}
		break;
		case DATA_MODEL: {
			sb.append(GHMessages.RecordingStudioWizardSummaryTextBuilder_dataStoredInDataModel);
			writeEntities(sb, context);
			break;
		}
		default:
			// Reached only for a `DataStorageType` constant that none of the cases above handle.
			throw new IllegalArgumentException("Unkown Data Storage Type : " + dataStorage.name()); //$NON-NLS-1$
		}
	}

	private void writeEntities(StringBuilder sb, WizardContext context) {
		// Builds a preview of the entity model from the stored transaction template producer
		// without creating anything. The attribute must hold a `TransactionTemplateProducer`, or
		// the cast fails.
		EntityModel summary = ((TransactionTemplateProducer)context.getAttribute("transaction.templates")).previewOfEntityModelResult(); //$NON-NLS-1$
		for(String name : summary.getEntityNames()) {
			sb.append(name).append("<br><table>"); //$NON-NLS-1$
			for(Attribute a : summary.createEntity(name).attributes()) {
				// Complex attributes show the name of the type they refer to, and every other
				// attribute is shown as "String".
				sb.append("<tr><td>").append(a.name()).append("</td><td>").append(a.complex() ? Attribute.referedTypeName(a) : "String").append("</td></tr>"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			}
			sb.append("</table><br>");//$NON-NLS-1$
		}
	}

}
