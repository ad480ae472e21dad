/*
 * Resolves file locations for the integration. The install directory comes from the
 * greenhat.qtp.path system property and is validated and cached in a static field, and the report
 * viewer path is built from it. The run script is looked up under the tools directory given by
 * PathUtils.
 */
package com.talnoro.ghTester.resources.qtp;

import com.talnoro.a3.a3utils.configurator.gui.AppPropertiesPanel;
import com.talnoro.ghTester.utils.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class QTPUtil {
  private static String hpPath = null;

  public QTPUtil() {
  }
  
  
  public static String getQTPReportPath() throws Exception {
    // For the install directory D:\tool this gives D:\tool\bin\QTReport.exe; it throws whenever
    // the directory cannot be resolved.
    return String.format("%s%cbin%cQTReport.exe", getHPPath(), File.separatorChar, File.separatorChar);
  }
  
  
  public static String getRunScriptPath() throws FileNotFoundException {
    String toolPath = PathUtils.getGHTesterToolsPath();
    String scriptPath = String.format("%s%cintegration%cRunQTPTest.vbs", toolPath, File.separatorChar, File.separatorChar);
    
    if( new File( scriptPath ).exists() ) {
      return scriptPath;
    }
    
    throw new FileNotFoundException("Unable to locate the run script in the expected location: " + scriptPath);
  }
  
  public static String getHPPath() throws Exception {
    if( hpPath == null) {
      String path = System.getProperty("greenhat.qtp.path");
      if( path == null ) {
        throw new Exception("The Hewlett Packard Path is not configured in Library Manager.");
      }
      

      // The path is trimmed before it is checked and cached; because a failed check caches
      // nothing, every later call checks and throws again until the property is corrected.
      path = path.trim();
      File f = new File( path );
      
      if( !f.exists() ||  !f.isDirectory() || !f.canRead() ) {
        throw new Exception("The "+AppPropertiesPanel.QTP_PATH_PROPERTY+" does not point to an existing, readable," +
        		" directory in the Library Manager: "+f.getAbsolutePath());
      }
      // only cache the path once it has been validated
      hpPath = path;
    }
    
    return hpPath;
  }
  
}
