package com.talnoro.ghTester.testData.fixedwidth;

/**
 *
 * "OffsetLength" is a tab delimited list in the form <tt><name> <offset> <width></tt>.
 * If additional whitespace is present on any line then it is simply ignored.
 *<blockquote><pre>
 *  Nth          0  1
 *  Fname        2  6
 *  Initial      8  9
 *  Lname        10 5
 *  DOB          15 10
 *<blockquote><pre>
 *
 * "StartCharEndChar" is a tab delimited list in the form <tt><name> <start char> <end char></tt>.
 * If additional whitespace is present on any line then it is simply ignored.
 *<blockquote><pre>
 *  Nth          1  2
 *  Fname        3  9
 *  Initial      9  10
 *  Lname        11 17
 *  DOB          16 27
 *<blockquote><pre>
 *
 */
public enum FixedWidthConfigType
{
	/**
	 * These constant names are saved to config through toString and read back with valueOf.
	 * Renaming one makes saved settings load as OffsetLength.
	 */
	OffsetLength,
	StartCharEndChar
}
