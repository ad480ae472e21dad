/*
 * Encodes a string as uppercase hex, one chunk per character scaled by the key at its index, plus
 * a trailer of letters; input longer than the 30 keys throws ArrayIndexOutOfBoundsException.
 */
package com.talnoro.ghTester.resources.testdrive;

public class TDPasswordEncoder {

	private static final long[] KEYS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
 
	private static final long[] KEY_KEYS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	public String encode(String clean){
		String myRet = new String();
		String myKeys = new String();


		myKeys += (char)('A'+clean.length());


		for(int i=0; i<clean.length(); i++){

			long myVal = clean.charAt(i) * KEYS[i];
			String myChar = Long.toHexString(myVal);
			myRet += myChar;

			// Each width letter is prepended, so the trailer lists the last chunk's width first
			// and ends with the length letter.
			myKeys = (char)(myChar.length() + 'A' + KEY_KEYS[i]) + myKeys;
		}


		myRet += myKeys;

		return myRet.toUpperCase();
	}

}
