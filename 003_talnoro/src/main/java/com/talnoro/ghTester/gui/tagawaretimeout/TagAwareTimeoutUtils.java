/*
 * Parses a timeout string into milliseconds.
 */
package com.talnoro.ghTester.gui.tagawaretimeout;

final class TagAwareTimeoutUtils {

	static Long convertTimeStringToMillis(String strLong, TimeUnit sourceType) {
		Long returnValue = null;
		if (sourceType == TimeUnit.MILLISECONDS) {
			returnValue = Long.valueOf(strLong);
		} else // must be seconds
		{
			// Any unit other than MILLISECONDS is taken as seconds, and the product is truncated,
			// so "1.2345" gives 1234; milliseconds must be whole numbers, as Long.valueOf rejects
			// "1.5".
			Double ms = Double.valueOf(strLong) * 1000;
			returnValue = ms.longValue();
		}
		return returnValue;
	}
}
