package com.talnoro.ghTester.plotting.io;

import com.talnoro.utils.throwable.GHException;

/**
 * Chart exceptions are general, any time there's something happening at the 
 * configuration level that is bad, i.e. invalid XML or something.
 * In such a case this exception will manifest itself.
 */
public class ChartIOException extends GHException {
	
	/**
	 * Keeps the cause; the String form carries only a message.
	 */
	public ChartIOException(Throwable e) {
		super(e);
	}
	
	public ChartIOException(String msg) {
		super(msg);
	}
}
