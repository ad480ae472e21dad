package com.talnoro.ghTester.system;

import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.StandardConsole;
import com.talnoro.ghviewer.dictionary.IDictionaryFactory;
import com.talnoro.ghviewer.dictionary.impl.DictionaryFactoryImpl;

/**
 * Holds cross-application data (for simpler access)
 */
public class GHTester 
{
	/**
	 * Created lazily on the first call to getDictionaryFactory and stays null until then.
	 */
	private static IDictionaryFactory s_dictionaryFactory;
    /** argument to define location of A3 plugins */
    public static final String A3_PLUGINS_DIR_ARGUMENT = "a3plugins";
    /**
     * <code>s_ghTesterPort</code>: local communications port 
     */
    private static int s_ghTesterPort ;
    
    /**
     * <code>s_httpPort</code>: local HTTP&HTTPS server port
     */
    private static int s_httpPort =  0;
       
    /**
     * Starts as a StandardConsole so that anything written before setConsole is called still
     * reaches standard out or standard error.
     */
    public static Console console = new StandardConsole();
    
    /**
     * <code>setConsole</code>: set the system wide console
     */
    public static void setConsole(Console newConsole)
    {
    	// A null argument is ignored, so this method never sets the console to null.
    	if (newConsole != null) {
    		console = newConsole;
    	}
    }
    
    /**
     * <code>getDictionaryFactory</code>: return system-wide dictionary factory
     */
    public static IDictionaryFactory getDictionaryFactory()
    {
        if (s_dictionaryFactory == null)
        {
            s_dictionaryFactory = new DictionaryFactoryImpl();
        }
        return s_dictionaryFactory;
    }

    /**
     * <code>getPort</code>: get the local communications port
     */
    public static int getPort()
    {
    	// Returns 0 until setPort has been called.
    	return s_ghTesterPort;
    }

    /**
     * <code>getHttpServerPort</code>: get the embedded HTTP server port.
     * 
     * @return <code>int</code> corresponding to the embedded HTTP server port.
     */
    public static int getHttpServerPort() {
    	// Returns 0 until setHttpServerPort has been called.
    	return s_httpPort;
    }
    
    /**
     * <code>setPort</code>: set the port to which the local agent listens
     * @param port The port number
     */
    public static final void setPort(int port) {
        s_ghTesterPort = port;
    }
     
    /**
     * <code>setHttpServerPort</code>: set the port to which the embedded HTTP Server is listening
     * @param port The port number
     */
    public static final void setHttpServerPort(int port) {
        s_httpPort = port;
    }
}
