package com.talnoro.ghTester.gui.wizards.newproject;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.auth.CachedCredentials;
import com.talnoro.ghTester.changemanagement.CMModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Static helpers that lay out a new project on disk. They unpack the template into a new
 * directory, rewrite its project file under the chosen name and add an environment for this
 * machine.
 */
public class NewProjectUtils {

	private static final String ERROR_MESSAGE_MKDIR_FAILED = GHMessages.NewProjectUtils_locationReadOnly;
	private static final String ENVIRONMENT_FILE_EXTENSION = ".ghe";
	private static final String PROJECT_TEMPLATE_FOLDER = "project-templates";
	private static final String TEMPLATE_FILE_NAME = "project";
	/**
	 * Creates a new project in the specified folder with the specified properties.
	 * @param path
	 * 		the directory in which to create the new project.
	 * @param name
	 * 		the name of the project.
	 * @param domain
	 * 		the domain name for the project. 
	 * @param owner
	 * 		the owner of the project. This is a freeform label only. Should probably use the name
	 * 		of a specific user.
	 * @param comments
	 * 		comments to associate with the project.
	 * @param serverSettings the initial server settings for the project or null if default server settings should be used.
	 * @return a ConnectionProfile for the new project
	 * @throws UserDisplayedExecption
	 * 		if an error occurs that should be displayed to the user.
	 * @throws IOException
	 * 		if an error occurs accessing the layout's resources.
	 */
	public static ConnectionProfile createNewProject(String path, String name, String domain, String owner, String comments, ServerSettings serverSettings) throws GHException, IOException {
		return createNewProject(path, name, domain, owner, comments, serverSettings, null);
	}

	public static ConnectionProfile createNewProject(String path, String name, String domain, String owner, String comments, ServerSettings serverSettings, PermissionsSettings permissionsSettings) throws GHException, IOException {
		return createNewProject(path, name, domain, owner, comments, serverSettings, permissionsSettings, null, null);
	}

	/**
	 * The order matters. The template must be unpacked before its project file can be loaded.
	 * Server, permissions and change management settings go into the config before setProjectInfo, which loads the
	 * config into def, clears it and saves def back. The directory must not already exist, or a
	 * UserDisplayedExecption is thrown before anything is written.
	 */
	public static ConnectionProfile createNewProject(String path, String name, String domain, String owner, String comments, ServerSettings serverSettings, PermissionsSettings permissionsSettings, CachedCredentials cachedCredentials, CMModel changeManagementModel) throws GHException, IOException {
		File projectDirectory = new File(path);
		File projectFile = new File(projectDirectory, name + ".ghp");

		unpackProjectTemplate(projectDirectory);
		SimpleXMLConfig config = loadDefaultProjectFile(projectDirectory);
		setServerSettingsConfig(config, serverSettings);
		setPermissionsSettingsConfig(config, permissionsSettings);
		if (changeManagementModel != null) {
			config.addChild(changeManagementModel.save(config));
		}

		ProjectDefinition def = ProjectDefinition.createNew();
		setProjectInfo(def, config, name, domain, owner, comments);
		// The project file takes the project name, e.g. "Orders" gives Orders.ghp. The template's
		// project.ghp has already been deleted by loadDefaultProjectFile.
		saveProjectFile(config, projectFile);

		// delete any old metadata left over from a previous project with the same name
		deleteOldMetaData(name);
		createAndSelectLocalEnvironment(projectDirectory);
		
		// The absolute path is used, so a relative path argument is resolved against the current
		// working directory.
		return new ConnectionProfile(projectDirectory.getAbsolutePath(), name, def.getUUID(), cachedCredentials);
	}
	
	/**
	 * Writes a new environment resource to Custom/<host>.ghe and makes it the user's selected
	 * environment. The created and updated stamps share one time and one user.
	 */
	private static void createAndSelectLocalEnvironment(File projectDirectory) throws FileNotFoundException, IOException {
		String envName = getLocalMachineName();
		EditableResourceFactory template = EditableResourceManager.getInstance().getFactory("environment_resource"); 
		EnvironmentEditableResource resource = (EnvironmentEditableResource) template.create(null);
		long time = System.currentTimeMillis();
		resource.setCreatedTimestamp(time);
		resource.setUpdatedTimestamp(time);
		String userName = CurrentUser.getInstance().getUserName();
		resource.setCreatedUser(userName);
		resource.setUpdatedUser(userName);
		
		SimpleXMLConfig config = new SimpleXMLConfig();
		resource.saveState(config);
		
		// e.g. host "build01" gives Custom/build01.ghe. FileOutputStream does not create parent
		// directories, so Custom must already exist from the unpacked template.
		File localEnvFile = new File(projectDirectory, "Custom" + File.separator + envName + ENVIRONMENT_FILE_EXTENSION);
		saveProjectFile(config, localEnvFile);
		
		UserProfile.getInstance().setEnvironment(resource.getID());
	}
	
	/**
	 * Tries the resolved local host name, then COMPUTERNAME, then HOSTNAME, then "localhost". The
	 * result is cut at the first dot, e.g. "host1.corp.local" becomes "host1".
	 */
	private static String getLocalMachineName() {
		String hostName = null;
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostName = addr.getHostName();
		} catch (UnknownHostException e) {
			Logger.getLogger(NewProjectUtils.class.getName()).log(Level.SEVERE, "Unable to retrieve host details, defaulting to 'localhost'", e);
		}
		
		if (hostName == null) {
			hostName = System.getenv("COMPUTERNAME");
		}
		if (hostName == null) {
			hostName = System.getenv("HOSTNAME");
		}

		if (hostName == null) {
			hostName = "localhost";
		}
		
		// strip any domain part, keeping only the short host name
		int firstDotLocation = hostName.indexOf('.');
		if (firstDotLocation != -1) {
			hostName = hostName.substring(0, firstDotLocation);
		}
		return hostName;		
	}

	/**
	 * Removes any workspace project with this name. deleteContent is false, so files on disk are
	 * kept. Any failure is ignored, because creation can go on without it.
	 */
	private static void deleteOldMetaData(String newProjectName) {
		try {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(newProjectName);
			if (project != null) {
				project.delete(false, true, null);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/*
	 * load the project template file (deleting it) 
	 */
	private static SimpleXMLConfig loadDefaultProjectFile(File projectDirectory) throws GHException, FileNotFoundException {
		SimpleXMLConfig config = new SimpleXMLConfig();
		File templateProjectFile = new File(projectDirectory, TEMPLATE_FILE_NAME + ".ghp");
   		// With no project.ghp in the unpacked template, a UserDisplayedExecption is thrown whose
   		// HTML text is shown as-is in a Swing dialog.
   		if(templateProjectFile.exists()) {
			InputStream is = new FileInputStream(templateProjectFile);
			try {
				config.load(is);
			}
			finally {
				try { is.close(); } catch (IOException e) {}
			}
			// Deleted after loading so only the renamed project file stays in the directory.
			templateProjectFile.delete();
			return config;
		}
   		else {
   			StringBuilder sb = new StringBuilder();
   			sb.append("<html><table><tr><td>");
   			sb.append(GHMessages.NewProjectUtils_anErrHasOccured);
   			sb.append("</td></tr><tr><td>");
   			sb.append(MessageFormat.format(GHMessages.NewProjectUtils_anErrHasOccuredFileMissing, templateProjectFile));
   			sb.append("</td></tr></table></html>");
   			throw new UserDisplayedExecption(sb.toString());
   		}
	}

	/**
	 * Overwrites projectFile if it exists. Close failures are swallowed, so only write errors
	 * propagate.
	 */
	private static void saveProjectFile(SimpleXMLConfig config, File projectFile) throws IOException, FileNotFoundException {
		FileOutputStream out = new FileOutputStream(projectFile);
		try {
			config.saveToStream(out);
		}
		finally {
			try { out.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Replaces any serverSettings child. With null settings an empty serverSettings element is
	 * added, so the file never lacks one.
	 */
	private static void setServerSettingsConfig(Config config, ServerSettings serverSettings) {
		config.removeChild(config.getChild("serverSettings"));
		if (serverSettings != null) {
			serverSettings.saveState(config);
		} else {
			config.addChild(config.createNew("serverSettings"));	
		}
	}

	/**
	 * Always adds a fresh permissionsSettings child, left empty when the settings are null.
	 */
	private static void setPermissionsSettingsConfig(SimpleXMLConfig config, PermissionsSettings permissionsSettings) {
		config.removeChild(config.getChild("permissionsSettings"));
		Config replacement = config.createNew("permissionsSettings");
		if (permissionsSettings != null) {
			permissionsSettings.saveToConfig(replacement);
		}
		config.addChild(replacement);
	}
	
	/**
	 * Whatever def does not save is lost from config here, because config is cleared and refilled
	 * only from def.
	 */
	private static void setProjectInfo(ProjectDefinition def, SimpleXMLConfig config,String name, String domain, String owner, String comments){
		def.load(config);	
		def.setName(name);
		def.setDomain(domain);  
		def.setOwner(owner);
		def.setComments(comments);
		def.regenerateMetadata();
		config.clear();
		def.save(config);		
	}

	/**
	 * Checks in order: the destination must not exist, mkdirs must create it and the template zip
	 * must be present. Each failure throws a UserDisplayedExecption with an HTML message.
	 * Requiring a new directory keeps the template from writing into an existing folder.
	 */
	private static void unpackProjectTemplate(File destination) {
		if(destination.exists()){			
			StringBuilder sb = new StringBuilder();
			sb.append("<html><table><tr><td>");
			sb.append(MessageFormat.format(GHMessages.NewProjectUtils_unableToCreateProject1, destination.getPath()));
			sb.append("</td></tr><tr><td>");
			sb.append(GHMessages.NewProjectUtils_unableToCreateProject1Reason);
   			sb.append("</td></tr></table></html>");
			throw new UserDisplayedExecption(sb.toString());
		}
		if(!destination.mkdirs()){
			// Cannot create project directory: the destination does not exist yet,
			// so either the path is bad or the location is read-only.
			StringBuilder sb = new StringBuilder();
			sb.append("<html><table><tr><td>");
			sb.append(MessageFormat.format(GHMessages.NewProjectUtils_unableToCreateProject2, destination.getPath()));
   			sb.append("</td></tr></table></html>");
			throw new UserDisplayedExecption(sb.toString());
		}
		// e.g. <config directory>/project-templates/EmptyLayout.zip.
		File templateZip = new File(InstallLocation.getConfigDirectory(), PROJECT_TEMPLATE_FOLDER  + File.separator + NewProjectWizard.PROJECT_LAYOUT + ".zip");
		if(!templateZip.exists()){
			// Cannot locate template zip for destination project
			StringBuilder sb = new StringBuilder();
			sb.append("<html><table><tr><td>");
			sb.append(MessageFormat.format(GHMessages.NewProjectUtils_unableToCreateProjectAsTemplate, templateZip));
   			sb.append("</td></tr></table></html>");
			throw new UserDisplayedExecption(sb.toString());
		}

		try{
			unzipFiles(templateZip, destination);
		}
		catch(Exception e){
			// The template is in place but something has gone wrong un-zipping it
			StringBuilder sb = new StringBuilder();
			sb.append("<html><table><tr><td>");
			sb.append(MessageFormat.format(GHMessages.NewProjectUtils_unableToCreateProjectFromTemplate, templateZip));
			sb.append("</td></tr><tr><td>");
			sb.append(MessageFormat.format(GHMessages.NewProjectUtils_unableToCreateProjectFromTemplateDestination, destination.getPath()));
			sb.append("</td></tr><tr><td>");
			sb.append(e.getLocalizedMessage());
   			sb.append("</td></tr></table></html>");
			throw new UserDisplayedExecption(sb.toString(), e);
		}
	}
	
	/**
	 * Entries are written under destDir in archive order. A file's folder must come from an
	 * earlier directory entry. mkdirs returns false for an existing directory, so a repeated
	 * directory entry aborts the unpack.
	 */
	private static void unzipFiles(File zipFile, File destDir) throws IOException {
		byte[] b;
		int len = 0;

		ZipInputStream zin = null;
		try {
			URL templatesURL = zipFile.toURI().toURL();
			zin = new ZipInputStream(templatesURL.openStream());

			ZipEntry e;
			while ((e = zin.getNextEntry()) != null) {

				File destFile = new File(destDir, e.getName());

				if (e.isDirectory()) {
					if (!destFile.mkdirs()) {
						throw new IOException(ERROR_MESSAGE_MKDIR_FAILED);
					}
					continue;
				}

				FileOutputStream out = new FileOutputStream(destFile);
				try {
					// read returns -1 at the end of the current entry, so each file gets only its
					// own bytes.
					b = new byte[1024];
					len = 0;
					while ((len = zin.read(b)) != -1)
						out.write(b, 0, len);
				}
				finally {
					try {out.close();} catch (IOException e1) {}
				}

			}
		}
		finally {
			if (zin != null) {
				zin.close();
			}
		}

	}
}
