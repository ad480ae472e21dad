/*
 * Finds and runs XSLT report templates. Users can pick a template from the install's report
 * templates directory, a default template is chosen when none is picked, and a stylesheet can be
 * applied to a result source. Template selection and the default lookup share one file filter, so
 * a file the picker would hide is also never chosen as the default. generateReport uses an
 * absolute stylesheet path directly and resolves a relative one against the project root, then
 * streams the stylesheet into the transformer.
 */
package com.talnoro.ghTester.reportTemplates;

import com.talnoro.ghTester.gui.pathselector.PathSelectorPane;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.XSLTTransformer;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

public class ReportUtils {

    /**
     * Maps each built-in template file name to its localised display name with the .xsl suffix
     * kept. For example, "Detailed Report.xsl" maps to the translated detailed-report title plus
     * ".xsl".
     */
    public static final Map<String, String> FILE_NAMES_TO_STRINGS;
    static {
        FILE_NAMES_TO_STRINGS = new HashMap<String, String>();
        FILE_NAMES_TO_STRINGS.put( "Detailed Report.xsl", GHMessages.ReportUtils_detailedReport +".xsl");
        FILE_NAMES_TO_STRINGS.put( "Documentation Report.xsl", GHMessages.ReportUtils_documentationReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "JUnit Report.xsl", GHMessages.ReportUtils_unitReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "Performance Test Report.xsl", GHMessages.ReportUtils_perTestReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "SCA Coverage Report.xsl", GHMessages.ReportUtils_scaCoverageReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "Test Suite Detailed Report.xsl", GHMessages.ReportUtils_suiteDetailedReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "Test Suite Summary Report.xsl", GHMessages.ReportUtils_suiteSummaryReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "TIBCO BusinessWorks Coverage Report.xsl", GHMessages.ReportUtils_bwCoverageReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "TIBCO BusinessWorks Error Report.xsl", GHMessages.ReportUtils_bwErrorReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "TIBCO BusinessWorks Performance Report.xsl", GHMessages.ReportUtils_bwPerfReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "webMethods Integration Server Coverage Report.xsl", GHMessages.ReportUtils_wmIntegrationCoverageReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "webMethods Integration Server Error Report.xsl", GHMessages.ReportUtils_wmIntegrationErrorReport +".xsl" );
        FILE_NAMES_TO_STRINGS.put( "webMethods Integration Server Performance Report.xsl", GHMessages.ReportUtils_wmIntegrationPerformanceReport +".xsl" );
    }
    
	public static String selectTestTemplate(Component parent, Project project) {
		// A project with no root gets null, and no dialog is shown.
		if (project.getRoot() != null) {
			return PathSelectorPane.showSelectPathDialog(parent,
					GHMessages.ReportUtils_availableReportTemplate, project.getProjectDefinition().getName(),
					"com/talnoro/ghTester/images/template.png", "test/profile report", null, InstallLocation.getReportTemplatesDirectory(),  //$NON-NLS-1$
					getTemplateFilter(), null, null, null);
		}

		return null;
	}

    /**
     * Builds a new filter on each call. Directories are accepted unless they are named Utils or
     * actions, which lets the picker descend into them. Files are accepted only if they end in
     * .xsl or .xslt and do not start with an excluded prefix. For example, "Detailed Report.xsl"
     * passes, while "Test Suite Summary Report.xsl" and "notes.txt" do not.
     */
    private static FileFilter getTemplateFilter() {
    	return new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName();
				if (pathname.isDirectory()) {
					if (name.equals("Utils") || name.equals("actions")) {
						return false;
					} else {
						return true;
					}
				} else if (name.startsWith("plugableActions") //$NON-NLS-1$
						|| name.startsWith("Test Suite") //$NON-NLS-1$
						|| name.startsWith("TIBCO") //$NON-NLS-1$
						|| name.startsWith("Documentation") //$NON-NLS-1$
						|| (!name.endsWith(".xsl") && !name.endsWith(".xslt"))) { //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}

				return true;
			}
		};
    }

	/**
	 * Gets the full path of the <em>report template</em> file that should be
	 * used as the default. The detailed report in the configuration directory
	 * is preferred; otherwise the selection is based on the order of files
	 * returned by the filesystem when listing the report templates directory.
	 * 
	 * @return The path of the default report template's file or <code>null</code>
	 *         if no file could be found.
	 */
    public static String getDefaultTemplatePath() {
    	// Checked first so that a detailed report in the configuration directory wins over
    	// anything in the templates directory.
    	File detailedReport = getDetailedReportFile();
		if (detailedReport.exists()) {
			try {
				return detailedReport.getCanonicalPath();
			}
			catch (IOException exception) {
                // A failure to canonicalise is logged only at FINEST, and the search falls through
                // to the templates directory.
                Logger.getLogger( ReportUtils.class.getName()).log(Level.FINEST, null, exception);
			}
		}
		
		return getDefaultTemplatePath(InstallLocation.getReportTemplatesDirectory());
    }

	private static File getDetailedReportFile() {
		File greenHatReportDirectory = new File(InstallLocation.getConfigDirectory(), InstallLocation.DETAILED_REPORTS);
		File detailedReport = new File(greenHatReportDirectory, "Detailed Report.xsl"); //$NON-NLS-1$
		return detailedReport;
	}
    
    /**
     * Depth-first search that returns the canonical path of the first accepted file in listing
     * order. It recurses into visible accepted directories and moves on to the next sibling when a
     * subtree yields no file. listFiles returns null when root is not a readable directory, and
     * the result is then null.
     */
    private static String getDefaultTemplatePath(final File root) {
    	File[] files = root.listFiles(getTemplateFilter());
    	if (files != null) {
    		for (File file: files) {
                if (file.isFile()) {
                	try {
    					return file.getCanonicalPath();
    				} catch (IOException exception) {
    	                // A file whose path cannot be canonicalised is skipped with a warning
    	                // rather than ending the search.
    	                Logger.getLogger( ReportUtils.class.getName()).log(Level.WARNING, null, exception);
    				}
                } else if (file.isDirectory() && !file.isHidden()) {
                    final String rval = getDefaultTemplatePath( file );
                    if( rval != null ){
                        return rval;
                    }
                }
            }
    	}
    	
    	return null;
    }

    /**
     * Opens the stylesheet named by transformerName and transforms source with it. The project's
     * result-reader URI resolver and the given properties are passed through, and the
     * transformer's string result is returned.
     */
    public static String generateReport( Source source, final File transformerName, final Project project, final Map<String, ? extends Object> properties) throws IOException, TransformerConfigurationException, TransformerException {
        InputStream xsltInputStream = null;
        try {
            URI xsltURI = null;
            URL xsltURL = null;

            File stylesheet = transformerName;
            // An absolute path is used as is. A relative path is looked up as a member of the
            // project root, so the project must have a root that contains that member.
            if( stylesheet.isAbsolute() ){
                xsltURI = stylesheet.toURI();
            } else {
                xsltURI = project.getRoot().findMember(transformerName.toString()).getLocationURI();
            }

            xsltURL = xsltURI.toURL();
            xsltInputStream = xsltURL.openStream();

            return XSLTTransformer.transform(source, xsltInputStream, xsltURI, project.getResultReader().getURIResolver(), properties);
        } finally {
            if (xsltInputStream != null) {
                try {
                    xsltInputStream.close();
                } catch (IOException ex) {
                    Logger.getLogger(ReportUtils.class.getName()).log(Level.SEVERE, GHMessages.ReportUtils_faileToCloseXsltStream, ex); 
                }
            }
        }
    }
}
