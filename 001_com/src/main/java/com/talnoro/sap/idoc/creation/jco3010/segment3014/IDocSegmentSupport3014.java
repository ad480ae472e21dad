/*
 * Builds and links IDoc segments through reflection, for a JCo runtime whose JCoIDocSegment
 * declares a six-parameter and a four-parameter constructor and an addChild that takes
 * DefaultIDocSegment. A static block looks these members up once and opens them with
 * setAccessible; a lookup failure is logged at INFO and leaves fields null. Callers can ask
 * has3014constructors before using this support. When the reflective call fails, the create
 * methods log at SEVERE and return null, and addChild logs and returns without rethrowing.
 */
package com.talnoro.sap.idoc.creation.jco3010.segment3014;

import com.talnoro.sap.idoc.creation.jco3010.IDocSegmentSupport;
import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.jco.rt.JCoIDocSegment;
import com.sap.conn.idoc.rt.DefaultIDocSegment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JCo 3.0.14 Support
 *
 */
public class IDocSegmentSupport3014 implements IDocSegmentSupport {

    /**
     * Set once in the static block; null when the running JCo lacks a matching declared
     * constructor.
     */
    private static final Constructor<JCoIDocSegment> constructor6args;
    private static final Constructor<JCoIDocSegment> constructor4args;
    private static final Method addChild;
    
    static {
        // Locals collect the results so that each final field is assigned exactly once, even when
        // a lookup throws partway through.
        Constructor<JCoIDocSegment> sixArgConstructor = null;
        Constructor<JCoIDocSegment> fourArgConstructor = null;
        Method m = null;
        
        try {
            // Expected parameters: document, metadata, two booleans, raw bytes, charset name. All
            // three lookups share one try, so if this one throws, the four-argument and addChild
            // lookups are skipped and all three fields stay null.
            sixArgConstructor = JCoIDocSegment.class.getDeclaredConstructor(IDocDocument.class, IDocSegmentMetaData.class, boolean.class, boolean.class, byte[].class, String.class);
            sixArgConstructor.setAccessible(true);
            
            fourArgConstructor = JCoIDocSegment.class.getDeclaredConstructor(IDocDocument.class, IDocSegmentMetaData.class, boolean.class, boolean.class);
            fourArgConstructor.setAccessible(true);
            
            m = JCoIDocSegment.class.getDeclaredMethod("addChild", DefaultIDocSegment.class);
            m.setAccessible(true);
        } catch (Exception e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.INFO, "", e);
        }
        
        constructor6args = sixArgConstructor;
        constructor4args = fourArgConstructor;
        addChild = m;
    }
    
    /**
     * True only when both constructors were found; the addChild lookup plays no part in this test.
     */
    public static boolean has3014constructors() {
        if(constructor6args != null && constructor4args != null) {
            return true;
        }
        return false;
    
    }
    
    
    @Override
    public IDocSegment create(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet, byte[] sData, String sDataCharset)
            throws IDocConversionException, IDocSyntaxException {
        
        try {
            // Passes a fixed true for the first boolean parameter and checkFieldValuesOnSet for
            // the second.
            return constructor6args.newInstance(document, segmentMetaData, true, checkFieldValuesOnSet, sData, sDataCharset);
        } 
        catch (InvocationTargetException ite) {
            if(ite.getTargetException() instanceof IDocConversionException) {
                throw (IDocConversionException)ite.getTargetException();
            }
            if(ite.getTargetException() instanceof IDocSyntaxException) {
                throw (IDocSyntaxException)ite.getTargetException();
            }
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", ite);
        }
        catch (InstantiationException e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", e);
        } catch (IllegalAccessException e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", e);
        } catch (IllegalArgumentException e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", e);
        }
        return null;
    }

    @Override
    public IDocSegment create(IDocDocument document, IDocSegmentMetaData segmentMetaData, boolean checkFieldValuesOnSet) {
        try {
            // Uses the same fixed true as the six-argument path; every failure here, including
            // causes thrown by the constructor itself, is only logged and yields null.
            return constructor4args.newInstance(document, segmentMetaData, true, checkFieldValuesOnSet);
        } 
        catch (InvocationTargetException ite) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", ite);
        }
        catch (InstantiationException e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", e);
        } catch (IllegalAccessException e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", e);
        } catch (IllegalArgumentException e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", e);
        }
        return null;
    }

    @Override
    public void addChild(IDocSegment parent, IDocSegment child) {
        try {
            // Calls addChild on parent with child as the argument; any failure is logged, not
            // rethrown.
            addChild.invoke(parent, child);
        } catch (IllegalAccessException e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", e);
        } catch (IllegalArgumentException e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", e);
        } catch (InvocationTargetException e) {
            Logger.getLogger(IDocSegmentSupport3014.class.getName()).log(Level.SEVERE, "", e);
        }
    }
}
