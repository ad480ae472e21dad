/*
 * Runs the stop-emulation test action, which stops an emulation recorded earlier in the same run
 * by a start action. The config key "startActionId" names that start action, and its ID is the key
 * for the base URL and emulation ID the start action stored in the variable context. A missing ID,
 * missing stored data, or a server error each log an error and return false. Success returns true,
 * and any result text from the server is logged only when it is non-blank.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;

class StopEmulationActionExecution extends AbstractShunraActionExecution {

           public StopEmulationActionExecution(Config config) {
                       super(config);
           }

           @Override
        public boolean execute(TestTask testTask, ActionDefinitionDescriptor actionDefinition) {
        	String uniqueId = null;
        	if (getConfig()!=null){
            	uniqueId = getConfig().getString("startActionId");
        	}

        	if (StringUtils.isBlankOrNull(uniqueId)){
        		writeError(testTask, actionDefinition, GHMessages.StopEmulationActionExecution_noEmulationActionError);
        		return false;
        	}

			// This is null when the named start action has not run yet or failed to start, because
			// the start action stores data only on success.
			ShunraEmulationData emulationData = getVariableContext(testTask).getVariableValue(ShunraEmulationData.class, uniqueId);
			if (emulationData == null) {
				writeError(testTask, actionDefinition, GHMessages.StopEmulationActionExecution_noEmulationDataError);
				return false;
			}

			// The server is addressed by the URL saved by the start action, so stop always targets
			// the same server that started the emulation.
			ShunraNV shunra = createShunraNVServer(emulationData.getBaseUrl());
			try {
				String results = shunra.stopEmulation(emulationData.getEmulationId());
				// A blank result still counts as success; it is just not logged.
				if (!StringUtils.isBlankOrNull(results)) {
					writeInfo(testTask, actionDefinition, MessageFormat.format(GHMessages.StopEmulationActionExecution_successMessage, results));
				}
				return true;
			} catch (GHException e) {
				writeError(testTask, actionDefinition, MessageFormat.format(GHMessages.StopEmulationActionExecution_failedMessage, e));
				return false;
			}
		}

}
