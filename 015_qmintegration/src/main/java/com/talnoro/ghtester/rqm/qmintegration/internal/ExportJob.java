/*
 * Runs as an Eclipse background job that exports the selected application items to the RQM
 * service. Each item becomes a test case, with one test script for each selected environment.
 * run(IProgressMonitor) checks the connection, wraps the monitor and calls
 * run(ExportProgressMonitor). That method reads the existing test cases and splits the items into
 * new ones (toAdd) and already exported ones (toUpdate), matching on test id and project name. It
 * then creates or updates scripts and cases, always writing the scripts before their case.
 * Input-tag values from each item's editable resource become the script input parameters.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghtester.rqm.common.AbstractRQMResource;
import com.talnoro.ghtester.rqm.common.ConnectionStatus;
import com.talnoro.ghtester.rqm.common.RQMConnection;
import com.talnoro.ghtester.rqm.common.RQMService;
import com.talnoro.ghtester.rqm.common.RQMServiceException;
import com.talnoro.ghtester.rqm.common.RemoteRQMService;
import com.talnoro.ghtester.rqm.common.util.ReferenceResolver;
import com.talnoro.ghtester.rqm.qmintegration.nls.GHMessages;
import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDataStore;
import com.talnoro.tags.user.UserTagDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nu.xom.Builder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;

/**
 * Class that helps with exporting.
 */
public class ExportJob extends Job {

  private final RQMConnection connDetails;
  private final PrintStream log;
  private final Component host;
  /**
   * Built from connDetails in the constructor and shared by both run methods; each export run
   * starts a new session on it.
   */
  private final RQMService service;
  private final List<? extends IApplicationItem> items;
  private final List<Environment> environments;
  private final Project project;
  private final String projectName;

  /**
   * project must be non-null because its name is read here, once, and captured for every later
   * comparison and header.
   */
  public ExportJob(RQMConnection connDetails, List<? extends IApplicationItem> items, List<Environment> environments, PrintStream log, Component host, Project project) {
    super("Export");
    this.connDetails = connDetails;
    this.log = log;
    this.items = items;
    this.environments = environments;
    this.project = project;
    this.host = host;
    this.projectName = project.getProjectDefinition().getName();
    this.service = new RemoteRQMService(connDetails);
  }

  /**
   * Input checks come after the session start but before any server call; every exception thrown
   * here becomes an ERROR status in run(IProgressMonitor).
   */
  protected void run(ExportProgressMonitor monitor) throws Exception {
    // start a new session with the service
    service.startNewSession();

    if (items.isEmpty()) {
      throw new IllegalArgumentException("No application items selected");
    }
    if (environments.isEmpty()) {
      throw new IllegalArgumentException("No environments selected");
    }
    // Null entries are rejected up front because later steps dereference item.getID() and
    // env.getId() without checks.
    if (items.contains(null)) {
      throw new IllegalArgumentException("Null entry within items");
    }
    if (environments.contains(null)) {
      throw new IllegalArgumentException("Null entry within environments");
    }

    // it's easier to catch obvious input errors (such as invalid credentials)
    // than to wait for actual service errors.
    if (service.testConnection() != ConnectionStatus.OK) {
      throw new IllegalArgumentException("Failed to connect to RQM");
    }
    // A null alias means the project could not be mapped, so the export stops before reading or
    // writing anything.
    if (service.updateProjectAlias() == null) {
      throw new IllegalArgumentException("Failed to convert project name to an alias, is the project name correct?");
    }

    // One unit for each script to produce, for example 3 items × 2 environments = 6.
    int totalWork = 0;
    totalWork += items.size() * environments.size();
    monitor.beginTask("Exporting resources to IBM Engineering Test Management", totalWork);

    // first of all, get a list of all existing exported test cases
    Iterator<Document> caseDocs = service.readAll("testcase");
    // GHTestCase.fromXML drops cases whose description header gives no test id or project name, or
    // gives the literal "null", so getGhProjectName is non-null below.
    Iterator<? extends GHTestCase> cases = GHTestCase.fromXML(caseDocs);
    // All maps are keyed by item ID, so two selected items with the same ID collapse into one
    // entry, the later one winning.
    Map<String, IApplicationItem> toAdd = new HashMap<>();
    Map<String, EditableResource> editableResources = new HashMap<>();
    Map<String, Tuple> toUpdate = new HashMap<>();

    IApplicationModel applicationModel = project.getApplicationModel();

    // we need to put all test items into toAdd
    for (IApplicationItem item : items) {
      String itemId = item.getID();

      toAdd.put(itemId, item);

      // The resource may be null; getInputTagsForResource then yields an empty map.
      editableResources.put(itemId, applicationModel.getEditableResource(itemId));
    }

    // now to work out which application items should be removed

    monitor.log("Finding pre-exported tests... ");
    // Example: selected A, B, C and this project already has a case for B, giving toAdd {A, C} and
    // toUpdate {B}. If two cases carry B's id, only the first finds B still in toAdd.
    while (cases.hasNext()) {
      GHTestCase existingCase = cases.next();

      String testId = existingCase.getGhTestId();
      // This local shadows the project field only inside the loop body; later code still reaches
      // the field.
      String project = existingCase.getGhProjectName();

      // Cases exported from other projects are left untouched even when their test id matches.
      if (!project.equals(projectName)) {
        continue;
      }

      IApplicationItem item = toAdd.remove(testId);
      if (item != null) {
        toUpdate.put(item.getID(), new Tuple(item, existingCase));
        monitor.log("Finding pre-exported tests... (" + toUpdate.size() + " conflicts found)");
      }
    }

    monitor.log("Exporting " + toAdd.size() + " tests");
    int index = 0;
    // HashMap order, so items are exported in no particular order relative to the selection.
    for (IApplicationItem item : toAdd.values()) {
      monitor.log("Exporting test " + (++index) + "/" + toAdd.size() + ": " + item.getName());

      GHTestCase tc = new GHTestCase();
      tc.setTitle(item.getName());
      tc.setGhProjectName(projectName);
      tc.setGhTestId(item.getID());
      tc.setDescription(MessageFormat.format(GHMessages.ExportJob_exportedFromGHTester, item.getDisplayPath()));
      // Under BASIC auth the creator is the connection user; otherwise it is the local "user.name"
      // system property.
      tc.addCreator(connDetails.getAuthType() == RQMConnection.AuthType.BASIC ? connDetails.getUser() : System.getProperty("user.name"));

      EditableResource resource = editableResources.get(item.getID());

      // Computed once for each item and passed to every environment's script of that item.
      Map<String, String> inputs = getInputTagsForResource(resource);

      for (Environment env : environments) {
        String envName = EnvironmentUtils.getReadableName(env);

        GHTestScript ts = new GHTestScript();
        ts.setTitle(item.getName() + " (" + envName + ")");
        ts.setDescription(MessageFormat.format(GHMessages.ExportJob_exportedFromGHTestEnvironment, item.getDisplayPath(), envName));
        ts.addCreator(connDetails.getAuthType() == RQMConnection.AuthType.BASIC ? connDetails.getUser() : System.getProperty("user.name"));
        ts.setProjectId(project.getId());
        ts.setProjectName(projectName);
        ts.setEnvId(env.getId());
        ts.setEnvName(envName);
        ts.setTestId(item.getID());
        ts.setTestPath(item.getDisplayPath());
        ts.setInputParameters(inputs);

        // The link targets the item within the project and is the same for every environment.
        DeepLink link = new DeepLink.Builder(project.getId())
          .applicationItemId(item.getID())
          .build();
        ts.setUrl(link.toURLString());

        // Scripts are written before the case so that their server URIs, taken from the href of
        // the Atom entry link in the response, can be attached through addScript.
        String uid = service.createIdentifier();
        ts.setIdentifier(uid);

        // send the script to the server
        String response = service.write(ts);
        ts.setURI(AbstractRQMResource.xPathToolbox.getSingle(new Builder().build(response, null), "/atom:entry/atom:link/@href").getValue());

        tc.addScript(ts);
      }

      // The case is written only after all its scripts exist on the server.
      String uid = service.createIdentifier();
      tc.setIdentifier(uid);

      // send the test case to the server
      service.write(tc);
    }

    monitor.log("Re-exporting " + toUpdate.size() + " tests");
    index = 0;
    for (Tuple tuple : toUpdate.values()) {
      monitor.log("Updating tests (" + (++index) + "/" + toUpdate.size() + "): " + tuple.item.getName());

      // The existing server case is reused, so fields not set here keep their server values; the
      // setters rebuild the description header around the existing free text.
      GHTestCase tc = tuple.existing;
      tc.setTitle(tuple.item.getName());
      tc.setGhProjectName(projectName);
      tc.setGhTestId(tuple.item.getID());

      // resolve them all so we can modify them
      tc.resolveScriptReferences(new ReferenceResolver<GHTestScript>() {
        @Override
        public GHTestScript resolve(String raw) throws RQMServiceException {
          // The identifier is the last path segment of the reference, for example
          // ".../remotescript/abc" gives "abc"; the raw reference is stored back as the URI.
          int index = raw.lastIndexOf('/');
          String reference = raw.substring(index + 1);

          GHTestScript script = GHTestScript.fromXML(service.read("remotescript", reference));
          script.setURI(raw);
          return script;
        }
      });

      // we will iterate over all the test scripts ...
      Iterable<? extends GHTestScript> existingScripts = new ArrayList<>(tc.getScripts());

      envLoop:
      for (Environment env : environments) {
        String envName = EnvironmentUtils.getReadableName(env);

        // first check to see if there is an existing test script for this env
        for (GHTestScript existing : existingScripts) {
          // Scripts are matched to environments by environment id; only the first match is
          // updated, and the labelled continue skips creating a new script.
          if (env.getId().equals(existing.getEnvId())) {
            EditableResource resource = editableResources.get(tuple.item.getID());
            Map<String, String> inputs = getInputTagsForResource(resource);

            // found one -> just update
            existing.setInputParameters(inputs);
            existing.setDescription(MessageFormat.format(GHMessages.ExportJob_exportedFromGHTestEnvironment, tuple.item.getDisplayPath(), envName));
            service.write(existing);
            continue envLoop;
          }
        }

        // No script exists yet for this environment, so a new one is built and written exactly as
        // on the new-item path.
        GHTestScript ts = new GHTestScript();
        ts.setTitle(tuple.item.getName() + " (" + envName + ")");
        ts.setDescription(MessageFormat.format(GHMessages.ExportJob_exportedFromGHTestEnvironment, tuple.item.getDisplayPath(), envName));
        ts.addCreator(connDetails.getAuthType() == RQMConnection.AuthType.BASIC ? connDetails.getUser() : System.getProperty("user.name"));
        ts.setProjectId(project.getId());
        ts.setProjectName(projectName);
        ts.setEnvId(env.getId());
        ts.setEnvName(envName);
        ts.setTestId(tuple.item.getID());
        ts.setTestPath(tuple.item.getDisplayPath());
        ts.setInputParameters(getInputTagsForResource(editableResources.get(tuple.item.getID())));

        DeepLink link = new DeepLink.Builder(project.getId())
          .applicationItemId(tuple.item.getID())
          .build();
        ts.setUrl(link.toURLString());

        String uid = service.createIdentifier();
        ts.setIdentifier(uid);

        // send the script to the server
        String response = service.write(ts);
        ts.setURI(AbstractRQMResource.xPathToolbox.getSingle(new Builder().build(response, null), "/atom:entry/atom:link/@href").getValue());

        tc.addScript(ts);
      }

      // send the test case to the server
      service.write(tc);
    }
  }

  /**
   * Returns a map of input-tag names to their values. It is empty when the resource is null, its
   * store is not a ProjectTagDataStore, or the tag list is null. Only tags whose descriptor is
   * marked input are kept, a null value becomes "", and a repeated tag name keeps the last value.
   */
  private Map<String, String> getInputTagsForResource(EditableResource resource) {
    Map<String, String> inputTags = new HashMap<>();
    if (resource != null) {
      UserTagDataStore tagDataStore = resource.getTagDataStore();
      if (tagDataStore != null && (Object) tagDataStore instanceof ProjectTagDataStore) {
        ProjectTagDataStore projectTagDataStore = (ProjectTagDataStore) (Object) tagDataStore;
        List<UserTag> userTags = projectTagDataStore.getAllUserTags();
        if (userTags != null) {
          for (UserTag userTag : userTags) {
            UserTagDescriptor tagDescriptor = userTag.getDescriptor();
            if (tagDescriptor != null && tagDescriptor.isInput()) {
              String name = userTag.getName();
              Object data = userTag.getValue();
              String value;
              if (data == null) {
                value = "";
              } else {
                value = String.valueOf(data);
              }
              inputTags.put(name, value);
            }
          }
        }
      }
    }
    return inputTags;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    // A failed connection shows a dialog, owned by host, with the reason and returns ERROR without
    // starting the export.
    final ConnectionStatus status = service.testConnection();
    if (!status.isOk()) {
      GeneralGUIUtils.showErrorWithTitle(GHMessages.ExportJob_unableToConnectIBMRQM + status.getReason(), "IBM Engineering Test Management", host);
      return new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.ght.ghtester.rqm.qmintegration", GHMessages.ExportJob_exportFailed);
    }

    // Exceptions are not rethrown; they are reported through the returned ERROR status, which
    // carries the exception.
    try {
      run(new ExportProgressMonitor(monitor, log));
      return Status.OK_STATUS;
    } catch (final Exception ex) {
      return new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.ght.ghtester.rqm.qmintegration", IStatus.ERROR, GHMessages.ExportJob_exportFailed, ex);
    }
  }

  /**
   * Pairs a selected item with the existing server test case it will update.
   */
  static class Tuple {
    IApplicationItem item;
    GHTestCase existing;

    Tuple(IApplicationItem item, GHTestCase existing) {
      this.item = item;
      this.existing = existing;
    }
  }
}
