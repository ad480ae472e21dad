/*
 * Fetches a coverage report stored as a ZIP archive for the selected run, unpacks it into a new
 * temporary directory, and opens its index.html in the embedded browser. Subclasses choose the
 * coverage row type. m_baseDir links the steps: transform sets it, and getTempFile and
 * saveFileResources read it, so capture acts on the most recently unpacked archive. The toolbar
 * and capture support match the XSLT panel.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.common.gui.BrowserPanel;
import com.talnoro.common.gui.HTMLContentCapture;
import com.talnoro.common.gui.HTMLContentCaptureActionFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.jdbc.DbConnectionPool;
import com.jidesoft.action.CommandBar;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ZIPFileReportPanel extends AbstractReportPanel implements HTMLContentCapture
{
  /**
   * Directory of the last unpacked archive; null until transform has run.
   */
  private File m_baseDir;

  public ZIPFileReportPanel(GHTesterWorkspace workspace)
  {
    // No stylesheet file is used, so the base class gets the default stylesheet directory itself.
    super(workspace.getProject(), getDefaultStylesheetDirectory());
  }

  @Override
  public void setInstanceID(ExecutedResourceDetails selected)
  {
    super.setInstanceID(selected);

      byte[] xmlBytes = null;
      if (selected != null) {
          DbConnectionPool pool = null;
          Connection connection = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          try {
            pool = m_project.getDbConnectionPool();
            connection = pool.getConnection();

            if(connection != null) {
              stmt = connection.prepareStatement(
                "SELECT bin FROM coverage WHERE EXECUTION_ID=? AND type=?");
              // The same key as the XSLT panel: the scheme-specific part of the scenario URI plus
              // the subclass's coverage type.
              stmt.setObject(1, selected.getExecutedScenarioDetails().getURI().getSchemeSpecificPart());
              stmt.setString(2, getCoverageReportType());
              rs = stmt.executeQuery();
              // With several matching rows, the last row's bytes are used.
              while (rs.next()) {
                xmlBytes = rs.getBytes(1);
              }
            }
          }
          catch (Exception e) {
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
            if (pool != null && connection != null)
              pool.releaseConnection(connection);
          }
        // With no bytes found, the browser is left as the base class set it.
        if (xmlBytes != null)
          transform(xmlBytes);
      }

  }

  protected abstract String getCoverageReportType();

  protected void transform(byte[] xmlBytes)
  {
    // Each call unpacks into a fresh directory and replaces m_baseDir, and the report must have
    // index.html at its root.
    m_baseDir = explode(new ByteArrayInputStream(xmlBytes));
    getEmbeddedBrowserPanel().open(new File(m_baseDir + "/index.html"));
  }

  private static File explode(final InputStream in) {
    File baseDir = null;
    try {
      // createTempFile reserves a unique name, and the file is deleted so that name plus ".d" can
      // become a directory; for example, zip123 becomes zip123.d.
      baseDir = File.createTempFile("zip", "");
      baseDir.delete();
      baseDir = new File(baseDir.toString() + ".d");
      baseDir.mkdir();

      // create a ZipInputStream to read the zip file
      final ZipInputStream zin = new ZipInputStream(in);
      // now iterate through each item in the stream. The get next
      // entry call will return a ZipEntry for each item in the stream
      ZipEntry e;
      // Each getNextEntry positions the stream at that entry's data, and unzip reads until -1,
      // which marks the end of the current entry.
      while ((e = zin.getNextEntry()) != null) {
        // directories are created on demand when their files are unpacked
        if (!e.isDirectory()) {
          unzip(baseDir, zin, e.getName());
        }
      }
      zin.close();
    } catch (final IOException ioe) {
      // The error is printed and the partly filled directory is returned; baseDir is null only if
      // creating the temp file itself failed.
      ioe.printStackTrace();
    }
    return baseDir;
  }

  public static void unzip(final File baseDir, final ZipInputStream zin, final String name) throws IOException {
    final File target = new File(baseDir, name);
    // reject entries that would be written outside the base directory
    if (!target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
      throw new IOException("Zip entry is outside of the target directory: " + name);
    }
    // Create the parent directories
    final File dir = target.getParentFile();
    // Parent directories are made here because the loop in explode skips directory entries.
    if ((dir != null) && !dir.exists()) {
      dir.mkdirs();
    }
    final FileOutputStream out = new FileOutputStream(target);
    final byte[] buffer = new byte[512];
    int len = 0;
    // The entry is copied in 512-byte chunks until the stream reports its end.
    while ((len = zin.read(buffer)) != -1) {
      out.write(buffer, 0, len);
    }
    out.close();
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
    return GHMessages.ZIPFileReportPanel_noReportToDisplay;
  }

  // /////////////////////////////////////////////////////////////////////////
  // Support for (html) content capture
  // /////////////////////////////////////////////////////////////////////////

  public BrowserPanel getHtmlPanel() {
    return getEmbeddedBrowserPanel();
  }

  public File getTempFile() {
    // The same path that transform opened, rebuilt from m_baseDir.
    return new File(m_baseDir + "/index.html");
  }

  public void saveFileResources(final File file) {
    // Copies the unpacked report's support files into the directory of the chosen save file.
    X_copySupportFiles(getTempFile(), new File(file.getParent()));
  }

}
