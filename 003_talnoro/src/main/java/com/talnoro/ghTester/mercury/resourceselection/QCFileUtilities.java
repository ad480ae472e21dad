/*
 * Keeps a working directory of hand-off files in step with a chosen project resource.
 * loadProperties finds the directory from the "path" option and reads back the project path,
 * resource display path and resource ID saved in test.props, together with the "project" and
 * "resource" options. refresh then rewrites test.envs, test.props, test.html and a JPEG screenshot
 * of the resource's viewer. Each file is created if absent before it is opened, so a first run
 * reads nulls from an empty test.props rather than failing.
 */
package com.talnoro.ghTester.mercury.resourceselection;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.CommandLineArguments;
import com.talnoro.utils.genericGUI.JPEGWriter;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.border.Border;

public class QCFileUtilities {

    private static final int MIN_SCREENSHOT_WIDTH = 600;
    private static final int MAX_SCREENSHOT_WIDTH = 1024;
    private static final int MAX_SCREENSHOT_HEIGHT = 600;

    /**
     * Values from one loadProperties call: the three props fields are the first three lines of
     * test.props, and each is null when the file has fewer lines; defaultProject and
     * previousResource are the raw "project" and "resource" command-line options and may be null.
     */
    public static class QCPropertiesFile{
        public File workingDirectory;

        //See refresh for meaning of these...
        public String propsProjectPath;
        public String propsResourcePath;
        public String propsResourceID;

        public String defaultProject;
        public String previousResource;

        public QCPropertiesFile( File workingDirectory,
                                 String projectPath,
                                 String resourcePath,
                                 String resourceID,
                                 String defaultProject,
                                 String previousResource) {
            this.workingDirectory = workingDirectory;
            this.propsProjectPath = projectPath;
            this.propsResourcePath = resourcePath;
            this.propsResourceID = resourceID;
            this.defaultProject = defaultProject;
            this.previousResource = previousResource;
        }
    }

    /**
     * Throws a RuntimeException when there is no "path" option, and an IOException if test.props
     * can neither be found nor created; the reader is closed even when reading fails.
     */
    public static QCPropertiesFile loadProperties( CommandLineArguments cla ) throws Exception {
        BufferedReader br = null;
        String projectPath = null;//Project file path..
        String resourceDisplayPath = null; //Resource display path.
        String resourceID = null; //Resource ID.
        File workingDirectory = null;
        try {
            workingDirectory = X_getWorkingDirectory( cla );

            //Open file reader
            File propsFile = X_createFile( workingDirectory, "test.props" );
            br = new BufferedReader( new FileReader( propsFile ) );
            projectPath = br.readLine();
            resourceDisplayPath = br.readLine();
            resourceID = br.readLine();
        }
        finally {
            X_closeReader( br );
        }
        return new QCPropertiesFile( workingDirectory,
                                     projectPath,
                                     resourceDisplayPath,
                                     resourceID,
                                     cla.getOption( "project" ),
                                     cla.getOption( "resource" ) );
    }

    /**
     * Rewrites all the hand-off files from the given project and item, so a later loadProperties
     * returns this item's path and ID; each writer reports its own I/O failure and does not stop
     * the next file being written.
     */
    public static void refresh( QCPropertiesFile props, Project project, IApplicationItem item ) {

            X_refreshEnvironmentFile(props.workingDirectory,project.getEnvironmentRegistry());
            X_refreshTestPropsFile(props.workingDirectory, project.getProjectFilePath(), item.getDisplayPath(), item.getID());
            refreshHTMLFile(props.workingDirectory, project,item,"test.html","testableResource.jpg");
    }

    /**
     * Writes two lines per environment: the name plus ".env", then a one-line description. The
     * PrintWriter truncates any earlier test.envs, so environments no longer in the registry drop
     * out.
     */
    private static void X_refreshEnvironmentFile(File workingDirectory,EnvironmentRegistry er){
        PrintWriter pw = null;
        try {
            File envFile = X_createFile( workingDirectory, "test.envs" );
            pw = new PrintWriter( envFile );

            for(String id : er.getEnvironmentIDs()){
                String name = er.getEnvironmentDisplayName(id);
                String description = null;

                //if description is in use then we should grab it
                //and extract its content for brief description
                //of the environment.  At first we'll just use
                //absolute limits..
                description = er.getEnvironmentDescription(id);//Will be null if not available.
                if ( description==null || description.isEmpty() ){
                    // An empty or missing description falls back to the display name, so the
                    // second line is never left blank.
                    description = name ;
                }
                else {
                    description = description.replaceAll("\n", " ");
                    // A 150-character description keeps its first 99 characters and gains "...",
                    // giving 102 characters; a 100-character one is kept whole.
                    if ( description.length() > 100 ){
                        description = description.substring(0,99)+"...";
                    }
                }
                pw.println( name+".env" );
                pw.println( description );
            }
        } catch ( IOException e ) {
            System.err.println( "Unable to refresh test.envs file: " + e );
        }
        finally{
            X_closeWriter( pw );
        }
    }

    /**
     * Writes the lines in the same order loadProperties reads them (project path, display path,
     * ID); reordering either side would mix up the fields.
     */
    private static void X_refreshTestPropsFile(File workingDirectory, String projectPath,String resourcePath,String resourceID){
        PrintWriter pw = null;
        try {
            File propsFile = X_createFile( workingDirectory, "test.props" );
            pw = new PrintWriter( propsFile );
            pw.println( projectPath );
            pw.println( resourcePath );
            pw.println( resourceID );
        }
        catch ( IOException e ) {
            System.err.println( "Unable to refresh test.props file: " + e );
        }
        finally {

            X_closeWriter( pw );
        }
    }
    /**
     * The HTML file is created before the screenshot is taken, and any failure, including one from
     * the Swing viewer, is printed rather than thrown to the caller.
     */
    public static void refreshHTMLFile(File workingDirectory,Project project,IApplicationItem item,String htmlFileName,String jpgFileName) {

        try {
            File htmlFile = X_createFile( workingDirectory, htmlFileName );
            X_writeJPEG(workingDirectory, project, item, jpgFileName);
            X_ensureHTMLTemplate(htmlFile);
        }
        catch ( Exception e ) {
        	e.printStackTrace();
            System.err.println( "Unable to refresh test.html file: " + e );
        }

    }


    /**
     * Overwrites the file with fixed markup that embeds testableResource.jpg from the same
     * directory.
     */
    private static void X_ensureHTMLTemplate( File htmlFile ) throws FileNotFoundException {
        PrintWriter pw = null;
        //TODO load this from a properties file,
        //maybe? How often does this file need to change?
        try {
            pw = new PrintWriter( new FileOutputStream( htmlFile ) );
            pw.write( "<html>" +
                      "<head>" +
                      "</head>" +
                      "<body>" +
                      "<img src=\"testableResource.jpg\"/>" +
                      "</body>" +
                      "</html>" );
        }
        finally{
            X_closeWriter( pw );
        }
    }

    /**
     * Renders the item's viewer inside a hidden frame and saves it as a JPEG named fileName in the
     * working directory.
     */
    private static void X_writeJPEG (File workingDirectory,Project project, IApplicationItem item,String fileName) throws Exception
    {

        JFrame parent = new JFrame();
        JComponent editor = X_getEditorComponent(parent, project, item);
        Border oldBorder = editor.getBorder();
        editor.setBorder( BorderFactory.createLoweredBevelBorder() );


        // Clamp the screenshot to the allowed size range
        Dimension size = editor.getPreferredSize();
        // Width is clamped to 600..1024 but height only gets a 600 cap: a 400x800 preferred size
        // becomes 600x600, and a 1200x300 one becomes 1024x300.
        if ( size.width<MIN_SCREENSHOT_WIDTH ){
            size.width = MIN_SCREENSHOT_WIDTH;
        }
        else
        if ( size.width>MAX_SCREENSHOT_WIDTH ){
            size.width = MAX_SCREENSHOT_WIDTH;
        }
        if ( size.height>MAX_SCREENSHOT_HEIGHT ){
            size.height = MAX_SCREENSHOT_HEIGHT;
        }
        editor.setPreferredSize( size );
        // Packing the frame lays the editor out at the clamped preferred size, so the image is
        // drawn at that size.
        parent.add( editor  );//Hopefully this goes in
                              //without incident...
        parent.pack();

        JPEGWriter r = new JPEGWriter(editor,new File(workingDirectory,fileName) );
        r.toOutput();


        //TODO def. alright for now
        //but what about exception
        //sanity?
        editor.setBorder( oldBorder );
        parent.removeAll();
        parent.dispose();

    }

    /**
     * Fetches the editable resource by the item's ID and switches its viewer to the View context
     * before asking for the component.
     */
    private static JComponent X_getEditorComponent(Component parent, Project project,IApplicationItem item) throws ApplicationModelException {
        EditableResource er = project.getApplicationModel().getEditableResource( item.getID() );
        ResourceViewer<?> resourceViewer = er.getResourceViewer();
        resourceViewer.setViewerContext( ResourceViewer.ResourceViewerContext.View );
        return resourceViewer.getInternalViewerComponent( parent );
    }

    /**
     * Returns the file whether or not it already existed; only a newly created one starts empty.
     */
    private static File X_createFile( File workingDirectory, String name ) throws IOException {
        File file = new File( workingDirectory, name );
        if ( !file.exists() )
            file.createNewFile();
        return file;
    }

    /**
     * A failure on close is ignored so it cannot replace an exception already thrown while
     * reading.
     */
    private static void X_closeReader( BufferedReader br ) {
        if ( br != null ) {
            try {
                br.close();
            }
            catch ( IOException e ) {
                //no worries.
            }
        }

    }

    /**
     * The writer is null when its constructor failed, so the null check keeps the finally blocks
     * from throwing.
     */
    private static void X_closeWriter( PrintWriter pw ) {
        if ( pw != null ) {
            pw.close();
        }
    }

    /**
     * A missing directory is created along with its parents; the result of mkdirs is not checked,
     * so a failure shows up later when a file is created in it.
     */
    private static File X_getWorkingDirectory( CommandLineArguments cla ) {
        File workingDirectory = null;
        final String path = cla.getOption( "path" );
        if ( path == null )
            throw new RuntimeException( GHMessages.QCFileUtilities_noPathOption );
        else {
            workingDirectory = new File( path );
            if ( !workingDirectory.exists() )
                workingDirectory.mkdirs();
        }
        return workingDirectory;
    }

}
