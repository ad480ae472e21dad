/*
 * Holds the test folder path for a GUI interaction action and persists it next to the inherited
 * state: saveState writes it under the PATH_NAME key of a child config named by TEST_NAME, and
 * restoreState reads it back from that child.
 */
package com.talnoro.ghTester.resources.qtp;

import com.talnoro.config.Config;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegration;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionProperties;

public class QTPActionProperties extends GUIInteractionActionProperties {
  public static final String TEST_NAME = "test";
  public static final String PATH_NAME = "path";

  private String m_testPath = "";

  public QTPActionProperties( final AbstractGUIIntegration integration ) {
    super(integration);
  }
  
  @Override
  public void saveState(Config config) {
    super.saveState(config);
    Config c = config.createNew();
    c.setName(TEST_NAME);
    c.set(PATH_NAME, m_testPath);
    config.addChild(c);
  }
  
  @Override
  public void restoreState(Config config) {
    super.restoreState(config);
    Config c = config.getChild(TEST_NAME);
    // If the child is missing, m_testPath keeps its current value (empty by default); a child
    // without the key restores an empty path.
    if( c != null ) {
      setTestPath(c.getString(PATH_NAME, ""));
    }
  }
  
  public String getTestPath() {
    return m_testPath;
  }

  public void setTestPath(final String testPath) {
    m_testPath = testPath;
  }
}
