package com.talnoro.ghTester.resources.qtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Runs a VBScript through CScript.exe and captures its standard output and error.
 */
public class VBScriptRunner {
  private final List<String> arguments = new ArrayList<String>();
  private String stdOut;
  private String stdErr;

  public VBScriptRunner( final String script, final String... arguments ) {
    this.arguments.add("CScript.exe"); 
    // /Nologo keeps the CScript banner out of the captured output.
    this.arguments.add("/Nologo");
    this.arguments.add(script);
    
    //add any additional arguments to be passed to the script
    for(String argument : arguments ) {
      this.arguments.add(argument);
    }
  }
  
  public void execute() throws Exception {
    ProcessBuilder builder = new ProcessBuilder(arguments); 
    builder.redirectErrorStream( false );
    Process p = builder.start();
    // Standard error is read on its own thread while standard output is read, so that neither pipe
    // fills, and both are complete once execute returns.
    FutureTask<String> err = new FutureTask<String>(() -> readStream(p.getErrorStream()));
    new Thread(err).start();
    stdOut = readStream(p.getInputStream());
    stdErr = err.get();
    
    // The exit code is not checked, so callers judge success from the captured text.
    p.waitFor();
  }
  
  private String readStream( final InputStream stream ) throws IOException {
    InputStreamReader reader = new InputStreamReader(stream);
    BufferedReader breader = new BufferedReader(reader);
    
    String lineSep = System.getProperty("line.separator");
    StringBuffer sb = new StringBuffer();
    String line;
    while ((line = breader.readLine()) != null) {
      // Every line gets the platform separator, including the last, so non-empty output always
      // ends with one.
      sb.append(line).append(lineSep);
    }
    
    return sb.toString();
  }

  public String getStdOut() {
    return stdOut;
  }

  public String getStdErr() {
    return stdErr;
  }
}
