/*
 * Registered by SAPPlugin under its own class name; the compiled form of a message is the
 * A3Message object itself, tagged with compiled type bapi.
 */
package com.talnoro.a3.sap;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.utils.throwable.GHException;

/**
 * Formatter that passes messages through unchanged.
 */
public class SAPRFCMessageFormatter extends AbstractMessageFormatter
{
  public static final transient String FORMATTER_ID = "SAP RFC";  //$NON-NLS-1$
  protected static final transient String COMPILED_TYPE = "bapi"; //$NON-NLS-1$
  private static final transient String DESCRIPTION = "SAP BAPI/RFC/IDoc";//$NON-NLS-1$

  public String	getCompiledType()	{ return COMPILED_TYPE; }
  public String	getDescription()	{ return DESCRIPTION; }
  public String	getID()				{ return FORMATTER_ID; }

  public Object compile(A3Message msg) throws GHException
  {
    return msg;
  }

  public A3Message decompile(Object object) throws GHException
  {
    // The reverse conversion only casts, so anything other than an A3Message throws
    // ClassCastException.
    return (A3Message)object;
  }

}
