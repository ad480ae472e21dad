/*
 * Writes a block listing string pairs into the documentation of the environment resource linked to
 * a synchronised service component. processExtension resolves the component by sync source ID and
 * reads its sync source details as the ID of the environment resource. It then hands that
 * resource's documentation to processEnvironments and saves only when a change is reported. The
 * block is a header, which names the service when one is given, followed by one TEMPLATE line per
 * pair.
 */
package com.talnoro.ghTester.synchronisation.extensions.rsa;

import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceExtension;
import com.talnoro.utils.PairValue;

import java.text.MessageFormat;
import java.util.List;

public class RSAEnvironmentExtension extends SyncSourceExtension {

	private static final String ENV_FIELD = GHMessages.RSAServiceSyncSourceExtension_0;

	private static final String ENV_NULL_SERVICE_FIELD = GHMessages.RSAServiceSyncSourceExtension_1;
	private static final String TEMPLATE = GHMessages.RSAServiceSyncSourceExtension_2;
	
	private final String serviceName;
	private final List<PairValue<String, String>> environments;
	
	public RSAEnvironmentExtension(String extensionType, String name, List<PairValue<String, String>> vals) {
		super(extensionType);
		serviceName = name;
		environments = vals;
	}

	@Override
	public void processExtension(Project project, SyncSource syncSource) {
		if (project == null || syncSource == null) {
			return;
		}
		
		EditableResource serviceComponent = project.getApplicationModel().getEditableResource(syncSource.getID());
		
		if (serviceComponent == null ) {
			return;
		}
		
		String envID = serviceComponent.getSyncSourceDetails();
		EditableResource environment = project.getApplicationModel().getEditableResource(envID);
		
		if (environment == null) {
			return;
		}
		
		Documentation docs = environment.getDocumentation();
		
		if (processEnvironments(docs)) {
			project.getApplicationModel().saveEditableResource(environment.getID(), environment);
		}
	}

	private boolean processEnvironments(Documentation docs) {	
		if (docs == null || environments == null) {
			return false;
		}
		
		StringBuffer buffer = new StringBuffer(getHeader());
		
		for (PairValue<String, String> pair : environments) {
			buffer.append(MessageFormat.format(TEMPLATE, pair.getFirst(), pair.getSecond()));
		}
		
		String newDesc = buffer.toString();
	
		String desc = docs.getDescription();
		
		if (desc != null) {
			// Re-running with the same pairs finds the identical block already present and makes
			// no change, so repeated syncs do not stack copies.
			if (desc.contains(newDesc)) {
				return false;
			}
			
			// An empty description is replaced outright; otherwise the block follows a newline so
			// that it starts on its own line.
			desc = desc.isEmpty() ? newDesc : desc + "\n" + newDesc;
		}
		else {
			desc = newDesc;
		}
		
		docs.setDescription(desc);
		
		return true;
	}

	private String getHeader() {
		if (serviceName == null) {
			return ENV_NULL_SERVICE_FIELD;
		}
		
		return MessageFormat.format(ENV_FIELD, serviceName);
	}
}
