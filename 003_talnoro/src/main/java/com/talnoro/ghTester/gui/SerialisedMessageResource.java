package com.talnoro.ghTester.gui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.project.core.Project;

import java.io.InputStream;

public class SerialisedMessageResource {
  public SimpleXMLConfig m_config = new SimpleXMLConfig();
  
  public SerialisedMessageResource(InputStream stream) {
    try {
      // A load that throws is passed on to the caller, so createResource never restores from a
      // partly loaded m_config.
      m_config.load(stream);
    }
    catch(Exception e) {
      throw new IllegalArgumentException("Unable to load serialised message resource", e);
    }
  }
  
  public GHMessageResource createResource(Project project) {
    GHMessageResource mr = new GHMessageResource(project);
    mr.restoreState(m_config, ResourceDeserialisationContext.createDefaultContext());
    
    return mr;
  }

}
