/*
 * Reads a whole stream as text, using the encoding that XMLUtils reports for the content, with a
 * default encoding as the fallback. The provider is called twice: the first stream is used only to
 * detect the encoding, and a second one is opened to read the text. Any failure makes the result
 * null rather than an exception. Both streams are closed in the finally block, and close errors
 * are logged.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.lang.Provider;
import com.talnoro.utils.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class XMLReader implements InputDataReader {
	
	private final String defaultEncoding;

	public XMLReader( String defaultEncoding){
		// With no default encoding given, UTF-8 is used.
		this.defaultEncoding = defaultEncoding != null ? defaultEncoding : "UTF-8";
	}
	
	@Override
	public String getStringData(Provider<InputStream> streamFactory) {
		String retVal = null;
    	InputStream inStream = null;
        BufferedReader br = null;
        try {
            inStream = streamFactory.get();
            String encoding = XMLUtils.getEncoding(inStream, defaultEncoding);
            // A blank encoding skips reading, so the method returns null.
            if (StringUtils.isNotBlank(encoding)) {
            	// A new stream is requested because the first one has already been read from
            	// during encoding detection.
            	br = new BufferedReader(new InputStreamReader(streamFactory.get(), encoding));
            	retVal = fetchString(br);
            }
        } catch (Exception ex) {
            // Every exception, including a RuntimeException from the provider, ends as a null
            // result.
            retVal = null;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ioe) {
                    Logger.getLogger(XMLReader.class.getName()).log(Level.SEVERE, null, ioe);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    Logger.getLogger(XMLReader.class.getName()).log(Level.SEVERE, null, ioe);
                }
            }
        }

        return retVal;
	}

	protected String fetchString(BufferedReader br) throws IOException {
		// Reads in 1024-character chunks until read returns -1. An empty stream gives an empty
		// string.
		StringBuilder retVal = new StringBuilder(1024);
		char[] buffer = new char[1024];
		int len = -1;
		while ((len = br.read(buffer)) > -1) {
			retVal.append(String.valueOf(buffer, 0, len));
		} 
		return retVal.toString();
	}

}
