/*
 * Opens a results report in the external report viewer on a background thread. showReport appends
 * the report page path to the results folder and starts a thread whose run launches the viewer
 * executable with that file as its only argument. Launch failures are logged and shown in a
 * message dialog.
 */
package com.talnoro.ghTester.resources.qtp;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class QTPReportRunner implements Runnable {
   private final String resultPath;

   private QTPReportRunner(String resultPath) {
     this.resultPath = resultPath;
   }
   
  public void run() {
    try {
      ProcessBuilder pb = new ProcessBuilder( QTPUtil.getQTPReportPath(), resultPath);
      pb.start();
    } catch (Exception e) {      
      Logger.getLogger(QTPReportRunner.class.getName()).log(Level.FINE, "An error occurred whilst launching QTP Test Results Viewer.", e);
      
      JOptionPane.showMessageDialog(null, new StringBuilder()
      .append("An error occurred whilst launching QTP Test Results Viewer:\n")
      .append(e.getMessage())
      .toString());
    }
  }
  
  public static void showReport(String resultPath) {
    // For example, the results folder C:\res on Windows becomes
    // C:\res\Report\InstallNewReport.html.
    resultPath = new StringBuilder()
    .append(resultPath)
    .append(String.format("%cReport%cInstallNewReport.html", File.separatorChar, File.separatorChar))
    .toString();
    
    new Thread(new QTPReportRunner(resultPath)).start();
  }
}
