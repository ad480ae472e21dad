/*
 * Runs the start-emulation test action by asking a network virtualisation server to start an
 * emulation from a profile, then recording the result. The profile path and base URL come from the
 * action's config, and each is passed through the test's tag replacer. If either is blank, the
 * action logs an error and fails. On success, the base URL and the emulation ID returned by the
 * server are stored as a variable keyed by this action's ID, which is the key the stop action
 * later looks up.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;

class StartEmulationActionExecution extends AbstractShunraActionExecution {

	public StartEmulationActionExecution(Config config) {
		super(config);
	}

	@Override
	public boolean execute(TestTask testTask, ActionDefinitionDescriptor actionDescriptor) {
		String profilePath = null;
		String baseUrl = null;
		// With no config, both values stay null, so the first blank check below rejects the
		// action.
		if (getConfig() != null) {
			profilePath = (String) testTask.getContext().getTagReplacer().processTaggedString(getConfig().getString("profilePath"));
			baseUrl = (String) testTask.getContext().getTagReplacer().processTaggedString(getConfig().getString("baseUrl"));
		}

		if (StringUtils.isBlankOrNull(profilePath)) {
			writeError(testTask, actionDescriptor,  GHMessages.ShunraStartEmulationAction_noProfileError);
			return false;
		}
		if (StringUtils.isBlankOrNull(baseUrl)) {
			writeError(testTask, actionDescriptor, GHMessages.ShunraStartEmulationAction_noUrlError);
			return false;
		}

		// The server client is only created once both values have passed their checks.
		final ShunraNV shunra = createShunraNVServer(baseUrl);
		try {
			String emulationId = shunra.startEmulation(profilePath);
			writeInfo(testTask, actionDescriptor, MessageFormat.format(GHMessages.StartEmulationActionExecution_startedEmulationMessage,emulationId));
			// The stop action's "startActionId" setting holds this same action ID, which is how it
			// finds this data. Nothing is stored when starting fails.
			getVariableContext(testTask).setVariableValue(actionDescriptor.getID(), new ShunraEmulationData(baseUrl, emulationId));

			return true;
		} catch (GHException e) {
			writeError(testTask, actionDescriptor, MessageFormat.format(GHMessages.ShunraStartEmulationAction_failedToStart, e.getMessage()));
			return false;
		}
	}
}
