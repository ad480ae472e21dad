/*
 * Resolves monitor ids against one Project. The id is looked up as an editable resource in the
 * project's application model, cast to Recordable, and handed to the OperationMonitorFactory
 * singleton with the project and a transport resolver built for the same project. A resource of
 * the wrong type and a provider failure are both rethrown as ResolverException with the original
 * cause kept.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.text.MessageFormat;

public class ProjectMonitorDefinitionResolver implements MonitorDefinitionResolver {

	private final Project m_project;

	private ProjectMonitorDefinitionResolver(Project project){
		m_project = project;
	}

	public static MonitorDefinitionResolver getResolver(Project project){
		return new ProjectMonitorDefinitionResolver(project);
	}


	@Override
	public IMonitorDefinition resolve(String id) throws ResolverException {

		IApplicationModel model = m_project.getApplicationModel();

		try {
			Recordable eventSource= (Recordable) model.getEditableResource(id);
			return OperationMonitorFactory.getInstance().getMonitorDetails(eventSource, m_project, ProjectTransportResolver.getResolver(m_project), m_project);
		} catch (ClassCastException e){
			throw new ResolverException(GHMessages.ProjectMonitorDefinitionResolver_couldNotResolvedId, e);
		}  catch (OperationMonitorProviderException e) {
			throw new ResolverException(MessageFormat.format(GHMessages.ProjectMonitorDefinitionResolver_couldNotCreateARecordable, model.getItem(id).getDisplayPath(), e.getMessage()), e);
		}
	}

}
