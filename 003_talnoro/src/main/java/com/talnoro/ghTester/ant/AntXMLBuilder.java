/*
 * Builds an Ant build script, returned as serialized bytes, that runs integration tests through
 * the IntegrationTester task. The constructor finds the plugin folder and the jar-name patterns
 * from the installed OSGi bundles. The setters then supply the installation folder, project file,
 * environment, test paths and application properties. All of these must be set before getXML,
 * which reads each of them while it assembles the project element, a taskdef that loads the task
 * from the plugin jars, and three targets that chain the version check before the test run.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.xml.XMLUtils;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class AntXMLBuilder {
    
    /**
     * Referenced as ${basedir}, which Ant fills from the basedir attribute of the project element,
     * so the generated task paths resolve against the project file's folder.
     */
    private static final String BASE_DIR_PROPERTY = "basedir";
    private static final String INSTALLATION_PROPERTY = "install.dir";
    private static final String TESTER_TASK = "IntegrationTester";
    private static final String ANT_BUNDLE = "com.talnoro.ghTester.ant";
    private static final String COMMS_BUNDLE = "com.greenhat.comms";
    /**
     * Every path written into the script uses this separator, so a Windows path such as
     * C:\work\proj becomes C:/work/proj.
     */
    public static final char ANT_FILE_SEPARATOR = '/';
    
    private File m_installationDirectory;
    private File m_projectFile;
    private String m_environmentName;
    private List<String> m_testPaths;
    private Map<String, String> m_appProperties;
    
    /**
     * Set only by resolvePluginLocations; it stays an empty string when the bundle jar cannot be
     * located.
     */
    private String pluginsLocation;
    /**
     * Include patterns for the plugin jars; they are assigned only if the bundle lookups before
     * them succeed.
     */
    private String antBundlePattern;
    private String commsBundlePattern;
    
    public AntXMLBuilder() {
        resolvePluginLocations();
    }
    
    public void setInstallationDirectory(File directory) {
        m_installationDirectory = directory;
    }
    
    public void setProjectFile(File projectFile) {
        m_projectFile = projectFile;
    }
    
    public void setEnvironmentName(String name) {
        m_environmentName = name;
    }
    
    public void setTestPaths(List<String> testPaths) {
        m_testPaths = testPaths;
    }
    
    /**
     * Builds a new element tree on each call, in a fixed order: the install.dir property, then the
     * taskdef, then the three targets.
     */
    public byte[] getXML() {
        Element project = X_getProjectElement();
        String installDir;
        // The canonical path is preferred because it resolves links and ".." segments; on any
        // exception the absolute path is used instead.
        try {
            installDir = m_installationDirectory.getCanonicalPath();
        } catch (Exception e) {
            installDir = m_installationDirectory.getAbsolutePath();
        }
        project.appendChild(X_createPropertyElement(INSTALLATION_PROPERTY, X_convertToAntPath(installDir)));
        // The jar folder for the classpath is taken from the resolved bundle jar location.
        project.appendChild(X_createTaskDefElement(TESTER_TASK, "com.talnoro.ghTester.ant.RunTests", X_convertToAntPath(pluginsLocation)));
        project.appendChild(X_getRunTestsTargetElement());
        project.appendChild(X_getVersionCheckTargetElement());
        project.appendChild(X_getSupportedVersionTargetElement());
        return XMLUtils.serializeDocument(new Document(project), 3);
    }
    
    private String X_convertToAntPath(String path) {
        return path.replace(File.separatorChar, ANT_FILE_SEPARATOR);
    }
    
    private Element X_getProjectElement() {
        Element project = new Element("project");
        project.addAttribute(new Attribute("default", "run-integrationtester"));
        // The base directory is the project file's parent, so /work/proj/app.ghp gives basedir
        // /work/proj.
        project.addAttribute(new Attribute("basedir", X_convertToAntPath(m_projectFile.getParentFile().getAbsolutePath())));
        return project;
    }
    
    private Element X_getRunTestsTargetElement() {
        Element ret = new Element("target");
        ret.addAttribute(new Attribute("name", "run-integrationtester"));
        // The dependency makes Ant run version-check, and through it supported-version, before the
        // tests run.
        ret.addAttribute(new Attribute("depends", "version-check"));
        ret.appendChild(X_getTesterTaskElement());
        return ret;
    }
    
    private Element X_getVersionCheckTargetElement() {
        Element ret = new Element("target");
        // set attributes
        ret.addAttribute(new Attribute("name", "version-check"));
        // set target elements
        Element condition = new Element("condition");
        // The condition sets the property named by this value only when the available check can
        // load the AntVersion class.
        condition.addAttribute(new Attribute("property", "${correct.version}"));
        Element available = new Element("available");
        available.addAttribute(new Attribute("classname", "org.apache.tools.ant.taskdefs.condition.AntVersion"));
        condition.appendChild(available);
        // The antcall runs supported-version after the condition has been evaluated.
        Element antcall = new Element("antcall");
        antcall.addAttribute(new Attribute("target", "supported-version"));
        ret.appendChild(condition);
        ret.appendChild(antcall);
        return ret;
    }
    
    private Element X_getSupportedVersionTargetElement() {
        Element ret = new Element("target");
        // set attributes
        ret.addAttribute(new Attribute("name", "supported-version"));
        // The unless clause skips this target when the property is set; otherwise the fail task
        // stops the build with the message.
        ret.addAttribute(new Attribute("unless", "${correct.version}"));
        // create task element
        Element fail = new Element("fail");
        fail.addAttribute(new Attribute("message", GHMessages.AntXMLBuilder_pleaseInstallAntVersion));
        // set target elements
        ret.appendChild(fail);
        return ret;
    }
    
    private Element X_createPropertyElement(String name, String value) {
        Element ret = new Element("property");
        ret.addAttribute(new Attribute("name", name));
        ret.addAttribute(new Attribute("value", value));
        return ret;
    }
    
    private Element X_createTaskDefElement(String name, String classname, String antJarLocation) {
        // extract folder from path
        int index = antJarLocation.lastIndexOf(ANT_FILE_SEPARATOR);
        String jarFolder = antJarLocation.substring(0, index + 1);
        
        Element ret = new Element("taskdef");
        ret.addAttribute(new Attribute("name", name));
        ret.addAttribute(new Attribute("classname", classname));
        
        Element classpath = new Element("classpath");
        ret.appendChild(classpath);
        
        Element fileset = new Element("fileset");
        fileset.addAttribute(new Attribute("dir", jarFolder));
        classpath.appendChild(fileset);
        
        Element include = new Element("include");
        // Restricting the fileset to these two patterns keeps jars of other bundle versions off
        // the task classpath.
        include.addAttribute(new Attribute("name", antBundlePattern));
        Element include2 = new Element("include");
        include2.addAttribute(new Attribute("name", commsBundlePattern));
        fileset.appendChild(include);
        fileset.appendChild(include2);
        
        return ret;
    }
    
    private Element X_getTesterTaskElement() {
        Element ret = new Element(TESTER_TASK);
        ret.addAttribute(new Attribute("resultsServerLogging", "absolute"));
        ret.addAttribute(new Attribute("haltOnFailure", "true"));
        // For a project file app.ghp this writes ${basedir}/app.ghp, which Ant resolves relative
        // to the base directory.
        ret.addAttribute(new Attribute("project", X_useProperty(BASE_DIR_PROPERTY) + ANT_FILE_SEPARATOR + m_projectFile.getName()));
        ret.addAttribute(new Attribute("environment", m_environmentName));
        ret.appendChild(X_getTestsTaskElement());
        ret.appendChild(X_getApplicationPropertiesElement());
        return ret;
    }
    
    private Element X_getTestsTaskElement() {
        Element ret = new Element("Tests");
        ret.appendChild(X_getTestPathsElement());
        return ret;
    }
    
    private Element X_getApplicationPropertiesElement() {
        Element appProperties = new Element("AppProperties");
        // Each map entry becomes one property element, in the map's key iteration order. A null
        // value is written as an empty string.
        for (String propertyName : m_appProperties.keySet()) {
            Element propertyElement = new Element("property");
            propertyElement.addAttribute(new Attribute("name", propertyName));
            propertyElement.addAttribute(new Attribute("value", StringUtils.defaultString(m_appProperties.get(propertyName))));
            appProperties.appendChild(propertyElement);
        }
        return appProperties;
    }
    
    private Element X_getTestPathsElement() {
        Element ret = new Element("filelist");
        // Test paths are listed relative to ${basedir}, with one file element per entry, in list
        // order.
        ret.addAttribute(new Attribute("dir", X_useProperty(BASE_DIR_PROPERTY)));
        for (String testPath : m_testPaths) {
            Element file = new Element("file");
            file.addAttribute(new Attribute("name", testPath));
            ret.appendChild(file);
        }
        return ret;
    }
    
    /**
     * For example, "basedir" becomes "${basedir}".
     */
    private String X_useProperty(String propertyName) {
        return "${" + propertyName + "}";
    }

    public void setAppProperties(Map<String, String> appProperties) {
        m_appProperties = appProperties;
    }
    
    private void resolvePluginLocations() {

        String jarLocation = "";
        try {
            Bundle antBundle = Platform.getBundle(ANT_BUNDLE);
            
            // A bundle at version 2.5.1 gives ANT_BUNDLE + "_2.5*.jar", which matches any micro or
            // qualifier of that major.minor.
            antBundlePattern = new StringBuilder(ANT_BUNDLE).
                    append('_').
                    append(antBundle.getVersion().getMajor()).
                    append(".").
                    append(antBundle.getVersion().getMinor()).
                    append("*.jar").toString();
            
            Bundle commsBundle = Platform.getBundle(COMMS_BUNDLE);
            
            commsBundlePattern = new StringBuilder(COMMS_BUNDLE).
                    append('_').
                    append(commsBundle.getVersion().getMajor()).
                    append(".").
                    append(commsBundle.getVersion().getMinor()).
                    append("*.jar").toString();
            
            Path path = Path.ROOT;
            // Locates the root of the ant bundle and resolves it to a local URL, either a file URL
            // or a jar URL.
            URL fileURL = FileLocator.find(antBundle, path, null);
            URL resolved = FileLocator.resolve(fileURL);

            if ("jar".equals(resolved.getProtocol())) {
                // A jar URL such as jar:file:/p/x.jar!/ has the path file:/p/x.jar!/, so this
                // re-parse turns it into a file URL.
                resolved = new URL(resolved.getPath());
            }

            File f = new File(resolved.getPath());

            jarLocation = f.getCanonicalPath();
            // Canonicalising /p/x.jar!/ drops the trailing separator and leaves /p/x.jar!, so the
            // '!' is cut to get the jar path.
            if (jarLocation.endsWith("!")) {
                jarLocation = jarLocation.substring(0, jarLocation.length() - 1);
            }

        } catch (Exception e) {
            // Any failure is logged rather than thrown, so construction still succeeds. The
            // location then stays empty.
            Logger.getLogger(AntXMLBuilder.class.getName()).log(Level.SEVERE, "Unable to determine location of " + ANT_BUNDLE + " bundle jar", e);
        }
        pluginsLocation = jarLocation;
    }
}
