/*
 * Supplies the PROJECT/ROOT_DIRECTORY tag value as the file-system path of the project root.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.system.SystemVariable;

import java.io.File;

public class ProjectRootDirectoryVariable extends SystemVariable{

	/**
	 * Tag id
	 */
	public static final String ID = "PROJECT/ROOT_DIRECTORY";
	private final Project m_project;

	public ProjectRootDirectoryVariable(Project project) {
	    super(ID, GHMessages.ProjectRootDirectoryVariable_variableContains);
	    m_project = project;
	}

	@Override
	public String getValue() {
		File fileObject = new File(m_project.getProjectRootPath());
		String filePath = "";
		// The canonical form resolves "." and ".." and symbolic links; if that lookup throws, the
		// absolute path is used instead, so a path is still returned.
		try {
			filePath =  fileObject.getCanonicalPath();
		} catch(Exception e) {
			filePath = fileObject.getAbsolutePath();
		}
		return filePath;
	}
}
