package com.talnoro.ghTester.environment.tasks.tdm.optim;

import com.talnoro.ghTester.environment.tasks.runtime.actions.TestDataManagementAction;
import com.talnoro.utils.StreamGobbler;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the Optim service tool in a separate JVM and reports failures through the console helper.
 */
public class OptimInvocationHandler
{

  /**
   * Invoke Optim
   * @param proxyURL the Optim service URL
   * @param serviceRequestFile path to the service parameter file
   * @param overrideFile path to service override parameter file
   * @param sslProps the SSL properties used when invoking Optim
   * @param ch used for writing output during invocation
   * @return true if the invocation completed normally; false otherwise
   */
  public static boolean invokeOptim(String proxyURL, String serviceRequestFile, String overrideFile, TestDataManagementAction.SSLProps sslProps, TestDataManagementAction.ConsoleHelper ch)
  {
    // attempt to load the Optim jar
    Class<?> optimMainClass = null;
    // The class must be loadable in this JVM. It is only used to find the jar it came from.
    try
    {
      optimMainClass = Class.forName("com.ibm.nex.runservice.tool.Main");
    }
    catch(ClassNotFoundException e)
    {
      ch.writeError("Unable to load Optim class com.ibm.nex.runservice.tool.Main. Optim jar must be configured in Library Manager");
      return false;
    }

    // basic validation
    if(proxyURL == null || proxyURL.length() == 0)
    {
      ch.writeError("Unable to invoke Optim. No Optim Proxy URL specified");
      return false;
    }
    if(serviceRequestFile == null || serviceRequestFile.length() == 0)
    {
      ch.writeError("Unable to invoke Optim. No service request file specified");
      return false;
    }

    // run the Optim jar in a new JVM
    return invokeJarInNewProcess(optimMainClass, proxyURL, serviceRequestFile, overrideFile, sslProps, ch);
  }

  private static boolean invokeJarInNewProcess(Class<?> optimMainClass, String proxyURL, String serviceRequestFile, String overrideFile, TestDataManagementAction.SSLProps sslProps, TestDataManagementAction.ConsoleHelper ch)
  {
    // get relevant arguments and start a new JVM
    String jarLocation = getOptimJarLocation(optimMainClass);
    // The child runs on the same Java installation as this process.
    String javaExe = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"
        + (System.getProperty("os.name", "").startsWith("Windows") ? ".exe" : "");
    boolean ok = true;
    Path passwordFile = null;
    try
    {
      List<String> args = new ArrayList<String>();
      args.add(javaExe);

      // SSL system properties are passed only when the URL starts with lower-case "https", and
      // each one only if it is non-null. The store passwords go in an argument file that only
      // this user can read, so they do not show on the child's command line.
      if(proxyURL.startsWith("https"))
      {
        List<String> passwords = new ArrayList<String>();
        if(sslProps.keyStore != null) args.add("-Djavax.net.ssl.keyStore=" + sslProps.keyStore);
        if(sslProps.keyStorePassword != null) passwords.add(argFileEntry("-Djavax.net.ssl.keyStorePassword=" + sslProps.keyStorePassword));
        if(sslProps.trustStore != null) args.add("-Djavax.net.ssl.trustStore=" + sslProps.trustStore);
        if(sslProps.trustStorePassword != null) passwords.add(argFileEntry("-Djavax.net.ssl.trustStorePassword=" + sslProps.trustStorePassword));
        if(!passwords.isEmpty())
        {
          passwordFile = Files.write(Files.createTempFile("optim", ".args"), passwords);
          args.add("@" + passwordFile);
        }
      }

      args.add("-jar");
      args.add(jarLocation);
      args.add("-u");
      args.add(proxyURL);
      args.add("-r");
      args.add(serviceRequestFile);
      // -v is added only for a non-empty override file.
      if(overrideFile != null && overrideFile.length() > 0)
      {
        args.add("-v");
        args.add(overrideFile);
      }

      // delegate to the Main-Class in the jar after changing the keystore property
      ProcessBuilder pb = new ProcessBuilder(args);
      Process process = pb.start();

      int rc = -1;
      StreamGobbler.Callback stdout = new StringBuilderCallback(new StringBuilder(128));
      StreamGobbler.Callback stderr = new StringBuilderCallback(new StringBuilder(128));
      // Both streams are drained on their own threads, so the child cannot stall on a full output
      // pipe.
      Thread t1 = StreamGobbler.follow(process.getInputStream(), stdout);
      Thread t2 = StreamGobbler.follow(process.getErrorStream(), stderr);

      try
      {
        rc = process.waitFor();
      }
      catch( InterruptedException i )
      {
        process.destroy();
        t1.interrupt();
        t2.interrupt();
        throw i;
      }

      // Only exit code 0 counts as success.
      if(rc != 0)
      {
        ch.writeError("Optim invocation failed with return code " + rc);
        ok = false;
      }
    }
    catch(Exception e)
    {
      ch.writeError("An error occurred invoking Optim: " + e);
      ok = false;
    }
    finally
    {
      if(passwordFile != null) passwordFile.toFile().delete();
    }
    return ok;
  }

  // one quoted argument of a java launcher argument file
  private static String argFileEntry(String arg)
  {
    return "\"" + arg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  // get the Optim jar file
  private static String getOptimJarLocation(Class<?> optimMainClass)
  {
    // This is the location the class was loaded from, turned into an absolute file path.
    CodeSource src = optimMainClass.getProtectionDomain().getCodeSource();
    URL url = src.getLocation();
    File f = new File(url.getPath());
    return f.getAbsolutePath();
  }

  /**
   * Collects the stream's lines. A newline is added only where the reader removed one, so a final
   * line with no terminator gets none.
   */
  private static class StringBuilderCallback implements StreamGobbler.Callback
  {
    private final StringBuilder target;

    private StringBuilderCallback(StringBuilder target)
    {
      this.target = target;
    }

    @Override
    public void onLine(String line, boolean discardedEOL)
    {
      target.append(line);
      if (discardedEOL)
      {
        target.append("\n");
      }
    }
    @Override
    public synchronized String toString()
    {
      return target.toString();
    }
  }

}
