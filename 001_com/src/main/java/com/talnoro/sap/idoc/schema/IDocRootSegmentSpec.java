/*
 * Holds the four strings that identify an IDoc root segment. Values not given to a create overload
 * stay null. getMetaData passes all four strings to IDocRepository.getRootSegmentMetaData.
 * toString rebuilds an IDocName from them for display.
 */
package com.talnoro.sap.idoc.schema;

import com.talnoro.sap.utils.IDocName;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;

/**
 * Identifies an IDoc root segment by IDoc Type, IDoc Type Extension, SAP System Release and Application Release.
 */
public class IDocRootSegmentSpec {
    private final String m_idocType, m_idocTypeExtension, m_systemRelease, m_applicationRelease;

    private IDocRootSegmentSpec(String idocType, String idocTypeExtension, String systemRelease, String applicationRelease) {
        this.m_idocType             = idocType;
        this.m_idocTypeExtension    = idocTypeExtension;
        this.m_systemRelease        = systemRelease;
        this.m_applicationRelease   = applicationRelease;
    }

    /**
     * Leaves the extension, system release and application release null.
     */
    public static IDocRootSegmentSpec create(String idocType) {
        return new IDocRootSegmentSpec(idocType, null, null, null);
    }

    public static IDocRootSegmentSpec create(String idocType, String cimtyp) {
        return new IDocRootSegmentSpec(idocType, cimtyp, null, null);
    }

    /**
     * Copies all four parts from the IDocName.
     */
    public static IDocRootSegmentSpec create(IDocName iDocName) {
        return new IDocRootSegmentSpec(iDocName.getType(), iDocName.getExtension(), iDocName.getSystemRelease(), iDocName.getApplicationRelease());
    }

    /**
     * When the repository returns null, the spec is printed to standard output through toString
     * and null is returned, so callers must check the result.
     */
    public IDocSegmentMetaData getMetaData(IDocRepository repository) {
        IDocSegmentMetaData x = repository.getRootSegmentMetaData(m_idocType, m_idocTypeExtension, m_systemRelease, m_applicationRelease);
        if (x == null) {
            System.out.println(this);
        }
        return x;
    }
    
    /**
     * Builds an IDocName from the four stored parts, nulls included, and returns its type name.
     */
    @Override public String toString() {
        return new IDocName.Builder()
            .setType(this.m_idocType)
            .setExtension(this.m_idocTypeExtension)
            .setSystemRelease(this.m_systemRelease)
            .setApplicationRelease(this.m_applicationRelease)
            .build()
            .getTypeName();
    }
}
