/*
 * Imports a stub pack zip into a project and reports every outcome as a list of problems instead
 * of throwing. doImport opens the zip and runs its passes in a fixed order. The operation's ID
 * from the first pass decides where later "resources/" entries are attached, so the operation must
 * be handled first. getResourceFactory maps each entry's extension to a registered factory, and
 * getName turns an entry path into the item name. All helpers write into the shared m_results
 * model, which doImport clears on entry and returns on exit.
 */
package com.talnoro.ghTester.stub;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.BindingEnvironment;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.scm.IResourceUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Imports a stub pack zip into the project in three passes: the operation definition, then
 * resources and references, then environment settings. Every outcome is recorded in m_results:
 * severity INFO for success, WARNING for skipped or warned, ERROR for failure.
 */
public class ImportStub {
    /** processing error accumulator */
    private final ProblemsModel m_results= new ProblemsModel();
    /**
     * The project whose application model receives the imported items and whose current
     * environment receives the settings.
     */
    private final Project m_project;
    /**
     * The parent ID under which the operation and every "references/" entry are added.
     */
    private final String m_associatedID;

    public ImportStub(Project project, String associatedID) {
        m_project= project;
        m_associatedID= associatedID;
    }

    /**
     * Clears m_results first, so reusing one instance reports only the latest import. The same
     * ProblemsModel instance is returned on every call.
     */
    public ProblemsModel doImport(File source) {
        m_results.removeAll();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(source);
            String operationID = null;
            // Only the first entry ending in ".opr" is processed, because the loop breaks after
            // it. If there is none, operationID stays null for the next pass.
            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
            while(entries.hasMoreElements()) {
                ZipEntry entry= entries.nextElement();
                if (entry.getName().endsWith(".opr")) {
                    // process operation first - to ensure it exists
                    operationID = processOperationDefinition(entry.getName(), ResourceDeserialisationContext.createSource(zipFile, entry));
                    break;
                }
            }

            // The enumeration is fetched again because the first pass has already consumed it.
            // Entries under "resources/" are attached to the imported operation, entries under
            // "references/" to m_associatedID, and any other path is ignored here.
            entries = (Enumeration<ZipEntry>) zipFile.entries();
            while(entries.hasMoreElements()) {
                ZipEntry entry= entries.nextElement();
                if (!entry.isDirectory()) {
                    if (!entry.isDirectory() && entry.getName().startsWith("resources/")) {
                        processDefinition(operationID, entry.getName(), ResourceDeserialisationContext.createSource(zipFile, entry));
                    }
                    else if (!entry.isDirectory() && entry.getName().startsWith("references/")) {
                        processDefinition(m_associatedID, entry.getName(), ResourceDeserialisationContext.createSource(zipFile, entry));
                    }
                }
            }

            // The environment file is looked up by exact name at the zip root. If it is absent, no
            // environment step runs and no result is recorded for it.
            ZipEntry entry= zipFile.getEntry("environment.ghe");
            if (entry != null) {
                processEnvironmentSettings(new BufferedInputStream(zipFile.getInputStream(entry)));
            }
        }
        catch(FileNotFoundException e) {
            // An exception in any pass ends the import at that point. Problems already recorded
            // stay in the returned model, followed by this ERROR.
            m_results.addProblem(new SimpleProblem(e.getLocalizedMessage(), Problem.ERROR, "Stub Import", "File Not Found"));
        }
        catch(IOException ioe) {
            m_results.addProblem(new SimpleProblem(ioe.getLocalizedMessage(), Problem.ERROR, "Stub Import", "IO"));
        }
        catch(ApplicationModelException e) {
            m_results.addProblem(new SimpleProblem(e.getLocalizedMessage(), Problem.ERROR, "Stub Import", "Application Model"));
        }
        finally {
            // Closing runs even after a failure. An error on close is dropped, so it never
            // replaces the results already gathered.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // nothing more to do once the import has finished
                }
            }
        }

        return m_results;
    }

    /**
     * Returns the new item's ID when the operation is added, the deserialised resource's own ID
     * when the model already holds it, or null when the entry is not a
     * MessagingOperationDefinition.
     */
    private String processOperationDefinition(String fullName, ResourceDeserialisationContext.ResourceSource source) throws IOException, ApplicationModelException {
        String id = null;

        EditableResourceFactory factory= getResourceFactory(fullName);

        EditableResource er= ResourceDeserialisationContext.createEditableResource(factory, m_project, source);

        String name= getName(fullName);
        if (er instanceof MessagingOperationDefinition) {
            // Presence is checked by the ID carried inside the zip resource. When the resource is
            // added, the ID returned is the one on the item that addItem returns.
            if (!m_project.getApplicationModel().containsItem(er.getID())) {
                id= m_project.getApplicationModel().addItem(m_associatedID, name, er).getID();
                m_results.addProblem(new SimpleProblem("Imported Operation ok", Problem.INFO, name, "OpImported"));
            }
            else {
                m_results.addProblem(new SimpleProblem("Operation already exists elsewhere in the project", Problem.WARNING, name, "OpExists"));
                // it exists so use its id
                id= er.getID();
            }
        }
        else {
            m_results.addProblem(new SimpleProblem("Stub Pack did not contain an operation definition", Problem.ERROR, name, "NoOpDef"));
        }

        return id;
    }

    /**
     * An entry whose extension matches no registered factory is skipped with a WARNING. Otherwise
     * it is deserialised and added, unless its ID already exists in the model.
     */
    private void processDefinition(String associatedID, String fullName, ResourceDeserialisationContext.ResourceSource source) throws IOException, ApplicationModelException {
        EditableResourceFactory factory= getResourceFactory(fullName);
        if (factory == null) {
            m_results.addProblem(new SimpleProblem("Resource skipped as its file type is not recognised", Problem.WARNING, getName(fullName), "ResUnknownType"));
            return;
        }

        EditableResource er= ResourceDeserialisationContext.createEditableResource(factory, m_project, source);
        String name= getName(fullName);

        if (!m_project.getApplicationModel().containsItem(er.getID())) {
            // Physical types always go under the PHYSICAL root, whatever parent the caller passed,
            // so they never nest under the operation or the associated item.
            if (DomainModelManager.getInstance().isPhysicalType(factory.getType())) {
                associatedID= ApplicationModelRoot.PHYSICAL.getRootID();
            }

            m_project.getApplicationModel().addItem(associatedID, name, er);
            m_results.addProblem(new SimpleProblem("Imported resource ok", Problem.INFO, name, "ResImported"));
        }
        else {
            m_results.addProblem(new SimpleProblem("Resource skipped as it already exists elsewhere in the project", Problem.WARNING, name, "ResExists"));
        }
    }

    /**
     * Loads the XML into a config and restores a BindingEnvironment from it. If a GHException is
     * thrown there, its stack trace is printed and null is returned.
     */
    private Environment getEnvironment(InputStream is) throws GHException {
        Environment env = null;

        SimpleXMLConfig cfg = new SimpleXMLConfig();
        try {
            cfg.load(is);
            env = new BindingEnvironment();
            env.restoreState(cfg);

        } catch (GHException ex) {

            ex.printStackTrace();
        }
        return env;
    }

    /**
     * Copies each imported property's value and description into the current environment,
     * overwriting by name. When a parent environment exists and lacks the name, the parent gets it
     * with an empty value and the same description. Parent properties that already exist are left
     * untouched.
     */
    private void addEnvironmentVariables(Environment env, EnvironmentEditableResource currentEnv) {
        Iterator<EnvironmentProperty> itEnvVars = env.getEnvironmentProperties().iterator();
        while (itEnvVars.hasNext()) {
            EnvironmentProperty var = itEnvVars.next();
            currentEnv.getEnvironment().setProperty(var.getName(), env.getProperty(var.getName()), env.getDescription(var.getName()));

            if(currentEnv.getParentEnvironment() != null && !currentEnv.getParentEnvironment().containsProperty(var.getName())) {
                currentEnv.getParentEnvironment().setProperty(var.getName(), "", env.getDescription(var.getName()));
            }
        }
    }

    /**
     * Adds every logical-item binding from the imported environment to the current one, using the
     * same key and mapped value.
     */
    private void addEnvironmentBindings(Environment env, EnvironmentEditableResource currentEnv) {
        Map<String, String> bindings = env.getBindings();
        Iterator<String> it = bindings.keySet().iterator();
        while (it.hasNext()) {
            String logicalItem = it.next();
            currentEnv.getEnvironment().addBinding(logicalItem, bindings.get(logicalItem));
        }
    }

    /**
     * Finds the current environment's editable resource through the registry ID, merges bindings
     * and then variables, and saves it. A GHException is recorded as an ERROR. A
     * NullPointerException is recorded as a WARNING that no current environment is set.
     */
    private void processEnvironmentSettings(InputStream is) throws ApplicationModelException {
        try {
            Environment env = getEnvironment(is);
            EnvironmentEditableResource currentEnv = (EnvironmentEditableResource) m_project.getApplicationModel().getEditableResource(m_project.getEnvironmentRegistry().getEnvironmentID());
            addEnvironmentBindings(env, currentEnv);
            addEnvironmentVariables(env, currentEnv);

            // Saved once, after both merges, so bindings and variables are persisted together.
            m_project.getApplicationModel().saveEditableResource(currentEnv.getID(), currentEnv);

            m_results.addProblem(new SimpleProblem("Environment imported", Problem.INFO, "Stub Import", "Environment"));
        }
        catch (GHException ex) {
            m_results.addProblem(new SimpleProblem(ex.getLocalizedMessage(), Problem.ERROR, "Stub Import", "Environment"));
        }
        catch (NullPointerException e) {
            m_results.addProblem(new SimpleProblem("There is no current environment set, bindings and variables not imported", Problem.WARNING, "Stub Import", "No Current Environment"));
        }


    }

    /**
     * Compares the entry's extension with the file extension of each registered template type and
     * returns the first factory that matches, or null when none does.
     */
    private EditableResourceFactory getResourceFactory( String fullName) {
        EditableResourceFactory template = null;

        String extension = IResourceUtils.getExtension(fullName);

        EditableResourceManager instance = EditableResourceManager.getInstance();
        for (Iterator iterator = instance.getEditableResourceTemplateTypes().iterator(); iterator.hasNext();) {
            String templateType = (String) iterator.next();
            EditableResourceFactory template2 = instance.getFactory(templateType);
            String candidateExt = instance.getEditableResourceFileExtension(template2.getType());
            if(candidateExt != null && candidateExt.equals(extension)) {
                template = template2;
                break;
            }
        }
        return template;
    }

    /**
     * Strips the directory part, then the last extension. For example,
     * "resources/sub/Order.v2.xml" becomes "Order.v2". A path ending in "/" or "." keeps that
     * part, because the index+1 check fails.
     */
    private String getName(String fullPath) {
        int index= fullPath.lastIndexOf("/");
        if(index != -1 && index + 1 < fullPath.length()) {
            fullPath= fullPath.substring(index+1);
        }
        index= fullPath.lastIndexOf(".");
        if(index != -1 && index + 1 < fullPath.length()) {
            fullPath= fullPath.substring(0, index);
        }
        return fullPath;
    }
}
