/*
 * Renders a dependency resolution's configuration as a line of sentences in a table cell. The cell
 * value is cast to DependencyResolution, and each configured aspect adds a text fragment to a
 * list. The fragments come in order: response time overrides; for remote resolutions, the agent
 * selections and a dedicated engine; then the performance optimisation flag and worker thread
 * count when they are set. buildDisplayLabel joins the fragments into the final text, and a null
 * value leaves whatever text the superclass set.
 */
package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.ant.vie.stubs.Engine;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.gui.SleepActionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.run.dependencies.AgentSelection;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.StringUtils;

public class ResolutionConfigTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// Called first so the selection colours, font and border are applied; the text it sets is
		// replaced below whenever a value is present.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (value != null) {
			DependencyResolution resolution = (DependencyResolution) value;

			SleepActionProperties rtProps = resolution.getOverridingResponseTimesProperties();

			List<String> labelContributions = new LinkedList<>();

			String responseTimeDescription = SleepActionUtils.generateDescription(rtProps, true);
			// An empty description means no response time override, so no fragment is added.
			if (!responseTimeDescription.isEmpty()) {
				labelContributions.add(responseTimeDescription);
			}

			// Agents and engine apply only to remote resolutions; local ones skip both.
			if (!resolution.isLocal()) {

				List<AgentSelection> agents = resolution.getAgents();
				if (agents != null && agents.size() > 0) {
					for (AgentSelection agentSelection : agents) {
						String agentText = createAgentText(agentSelection);
						labelContributions.add(agentText);
					}
				}

				Engine engine = resolution.getEngine();
				String engineLabelContribution = createEngineLabelText(engine);
				if (!StringUtils.isBlank(engineLabelContribution)) {
					labelContributions.add(engineLabelContribution);
				}
			}

			// Tri-state: null adds nothing, while true and false each add their own message.
			if (resolution.isDisablePerformanceOptimisations() != null) {
				if (resolution.isDisablePerformanceOptimisations()) {
					labelContributions
							.add(GHMessages.ResolutionConfigTableCellRenderer_disablePerformanceOptimisations);
				} else {
					labelContributions
							.add(GHMessages.ResolutionConfigTableCellRenderer_enablePerformanceOptimisations);
				}
			}

			if (resolution.getWorkerThreadCount() != null) {
				labelContributions
						.add(MessageFormat.format(GHMessages.ResolutionConfigTableCellRenderer_workerThreadCount,
								resolution.getWorkerThreadCount()));
			}

			setText(buildDisplayLabel(labelContributions));
		}

		return this;
	}

	private String createAgentText(AgentSelection agentSelection) {

		// A null count is treated as a single agent, which selects the singular message.
		int agentCount = agentSelection.agentCount == null ? 1 : agentSelection.agentCount;
		if (agentSelection.agentAttributes != null && agentSelection.agentAttributes.size() > 0) {
			// For example, a count of 3 with attributes a and b gives the plural attribute message
			// formatted with 3 and with a and b joined by the separator.
			final String attributesText = StringUtils.join(agentSelection.agentAttributes,
					GHMessages.ResolutionConfigTableCellRenderer_attributeListItemSeperator);

			if (agentCount == 1) {
				return MessageFormat.format(GHMessages.ResolutionConfigTableCellRenderer_agentWithAttributes,
						attributesText);
			} else {
				return MessageFormat.format(GHMessages.ResolutionConfigTableCellRenderer_agentsWithAttributes,
						agentCount, attributesText);
			}
		}
		if (agentCount == 1) {
			return GHMessages.ResolutionConfigTableCellRenderer_anyAgent;
		} else {
			return MessageFormat.format(GHMessages.ResolutionConfigTableCellRenderer_anyAgents, agentCount);
		}
	}

	private String createEngineLabelText(Engine engine) {
		String engineLabel = ""; //$NON-NLS-1$
		// Expects a non-null engine; a non-dedicated one yields the empty string, which the caller
		// drops as blank.
		if (engine.isDedicated()) {
			// we add dedicated engine
			engineLabel = MessageFormat.format(GHMessages.ResolutionConfigTableCellRenderer_dedicatedEngineLabel,
					Arrays.toString(engine.getJvmOptions().toArray()));
		}
		return engineLabel;
	}

	private String buildDisplayLabel(List<String> labelContributions) {
		StringBuilder builder = new StringBuilder();

		if (labelContributions != null && !labelContributions.isEmpty()) {
			builder.append(labelContributions.get(0));
			// Starting at index 1 places a terminator and a space only between fragments, so [A,
			// B] becomes A, terminator, space, B.
			for (int i = 1; i < labelContributions.size(); i++) {
				builder.append(GHMessages.ResolutionConfigTableCellRenderer_sentenceTerminator);
				builder.append(" "); //$NON-NLS-1$
				builder.append(labelContributions.get(i));
			}
		}

		// Closes the last sentence; an empty list yields the empty string with no terminator.
		if (!builder.toString().isEmpty()) {
			builder.append(GHMessages.ResolutionConfigTableCellRenderer_sentenceTerminator);
		}

		return builder.toString();
	}

}
