/*
 * Unchecked signal thrown on interruption that unwinds every nested suite walk.
 */
package com.talnoro.ghTester.suite.custom.runtime;

@SuppressWarnings("serial")
public class BreakException extends RuntimeException
{

}
