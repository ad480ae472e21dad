/*
 * Produces HTML and PDF reports for test executions from one shared instance. generateHTMLReport
 * resolves the report's stylesheet under the detailed-reports config directory and fetches the
 * execution data. That data comes either through the project's result URI resolver or from the
 * coverage database table, and ReportUtils applies the stylesheet to it. PDF output goes through a
 * transformer class that is loaded by name only when pd4ml is on the classpath and is driven by
 * reflection; it writes a file in the system temp directory that is deleted when the JVM exits.
 * Helper methods return the logo files under the same base directory.
 */
package com.talnoro.ghTester.publishresults;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.GHTesterReport;
import com.talnoro.ghTester.reportTemplates.ReportUtils;
import com.talnoro.ghTester.results.ui.XSLTCoverageReportPanel;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.utils.throwable.GHException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

public class PDFReportGenerator {

    /**
     * A system property that, when set, overrides the Windows fonts directory as the font path
     * given to the transformer.
     */
    private static final String FONTS_DIR_ARG = "greenhat.fonts.dir";

    private static final PDFReportGenerator instance = new PDFReportGenerator();

    /**
     * The directory shared by the stylesheets, the logo images and the URL base given to the PDF
     * transformer.
     */
    private static File m_urlBase = new File(InstallLocation.getConfigDirectory(), InstallLocation.DETAILED_REPORTS);

    private static Class<?> html2PDFTransformerClass;

    static {

        // PDF generation is optional; the transformer stays null when pd4ml is not on the classpath
        try {
            Class.forName("org.zefer.pd4ml.PD4ML");
            // Any Throwable is swallowed, so the field also stays null if PD4ML loads but the
            // transformer class does not.
            html2PDFTransformerClass = Class.forName("com.talnoro.utils.HTML2PDFTransformer");
        } catch (Throwable t) {
        }
    }

    /**
     * Private, so getInstance returns the only instance.
     */
    private PDFReportGenerator() {
    }

    public boolean isAvailable() {
        if (html2PDFTransformerClass != null) {
            return true;
        } else {
            return false;
        }
    }

    public static PDFReportGenerator getInstance() {
        return instance;
    }

    public File generatePublishedReport(final String html, final String fieldName) throws URISyntaxException, TransformerException,
            IOException {

        // The PDF lands in the temp directory as fieldName plus ".pdf"; an IOException means the
        // transformer was unavailable or the transform failed.
        return transformHTML2PDF(html, fieldName);
    }

    public String generateHTMLReport(final Project project, final ILaunch job, final ExecutionIdExposer idExposer, final GHTesterReport report, final String fieldName)
            throws FileNotFoundException, TransformerException, MalformedURLException, IOException, TransformerConfigurationException,
            GHException, SQLException {

        File stylesheet = new File(m_urlBase, report.getStylesheet());

        // A missing stylesheet fails before any execution data is fetched.
        if (!stylesheet.exists()) {
            throw new FileNotFoundException(stylesheet.getAbsolutePath());
        }

        Source data;
        // Performance tests read perf-execution-data, and the TIBCO BW, SCA and webMethods reports
        // read coverage rows of type "BW", "SCA" or "WM". Every other report reads
        // scenario-execution-data.
        switch (report) {
        case PerformanceTest:
            data = getResourceResults(project, "perf-execution-data", idExposer);
            break;
        case TIBCOBWErrors:
        case TIBCOBWCoverage:
        case TIBCOBWPerformance:
            data = getCoverageResults(project,idExposer,report,"BW");
            break;
        case SCACoverage:
            data = getCoverageResults(project,idExposer,report,"SCA");
            break;
        case webMethodsErrors:
        case webMethodsCoverage:
        case webMethodsPerformance:
            data = getCoverageResults(project,idExposer,report,"WM");
            break;
        default:
            data = getResourceResults(project, "scenario-execution-data", idExposer);
        }

        // getCoverageResults throws instead of returning null, so a null source can only come from
        // the URI resolver path.
        if (data == null) {
            throw new RuntimeException(MessageFormat.format(GHMessages.PDFReportGenerator_scenarioResult, fieldName));
        }

        // The job name reaches the stylesheet as the parameter contextName.
        return ReportUtils.generateReport(data, stylesheet, project, Collections.singletonMap("contextName", job.getName()));
    }


    /**
     * The method will take source HTML, wrap it in the HTML2PDFTransformer and transform it.
     * If the transformer isn't available, IOException is thrown.
     *
     * @param html
     *            - Input HTML
     * @param fieldName
     *            - Name of the output file, without extension
     * @return File - Output PDF file
     * @throws InvalidParameterException
     * @throws IOException
     */

    private File transformHTML2PDF(final String html, final String fieldName) throws InvalidParameterException, IOException {

        // The target path is prepared before availability is checked, so an earlier file of the
        // same name is deleted even when no PDF can be made.
        File pdfFile = createTemporaryReportFile(fieldName, ".pdf");

        if (isAvailable()) {
            Throwable result = null;

            try {
                // The transformer is reached only through reflection, and this class names it only
                // as a string.
                Constructor<?> constr = html2PDFTransformerClass.getConstructor(String.class, File.class);
                Object instance = constr.newInstance(html, pdfFile);

                Method setUrlBaseMethod = html2PDFTransformerClass.getMethod("setUrlBase", URL.class);
                Method transformMethod = html2PDFTransformerClass.getMethod("transform");

                // The URL base points at the detailed-reports directory, where the logo files
                // returned by the helper methods below sit.
                setUrlBaseMethod.invoke(instance, m_urlBase.toURI().toURL());

                String fontPath = getFontsPath();
                // setFontsPath is called only when the path names an existing file; otherwise the
                // transformer is left without a font path.
                if (fontPath != null && new File(fontPath).exists()) {
                    Method setFontPathMethod = html2PDFTransformerClass.getMethod("setFontsPath", String.class);
                    setFontPathMethod.invoke(instance, fontPath);
                }

                transformMethod.invoke(instance);

                return pdfFile;
            } catch (Throwable e) {
                result = e;
            }

            throw new IOException(GHMessages.PDFReportGenerator_pdfCreationNotAvailable1, result);
        }

        // Reached only when the transformer class did not load.
        throw new IOException(GHMessages.PDFReportGenerator_pdfCreationNotAvailable2);
    }

    /**
     * Find the font directory for pd4ml
     * @return the font path for pd4ml
     */
    private static String getFontsPath() {
        String fontPath = null;

        fontPath = System.getProperty(FONTS_DIR_ARG);
        if (fontPath != null) {
            // For example, -Dgreenhat.fonts.dir=/opt/fonts returns "/opt/fonts" without checking
            // that it exists; transformHTML2PDF checks that.
            return fontPath;
        }

        // fall back to the Windows fonts directory
        return new File(System.getenv("WINDIR"), "Fonts").getPath();
    }

    private Source getResourceResults(final Project project, final String uriSchema, final ExecutionIdExposer idExposer) throws TransformerException {

        // Waits up to 5000 ms for the execution id; still null after that aborts with a
        // RuntimeException.
        String executionID = idExposer.getExecutionId(5000, TimeUnit.MILLISECONDS);

        if (executionID == null) {
            throw new RuntimeException(GHMessages.PDFReportGenerator_executionIDNotFetched);
        }

        // For example, schema "perf-execution-data" and id "42" give
        // "perf-execution-data:42#html".
        String uri = uriSchema + ":" + executionID + "#html";
        return project.getResultReader().getURIResolver().resolve(uri, null);
    }

    public Source getCoverageResults(final Project project,ExecutionIdExposer idExposer,final GHTesterReport report, final String type) throws GHException, SQLException {
        String executionID = idExposer.getExecutionId(5000, TimeUnit.MILLISECONDS);

        if (executionID == null) throw new RuntimeException(GHMessages.PDFReportGenerator_scenarioExecution);

        byte[] xmlBytes = null;
        DbConnectionPool pool = null;
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            pool = project.getDbConnectionPool();
            connection = pool.getConnection();
            if (connection != null) {
                stmt = connection.prepareStatement("SELECT bin FROM coverage WHERE EXECUTION_ID=? AND type=?");
                stmt.setObject(1, executionID);
                stmt.setString(2, type);
                rs = stmt.executeQuery();
                // When several rows match, the last one read wins; when none match, xmlBytes stays
                // null.
                while (rs.next()) {
                    xmlBytes = rs.getBytes(1);
                }
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    // A close failure is logged under the XSLTCoverageReportPanel logger and not
                    // rethrown, so the query's own result or exception stands.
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
            if (pool != null && connection != null) {
                // The connection goes back to the pool instead of being closed.
                pool.releaseConnection(connection);
            }
        }

        // Both no matching row and a null connection end here, reported with the report's display
        // name.
        if (xmlBytes == null) throw new GHException(MessageFormat.format(GHMessages.PDFReportGenerator_thereWasNoExecution, report.getDisplayName()));

        InputStream is = new ByteArrayInputStream(xmlBytes);
        // The stored bytes are read directly as the XML source for the stylesheet.
        return new StreamSource(is);
    }

    public File createTemporaryReportFile(final String filename, final String extension) {
        String tmpDir = System.getProperty("java.io.tmpdir");

        File pdfFile = new File(tmpDir, filename + extension);

        if (pdfFile.exists()) {
            // Reports with the same file name share one path, so the later one replaces the
            // earlier; the result of delete is ignored.
            pdfFile.delete();
        }

        // Nothing is created here; the caller writes the file, and it is removed when the JVM
        // exits.
        pdfFile.deleteOnExit();

        return pdfFile;
    }

    public List<File> getRequiredResourcesForHTML() {

        // Only logo.jpg is listed for HTML output, resolved under the base directory.
        return Arrays.asList(new File[] {
            new File(m_urlBase, "logo.jpg")
        });
    }

    public List<File> getRequiredResourcesForChart() {

        // Charts need only the small logo.
        return Arrays.asList(new File[] {
            new File(m_urlBase, "logo_small.jpg")
        });
    }

    public List<File> getRequiredResourcesForAll() {

        // Both logos, for callers that produce every kind of output.
        return Arrays.asList(new File[] {
            new File(m_urlBase, "logo.jpg"), new File(m_urlBase, "logo_small.jpg")
        });
    }

    public File getResourceFullPath(final String resourceFilename) {

        // Resolves any name under the base directory without checking that the file exists.
        return new File(m_urlBase, resourceFilename);
    }

}
