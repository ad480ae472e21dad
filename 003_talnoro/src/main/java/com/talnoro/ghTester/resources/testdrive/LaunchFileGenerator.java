/*
 * Builds the text of a TestDrive run-definition launch file from a TestDriveActionProperties and
 * login details, and writes it to disk. Both public methods call generateContent, which picks the
 * action-map or the script template from the script's component type. That step encodes the
 * password with TDPasswordEncoder and fills the template with String.format, and writeFile then
 * writes the result. The tracked-field variant appends a second formatted section that names the
 * file to receive tracked-field results. No state is kept between calls, so one instance can be
 * reused.
 */
package com.talnoro.ghTester.resources.testdrive;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LaunchFileGenerator {
    
    private static final String YES = "Yes";
    
    /**
     * Seven %s slots, filled in order: project, test case, script, DSN, user, encoded password and
     * library. Lines end in CRLF, but the last line has no line ending, which is why TF_TEMPLATE
     * starts with one.
     */
    private static final String TEMPLATE = 
            "[TestBench-PC Run-definition file]\r\n" +
            
            "Version = 2.0\r\n" + 
            "Play = " + YES + "\r\n\r\n" +

            "[Component Details]\r\n" + 
            "Component = *GOLD\r\n" + 
            "Project = %s\r\n" + 
            "TestCase = %s\r\n" + 
            "Script = %s\r\n\r\n" + 

            "[Target]\r\n" + 
            "AttachmentMode = Script setting\r\n" + 
            "TargetApplication = \r\n" + 
            "TargetCaption  = \r\n\r\n" +

            "[Results]\r\n" + 
            "ResultsMode = 0\r\n\r\n" + 

            "[Connection]\r\n" + 
            "ConnectViaDSN =" + YES + "\r\n" + 
            "DSN = %s\r\n" + 
            "UseNamedAccount = " + YES + "\r\n" + 
            "ConnectUser = %s\r\n" + 
            "ConnectPassword = %s\r\n" + 
            "Library = %s";
    
    /**
     * Two slots: the absolute path of the results file and the value for ListTrackedFieldValues,
     * which the caller here sets to YES.
     */
    private static final String TF_TEMPLATE = 
        "\r\n[Tracked Field Integration]\r\n" +
        "TrackedFieldFile = %s\r\n" +
        "ListTrackedFieldValues = %s\r\n";
            
    /**
     * Six slots, filled in order: project, script name as MapName, DSN, user, encoded password and
     * library. Unlike TEMPLATE it has no TestCase line and it ends with CRLF.
     */
    private static final String ACTION_MAP_TEMPLATE = 
            "[TestBench-PC Run-definition file]\r\n" +
            
            "Version = 2.0\r\n" + 
            "Play = " + YES + "\r\n\r\n" +

            "[Component Details]\r\n" + 
            "Component = *ACTIONMAP\r\n" + 
            "Project = %s\r\n" + 
            "MapName = %s\r\n" + 
            "MapContents = IBM Terminal and TestDrive scripts\r\n\r\n" +

            "[Target]\r\n" + 
            "AttachmentMode = Script setting\r\n" + 
            "TargetApplication = \r\n" + 
            "TargetCaption  = \r\n\r\n" +

            "[Results]\r\n" + 
            "ResultsMode = 0\r\n\r\n" + 

            "[Connection]\r\n" + 
            "ConnectViaDSN =" + YES + "\r\n" + 
            "DSN = %s\r\n" + 
            "UseNamedAccount = " + YES + "\r\n" + 
            "ConnectUser = %s\r\n" + 
            "ConnectPassword = %s\r\n" + 
            "Library = %s\r\n";
    
    public void generateLaunchFile(final TestDriveActionProperties properties, final File targetFile, final String username, final String password) throws IOException, Exception {
        final String data = generateContent(properties, username, password);
        
        writeFile(targetFile, data);
    }
    
    public void generateTrackedFieldNameValueQuery(final TestDriveActionProperties properties, final File targetLaunchFile, final File trackedFieldResults, final String username, final String password) throws IOException, Exception {
        final String data = generateContent(properties, username, password);
        
        // The tracked-field section is plain text appended after the main content. An action map
        // therefore gets one blank line between the two sections, and a script gets none.
        writeFile(targetLaunchFile, data + generateTrackedFieldQuery(trackedFieldResults, YES));
    }

    /**
     * FileWriter replaces any existing file and uses the platform default charset. Closing in
     * finally releases the file even when write throws, and close also flushes the buffer.
     */
    private void writeFile(final File file, final String data) throws IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(data);
        } finally {
            if (writer != null) {
                writer.close();        
            }
        }
    }
    
    private String generateContent(final TestDriveActionProperties properties, final String username, final String password) {
        // Any type other than ActionMap falls through to the script template.
        switch (properties.getScript().getType()) {
            case ActionMap:
                return generateActionMapContent(properties, username, password);
            default:      
                return generateScriptContent(properties, username, password);
        }
    }
    
    private String generateScriptContent(final TestDriveActionProperties properties, final String username, String password) {
        final TDPasswordEncoder encoder = new TDPasswordEncoder();
        // Only the encoded form reaches the file; the plain password passed in is never written.
        password = encoder.encode(password);
        
        // String.format writes a null argument as the text "null", so an unset name, DSN or
        // library appears that way in the file.
        return String.format(TEMPLATE, properties.getScript().getProjectName(), 
                                       properties.getScript().getTestcaseName(), 
                                       properties.getScript().getScriptName(), 
                                       properties.getConnection().getDsn(), 
                                       username, 
                                       password, 
                                       properties.getConnection().getLibrary());
    }
    
    private String generateActionMapContent(final TestDriveActionProperties properties, final String username, String password) {
        final TDPasswordEncoder encoder = new TDPasswordEncoder();
        password = encoder.encode(password);
        
        return String.format(ACTION_MAP_TEMPLATE, properties.getScript().getProjectName(), 
                                                  properties.getScript().getScriptName(), 
                                                  properties.getConnection().getDsn(), 
                                                  username, 
                                                  password, 
                                                  properties.getConnection().getLibrary());
    }
    
    private String generateTrackedFieldQuery(final File trackedFileResults, final String showValues) {
        // getAbsoluteFile resolves a relative path against the current working directory before
        // formatting. For example, results.txt run from C:\work becomes C:\work\results.txt.
        return String.format(TF_TEMPLATE, trackedFileResults.getAbsoluteFile(), showValues);
    }

}
