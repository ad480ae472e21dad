/*
 * Reads a whole stream into a String, decoding it with the encoding that XMLUtils detects from the
 * stream, or the default when none is declared. The provider is called twice, once to detect the
 * encoding and once to read, so it must hand out a fresh stream each call; any failure returns
 * null.
 */
package com.talnoro.ghTester.testData.filesystem;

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

	public XMLReader(String defaultEncoding) {
		this.defaultEncoding = defaultEncoding != null ? defaultEncoding : "UTF-8"; //$NON-NLS-1$
	}

	@Override
	public String getStringData(Provider<InputStream> factory) {
		InputStream is = null;
		BufferedReader reader = null;
		String result = null;

		try {
			is = factory.get();
			String encoding = XMLUtils.getEncoding(is, defaultEncoding);
			// When the detected encoding is blank, nothing is read and the result stays null.
			if(StringUtils.isNotBlank(encoding)) {
				// A second stream is opened because detection has already consumed bytes from the
				// first; closing the reader closes this one.
				reader = new BufferedReader(new InputStreamReader(factory.get(), encoding));
				result = fetchString(reader);
			}
		}

		catch (Exception e) {
			// unreadable data yields null
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.getLogger(XMLReader.class.getName()).log(Level.SEVERE, null, e);
				}
			}

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.getLogger(XMLReader.class.getName()).log(Level.SEVERE, null, e);
				}
			}
		}
		return result;
	}

	protected String fetchString(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder(1024);
		char[] chars = new char[1024];
		int len = -1;
		// Only -1 (end of stream) stops the loop.
		while ((len = reader.read(chars)) > -1) {
			sb.append(String.valueOf(chars, 0, len));
		}
		return sb.toString();
	}
}
