/*
 * Loads a stored coverage document for the selected run from the project database and renders it
 * through an XSLT stylesheet into the embedded browser. Subclasses choose which coverage row type
 * to fetch. getPane adds a content-capture toolbar above the browser. The capture methods expose
 * the browser, the generated HTML file, and a copy of its support files placed next to a chosen
 * save location.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.common.gui.BrowserPanel;
import com.talnoro.common.gui.HTMLContentCapture;
import com.talnoro.common.gui.HTMLContentCaptureActionFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.jdbc.DbConnectionPool;
import com.jidesoft.action.CommandBar;

import java.awt.BorderLayout;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class XSLTCoverageReportPanel extends AbstractReportPanel implements HTMLContentCapture
{

  public XSLTCoverageReportPanel(GHTesterWorkspace workspace, String resource)
  {
    // The stylesheet is the named resource inside the default stylesheet directory, and it is kept
    // as the template file for transform.
    super(workspace.getProject(), new File(getDefaultStylesheetDirectory(), resource));
  }

  @Override
  public void setInstanceID(ExecutedResourceDetails selected)
  {
    // The base class records the selection first, even when nothing is loaded afterwards.
    super.setInstanceID(selected);

      byte[] xmlBytes = null;
      if (selected != null) {
        ExecutedScenarioDetails scenario = selected.getExecutedScenarioDetails();
        if (scenario != null) {
          DbConnectionPool pool = null;
          Connection connection = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          try {
            pool = m_project.getDbConnectionPool();
            connection = pool.getConnection();

            if(connection != null) {
              // Rows are matched on the scheme-specific part of the scenario URI and on the
              // subclass's coverage type.
              stmt = connection.prepareStatement(
                "SELECT bin FROM coverage WHERE EXECUTION_ID=? AND type=?");
              stmt.setObject(1, scenario.getURI().getSchemeSpecificPart());
              stmt.setString(2, getCoverageReportType());
              rs = stmt.executeQuery();
              
              // If several rows match, the last one wins; if none match, xmlBytes stays null.
              while (rs.next()) {
                xmlBytes = rs.getBytes(1);
              }
            }
          }
          catch (Exception e) {
            // Any failure is logged, not thrown, and transform still runs with whatever bytes were
            // read.
            Logger.getLogger(XSLTCoverageReportPanel.class.getName()).log(Level.SEVERE, null, e);
          } finally {
            if (rs != null) {
              try {
                rs.close();
              } catch (SQLException ex) {
                Logger.getLogger(XSLTCoverageReportPanel.class.getName()).log(Level.SEVERE, null, ex);
              }
            }
            if (stmt != null) {
              try {
                stmt.close();
              } catch (SQLException ex) {
                Logger.getLogger(XSLTCoverageReportPanel.class.getName()).log(Level.SEVERE, null, ex);
              }
            }
            // The connection goes back to the pool only if one was obtained.
            if (pool != null && connection != null)
              pool.releaseConnection(connection);
          }
          // Called with null when no row matched or the query failed; setInstance decides what is
          // then shown.
          transform(xmlBytes);
        }
      }

  }

  protected abstract String getCoverageReportType();

  protected void transform(byte[] xmlBytes)
  {
    setInstance(xmlBytes, m_templateFile, null);
  }

  @Override
  public JComponent getPane()
  {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(X_getAndConfigureToolbar(), BorderLayout.NORTH);
    panel.add(super.getPane(), BorderLayout.CENTER);
    return panel;
  }

  private CommandBar X_getAndConfigureToolbar() {
    CommandBar commandBar = new CommandBar();
    final HTMLContentCaptureActionFactory factory = new HTMLContentCaptureActionFactory(this);
    factory.addButtons(commandBar);

    return commandBar;
  }

  @Override
  protected String getDefaultHtml()
  {
    return GHMessages.XSLTCoverageReportPanel_noReportToDisplay;
  }


  //////////////////////////////////////////////////////////////////////////////
  // Support for (html) content capture
  //////////////////////////////////////////////////////////////////////////////

  public BrowserPanel getHtmlPanel() {
    return getEmbeddedBrowserPanel();
  }

  public File getTempFile() {
    return getHTMLReport();
  }

  public void saveFileResources(final File file) {
    // Support files are copied into the directory that holds the chosen save file.
    X_copySupportFiles(getHTMLReport(), new File(file.getParent()));
  }

}
