package com.talnoro.ghTester.datamodel.model.data.io;

import com.talnoro.ghTester.datamodel.model.data.EObjectData;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public interface DataWriter {

    /**
     * Writes the entities to the model directory.
     * @param type the model type name
     * @param entites entities for the data of the model type (<em>not</em>) the
     * joined types.
     */
    void write(EClass type, Map<String, EObjectData> entites);
    
    /**
     * Writes nothing, for callers that need a DataWriter but must not touch any files.
     */
    DataWriter NONE= new DataWriter() {

        @Override
        public void write(EClass type, Map<String, EObjectData> entites) {
        }
        
    };

}
