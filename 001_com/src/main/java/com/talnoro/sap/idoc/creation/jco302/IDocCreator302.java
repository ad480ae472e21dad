/*
 * Provides IDoc construction for a JCo runtime that offers com.sap.conn.idoc.jco.JCoIDocDocument.
 * canCreate probes for that class, versionExists checks that the repository knows the requested
 * type and releases, and createIDocDocument passes the control and data tables to TesterIDoc.
 */
package com.talnoro.sap.idoc.creation.jco302;

import com.talnoro.sap.idoc.creation.IDocCreator;
import com.talnoro.sap.utils.IDoc;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.JCoTable;

import java.util.logging.Logger;

public class IDocCreator302 implements IDocCreator {
    static final Logger LOG = Logger.getLogger("com.talnoro.ghTester.monitoring.TesterIDoc");
    
    @Override
    public IDocDocument createIDocDocument(IDocRepository repository, 
            JCoTable tabControl, JCoTable tabData, 
            String binaryDataCharset, boolean usePartnerProfileRelease, String systemRelease, String applicationRelease)
                    throws IDocMetaDataUnavailableException{
        return TesterIDoc.createIDocDocument(repository, tabControl, tabData, binaryDataCharset, usePartnerProfileRelease, systemRelease, applicationRelease);
    }
    
    @Override
    public boolean canCreate() {
        try{
            ClassLoader currentTccl = this.getClass().getClassLoader();
            // Uses this class's own loader; if the class is missing, the runtime cannot back this
            // creator and false is returned.
            currentTccl.loadClass("com.sap.conn.idoc.jco.JCoIDocDocument");
            return true;
        } catch(ClassNotFoundException cnfe) {
            return false;
        }
    }
    
    @Override
    public boolean versionExists(IDocRepository repository, IDoc from) {
        // Non-null root segment metadata for the type, extension and both releases counts as a
        // known version.
        if(repository.getRootSegmentMetaData(from.type, from.cimtyp, from.systemRelease, from.applicationRelease) != null) {
            return true;
        }
        return false;
    }
}
