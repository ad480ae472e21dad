package com.talnoro.ghTester.gui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.project.core.Project;

import java.io.InputStream;

public class SerialisedMessageResource {
  public SimpleXMLConfig m_config = new SimpleXMLConfig();
  
  public SerialisedMessageResource(InputStream stream) {
    try {
      // A load that throws is ignored, and createResource then restores from whatever m_config
      // holds.
      m_config.load(stream);
    }
    catch(Exception e) {
      
    }
  }
  
  public GHMessageResource createResource(Project project) {
    GHMessageResource mr = new GHMessageResource(project);
    mr.restoreState(m_config, ResourceDeserialisationContext.createDefaultContext());
    
    return mr;
  }

}
