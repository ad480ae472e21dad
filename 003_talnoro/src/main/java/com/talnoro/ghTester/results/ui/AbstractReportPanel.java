/*
 * Base for report views that turn results XML into HTML with an XSLT stylesheet and show it in an
 * embedded browser. A subclass passes XML bytes or a Source to setInstance. That method calls
 * ReportUtils.generateReport, falling back to a default or exception message. It writes the HTML
 * to a temp file in a shared report directory and copies the stylesheet's css and jpg files beside
 * it. Then it opens the file in the browser. The last written file is kept and exposed through
 * getHTMLReport.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.common.gui.BrowserPanel;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.reportTemplates.ReportUtils;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

public abstract class AbstractReportPanel implements ReportView {
	/**
	 * Public status labels for iterations; nothing in this class reads them.
	 */
	public static String iterationStatus_passed = "Passed";
	public static String iterationStatus_failed = "Failed";

    /**
     * Stylesheets live in the detailed-reports folder under the install's config directory.
     */
    protected static File getDefaultStylesheetDirectory() {
        return new File(InstallLocation.getConfigDirectory(), InstallLocation.DETAILED_REPORTS);
    }

    private final BrowserPanel m_embeddedBrowserPanel;

	protected final Project m_project;
	protected File m_templateFile;

	private final JPanel m_mainPanel;
	/**
	 * The file most recently written by X_handleReport; null before any report, or if the temp
	 * file could not be created.
	 */
	private File htmlReport;

	public File getHTMLReport() {
	    return htmlReport;
	}

	public BrowserPanel getEmbeddedBrowserPanel() {
        return m_embeddedBrowserPanel;
    }

	/**
	 * The browser fills the centre of the main panel, which getPane returns to the host.
	 */
	public AbstractReportPanel(Project project, File resource) {
		m_project = project;
		m_templateFile = resource;
		m_mainPanel = new JPanel(new BorderLayout());
		m_embeddedBrowserPanel = new BrowserPanel();
		m_mainPanel.add(m_embeddedBrowserPanel, BorderLayout.CENTER);

	}

	protected String getDefaultHtml() {
        return GHMessages.AbstractReportPanel_noReportToDisplay1;
    }

	protected String getExceptionHtml(Exception e) {
        return MessageFormat.format(GHMessages.AbstractReportPanel_noReportToDisplayExceptionOccured, e);
    }

    @Override
    public JComponent getPane() {
		return m_mainPanel;
	}

	/**
	 * A null byte array does nothing, so the current page stays; a null Source given to the other
	 * overload still shows the default message.
	 */
	protected void setInstance(byte[] xmlBytes, File stylesheet, Map<String, ? extends Object> parameters) {
		if (xmlBytes != null) {
			setInstance(new StreamSource(new ByteArrayInputStream(xmlBytes)), stylesheet, parameters);
		}
	}

    /**
     * The HTML starts as the default message and is replaced only by a generated report or an
     * exception message, so there is always something to show.
     */
    protected void setInstance(Source source, File stylesheet, Map<String, ? extends Object> parameters) {
        String html = getDefaultHtml();

        try {
            // With no source or no stylesheet, generation is skipped and the default message is
            // displayed.
            if (source != null && stylesheet != null) {
                html = ReportUtils.generateReport(source, stylesheet, m_project, parameters);
            }
        } catch (TransformerConfigurationException e) {
            html = getExceptionHtml(e);
        } catch (TransformerException e) {
            html = getExceptionHtml(e);
        } catch (IOException e) {
            html = getExceptionHtml(e);
        }

        // Runs even after a failure, so error text is shown through the same temp-file path as a
        // real report.
        X_handleReport(stylesheet, html);
    }

	private void X_handleReport(File stylesheet, String html) {
		htmlReport = X_generateTempReportFile(stylesheet, html);

		m_embeddedBrowserPanel.open(htmlReport);
	}

	/**
	 * Returns the new file, or null if createTempFile failed; an error dialog is shown on any IO
	 * failure.
	 */
	private File X_generateTempReportFile(File stylesheet, String html) {
		File f = null;
        try {
            // If the report directory could not be found, the null directory makes createTempFile
            // use the default temp directory.
            f = File.createTempFile("report", ".html", X_getTempReportDirectory()); //$NON-NLS-1$ //$NON-NLS-2$
            f.deleteOnExit();
            FileUtilities.save(html.getBytes("UTF-8"), f); //$NON-NLS-1$
            // Support files go into the report's own directory so that relative css and image
            // links in the HTML resolve.
            X_copySupportFiles(stylesheet, f.getParentFile());
        } catch (IOException ex) {
            Logger.getLogger(AbstractReportPanel.class.getName()).log(Level.SEVERE, null, ex);
            javax.swing.JOptionPane.showMessageDialog(
                                                      GeneralGUIUtils.getWindowForParent(m_embeddedBrowserPanel),
                                                      "An exception occurred while generating report " + ex,
                                                      "No report to display",
                                                      javax.swing.JOptionPane.ERROR_MESSAGE);
        }
		return f;
	}

	private File X_getTempReportDirectory() {
		try {
			// A throwaway temp file is created only to learn the system temp directory, and is
			// deleted straight away.
			File tempFile = File.createTempFile("aaa", "bbb"); //$NON-NLS-1$ //$NON-NLS-2$
			File directory = tempFile.getParentFile();
			tempFile.delete();
			// One fixed subdirectory shared by all reports, so support files copied for one report
			// are found already present by the next.
			File reportDirectory = new File(directory, "ghtester5reports"); //$NON-NLS-1$
			if (!reportDirectory.exists()) {
				reportDirectory.mkdir();
			}

			return reportDirectory;
		} catch (IOException ex) {
			Logger.getLogger(AbstractReportPanel.class.getName()).log(Level.WARNING, null,
			                                                          ex);
		}
		return null;
	}

	/**
	 * Copies the stylesheet's supporting files (css, jpg) next to the generated report.
	 */
	public void X_copySupportFiles(final File context, File toDirectory) {
	    // With no stylesheet there is nothing to copy from.
	    if (context == null) {
	        return;
	    }

	    final File fromDirectory = context.getParentFile();

		FileFilter filter = new FileFilter() {

			private final Set<String> m_extensions = new HashSet<String>();

			{
				m_extensions.add("css");
				m_extensions.add("jpg");
			}

			private final URI fromURI = fromDirectory.toURI();
			private final URI toURI  = toDirectory.toURI();

			@Override
			public boolean accept(File pathname) {
				boolean ret = false;
				// Non-empty directories are accepted; empty directories are rejected.
				if (pathname.isDirectory() && pathname.listFiles().length != 0) {
					ret = true;
				} else {
					// The extension match ignores case, so "LOGO.JPG" is accepted like "logo.jpg".
					if (m_extensions.contains(FileUtilities.getExtension(pathname)
					                                       .toLowerCase())) {
						// Files are skipped when an up-to-date copy is already in the target.
						ret = !X_copyExists(pathname);
					}
				}
				return ret;
			}

			public boolean X_copyExists(File pathname) {

                URI source = pathname.toURI();

                // The source path is mapped from the stylesheet directory to the target directory:
                // /styles/img/a.jpg relative to /styles/ is img/a.jpg, which resolves to
                // <toDirectory>/img/a.jpg.
                URI relativeSource = fromURI.relativize(source);

                URI target = toURI.resolve(relativeSource);

                File targetFile = new File(target);;
                if (targetFile.exists()) {
                    // A copy is up to date when its modification time is equal to or later than
                    // the source's; an older copy is copied again.
                    if (targetFile.lastModified() >= pathname.lastModified()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

		};
		try {
			// copying is serialized across all report panels
			synchronized (AbstractReportPanel.class) {
				FileUtilities.copyFiles(null, fromDirectory, toDirectory, filter);
			}
		} catch (IOException ioe) {
			Logger.getLogger(AbstractReportPanel.class.getName()).log(Level.SEVERE, null,
			                                                          ioe);
		}
	}

    @Override
    public void setInstanceID(ExecutedResourceDetails selected) {
        // Only a cleared selection is handled here: the browser goes blank, and a non-null
        // selection changes nothing at this level.
        if (selected == null) {
            m_embeddedBrowserPanel.showBlank();
        }
    }

    /**
     * Looks the ID up in the project's application model and returns null when no item matches.
     */
    protected String getResolveDisplayPath(String resourceID) {
        IApplicationItem item = this.m_project.getApplicationModel().getItem(resourceID);
        return (item == null) ? null : item.getDisplayPath();
    }
}
