/*
 * Stands for "no tool selected". It is always available, saves and restores nothing, and compiles
 * each action into a NullIntegrationAction that fails when run. Its type string is what the editor
 * panel checks so that it never stores this integration as a preferred vendor, and its display
 * name is the entry the panel falls back to when no usable integration is stored.
 */
package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagFrameProvider;

public class NullIntegration extends AbstractGUIIntegration {
  private static final String INTEGRATION_TYPE = "NullIntegration";

  public NullIntegration(Project project) {
    super(project);
  }

  @Override
  public boolean appendActions(final GUIInteractionActionDefinition definition, final Node<Action> parent, final CompileContext context) {
    // Each compiled step gets its own action bound to the definition, and that action reports the
    // missing tool when it runs.
    parent.addNode(new NullIntegrationAction(definition));
    return true;
  }

  @Override
  public void restoreActionState(Config config, final GUIInteractionActionProperties properties) {
  }

  @Override
  public AbstractGUIIntegration createIntegration(final Project project) {
    return new NullIntegration(project);
  }

  @Override
  public GUIInteractionActionProperties createProperties() {
    // The properties refer back to this instance, which satisfies their non-null check.
    return new GUIInteractionActionProperties(this);
  }

  @Override
  public void saveActionState(final Config config, final GUIInteractionActionProperties properties) {
  }

  @Override
  public String generateTechnicalDescription(final GUIInteractionActionProperties properties) {
    return GHMessages.NullIntegration_noVendorDefined;
  }

  @Override
  public String getIntegrationType() {
    return INTEGRATION_TYPE;
  }

  @Override
  public AbstractGUIIntegrationEditor getIntegrationEditor(final GUIInteractionActionDefinition def,
          final GUIInteractionActionProperties properties, TagFrameProvider tagFrameProvider) {
    // The editor ignores the properties and the tag frame provider; it only needs the definition
    // to choose its message.
    return new NullIntegrationEditor(def);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public String getDisplayName() {
    return GHMessages.NullIntegration_none;
  }

}
