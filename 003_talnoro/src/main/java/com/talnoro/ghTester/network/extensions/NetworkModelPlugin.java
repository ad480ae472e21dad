package com.talnoro.ghTester.network.extensions;

import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

/**
 * This provides the plug-in capability for the network module visualization
 * feature.
 */
public class NetworkModelPlugin {

  /**
   * This is the identifier for the extension point that NetworkModelPlugins
   * must use to register themselves.
   */
  public static final Class<NetworkModelPlugin> EXTENSION_POINT_ID = NetworkModelPlugin.class;

  /**
   * Both fields are final, so a plug-in's resource type and translator are fixed once it is
   * constructed.
   */
  private final String m_physicalResourceType;
  private final EditableResourcePhysicalHostTranslator m_translator;

  /**
   * Constructs the plug-in.
   *
   * @param physicalResourceType
   *          The name of the physical resource type.
   * @param translator
   *          The translator that identifies the host (i.e. IP) that the
   *          physical resource resides on.
   */
  public NetworkModelPlugin(final String physicalResourceType,
      final EditableResourcePhysicalHostTranslator translator) {
    // Values are stored as given with no null check, so the getters return exactly what the caller
    // passed, including null.
    m_physicalResourceType = physicalResourceType;
    m_translator = translator;
  }

  /**
   * @return The name of the physical resource type that this plug-in
   *         represents.
   */
  public String getPhysicalResourceType() {
    return m_physicalResourceType;
  }

  /**
   * @return The translator object that can determine the host IP that a
   *         physical resource occupies
   */
  public EditableResourcePhysicalHostTranslator getTranslator() {
    return m_translator;
  }

}
