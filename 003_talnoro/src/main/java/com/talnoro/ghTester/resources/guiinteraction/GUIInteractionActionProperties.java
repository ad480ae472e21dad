package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.config.Config;

/**
 * Holds the GUI integration used by a GUI interaction action.
 */
public class GUIInteractionActionProperties  {
  /**
   * Also used by IntegrationAction as the log attribute key for the integration type.
   */
  final static String INTEGRATION_NAME = "integration";
  final static String TYPE_NAME = "type";
  protected AbstractGUIIntegration m_integration;

  /**
   * Creates properties for the given integration, which must not be null.
   */
  public GUIInteractionActionProperties(AbstractGUIIntegration integration) {
    validateNotNull(integration);
    m_integration = integration;
  }

  public AbstractGUIIntegration getIntegration() {
    return m_integration;
  }

  /**
   * Writes a child named "integration" whose "type" is the integration type, for example
   * type="NullIntegration".
   */
  public void saveState(final Config config) {
    Config c = config.createNew();
    c.setName(INTEGRATION_NAME);
    c.set(TYPE_NAME, m_integration.getIntegrationType());
    config.addChild(c);
  }

  /**
   * Reads nothing. The integration is fixed at construction.
   */
  public void restoreState(final Config config) {
  }

  private void validateNotNull(AbstractGUIIntegration integration) {
    if(integration == null) {
      throw new IllegalArgumentException("A null integration argument is disallowed.");
    }
  }
}
