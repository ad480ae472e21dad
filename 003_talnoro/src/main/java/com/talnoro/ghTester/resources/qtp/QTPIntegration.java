/*
 * Plugs the external test tool into the GUI interaction framework. It creates the matching
 * properties and editor, and builds a one-line description from the configured test path. Saving
 * and restoring action state is passed straight to the properties object, and compiling adds a
 * single QTPAction node. The integration is available only when QTPUtil can resolve the report
 * viewer path and that file exists.
 */
package com.talnoro.ghTester.resources.qtp;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegration;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegrationEditor;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionDefinition;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionProperties;
import com.talnoro.ghTester.runtime.actions.QTPAction;
import com.talnoro.tags.TagFrameProvider;

import java.io.File;
import java.text.MessageFormat;

public class QTPIntegration extends AbstractGUIIntegration {

  private static final String INTEGRATION_TYPE = "QTPIntegration";

  public QTPIntegration( final Project project ) {
    super(project);
  }
  
  @Override
  public AbstractGUIIntegration createIntegration(Project project) {
    return new QTPIntegration(project);
  }
  
  @Override
  public QTPActionProperties createProperties() {
    return new QTPActionProperties(this);
  }
  
  @Override
  public String generateTechnicalDescription( final GUIInteractionActionProperties properties ) {
    // The cast assumes the properties came from createProperties; any other
    // GUIInteractionActionProperties subclass throws ClassCastException here.
    QTPActionProperties props = (QTPActionProperties)properties;
    // A null or empty path gives the fixed no-test-path message; otherwise the path is passed to
    // MessageFormat as argument 0 of the run message pattern.
    if(( props.getTestPath() == null) || ( props.getTestPath().isEmpty() )) {
      return GHMessages.QTPIntegration_noTestPathDefined;
    } 
    
    return MessageFormat.format(GHMessages.QTPIntegration_run, props.getTestPath());
  }

  @Override
  public void saveActionState( final Config config, final GUIInteractionActionProperties properties ) {
    properties.saveState(config);
  }

  @Override
  public String getDisplayName() {
    return GHMessages.QTPIntegration_quickTestPro;
  }

  @Override
  public String getIntegrationType() {
    return INTEGRATION_TYPE;
  }

  @Override
  public AbstractGUIIntegrationEditor getIntegrationEditor( final GUIInteractionActionDefinition definition, final GUIInteractionActionProperties properties, final TagFrameProvider tagFrameProvider) {
    return new QTPIntegrationEditor(definition, properties);
  }

  @Override
  public boolean isAvailable() {
    // Any exception from QTPUtil, such as an unconfigured or unreadable install directory, is
    // reported as not available rather than thrown to the caller.
    try {
      String path = QTPUtil.getQTPReportPath();
      if (path == null) {
        return false;
      }
      File file = new File(path);
      return file.exists();

    } catch (Exception e) {
      return false;
    }
  }
  @Override
  public void restoreActionState(final Config config, final GUIInteractionActionProperties properties ) {
    properties.restoreState(config);
  }

  @Override
  public boolean appendActions(final GUIInteractionActionDefinition definition, final Node<Action> action, final CompileContext compileContext) {
    // Adds exactly one QTPAction under the given node and always reports success; the compile
    // context is not used.
    action.addNode(new QTPAction(definition,getProject()));
    return true;
  }

}
