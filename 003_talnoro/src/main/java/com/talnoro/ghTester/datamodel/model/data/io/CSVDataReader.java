/*
 * Loads all rows of a type's CSV file into data objects keyed by the first-column id, opening
 * files by name through a ReaderResolver. The header's first cell is the literal that stands for
 * null, and the rest name the columns. Each later row goes to Walks.restoreObject with a
 * DataRowReader that turns ids into reference objects. Multi-valued references come from separate
 * join files, read lazily by readJoin the first time a feature is resolved and then cached for the
 * rest of that read call.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

import com.talnoro.ghTester.datamodel.model.data.EFactory;
import com.talnoro.ghTester.datamodel.model.data.EObjectData;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.lang.Functions;
import com.google.common.base.Function;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

class CSVDataReader implements DataReader {

    /**
     * Opens a named file and returns null when it does not exist, which makes read and readJoin
     * return an empty map.
     */
    interface ReaderResolver {

        Reader read(String filename);

    }

    private final ReaderResolver input;

    CSVDataReader(ReaderResolver reader) {
        this.input = reader;
    }

    @Override
    public Map<String, EObjectData> read(Queue<Runnable> resolveLater, EClass type,
                                         EFactory<EObjectData> factory, EFactory<ManagedEObject> recurse) {
        // Declared outside the try so the finally block can close it on every exit, including the
        // return inside the try.
        ValidatableCSVReader c = null;
        try {
            c = DynamicCSVReaderFactory.createFor(input, DataIOs.getFilename(type));
            if (c != null) {
                List<String> dataFields = Arrays.asList(c.readNext());
                // Example: the header NULL,name,owner gives nullLiteral NULL and the column names
                // name and owner.
                final String nullLiteral = dataFields.get(0);

                // Built once from the header's column names. Applied to a row's values after the
                // id, it yields the lookup that restoreObject queries by feature name.
                Function<List<String>, Function<String, String>> indexBuilder = Functions.createNamedIndex(dataFields.subList(1, dataFields.size()), null);
                DataRowReader reader= new DataRowReader() {
                    // Join data per feature name, filled on first use so each join file is read at
                    // most once per read call.
                    Map<String, Map<String, List<String>>> childIds=new HashMap<String, Map<String,List<String>>>(); 
                    @Override
                    public ManagedEObject resolveRef(EClass type, String id) {
                        if(id != null) {
                            // Creates a fresh object through the recurse factory that carries only
                            // the id. A null id gives a null reference.
                            ManagedEObject object= recurse.create(type);
                            object.setId(id);
                            return object;
                        }
                        return null;
                    }

                    @Override
                    public List<ManagedEObject> resolveJoin(EStructuralFeature name, String id) {
                        Map<String, List<String>> childId = childIds.get(name.getName());
                        if(childId == null) {
                            // Reads the file named type_feature.csv for the type being read, not
                            // for the feature's target type.
                            childId= readJoin(type, name);
                            childIds.put(name.getName(), childId);
                        }
                        List<ManagedEObject> objects= new LinkedList<ManagedEObject>();
                        // A parent with no join rows gets an empty list rather than null.
                        List<String> child= childId.get(id);
                        if(child != null) {
                            for(String c: child) {
                                objects.add(resolveRef((EClass)name.getEType(), c));
                            }
                            return objects;
                        }
                        return objects;
                    }
                    
                };
                Map<String, EObjectData> all = new HashMap<>();
                // substitute returns null when readNext does, which ends the loop. Otherwise it
                // replaces each cell equal to the null literal with null, so the row a1,Bob,NULL
                // restores owner as null.
                for (String[] data = null; (data = DataIOs.substitute(c.readNext(), nullLiteral, null)) != null;) {
                    EObjectData o = factory.create(type);
                    Walks.restoreObject(resolveLater, o, reader, data[0], indexBuilder.apply(Arrays.asList(data).subList(1, data.length)));
                    // A later row with the same id replaces the earlier object in the map.
                    all.put(data[0], o);
                }
                return all;
            }
        } catch (IOException io) {
            Logger.getLogger(CSVDataReader.class.getName()).log(Level.SEVERE, null, io);
        } catch (InvalidDataModelCSVException e) {
            Logger.getLogger(CSVDataReader.class.getName()).log(Level.SEVERE, null, e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
                Logger.getLogger(CSVDataReader.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        // Reached when the file is missing or reading failed. Failures are only logged, so callers
        // see an empty map in each of these cases.
        return Collections.<String, EObjectData> emptyMap();
    }

    /**
     * Maps each parent id (first cell) to the child ids (second cell) in file order. The header's
     * first cell is the null literal and its second cell is not used. Example: the rows p1,c1 and
     * p1,c2 give p1 -> [c1, c2].
     */
    private Map<String, List<String>> readJoin(EClass type, EStructuralFeature name) {
        ValidatableCSVReader c = null;
        try {
            c = DynamicCSVReaderFactory.createFor(input, DataIOs.getFilename(type, name.getName()));
            if (c != null) {
                String nullLiteral = c.readNext()[0];
                Map<String, List<String>> childIds = new HashMap<String, List<String>>();
                for (String[] data = null; (data = DataIOs.substitute(c.readNext(), nullLiteral, null)) != null;) {
                    List<String> ids = childIds.get(data[0]);
                    if (ids == null) {
                        ids = new LinkedList<String>();
                        childIds.put(data[0], ids);
                    }
                    ids.add(data[1]);
                }
                return childIds;
            }
        } catch (IOException io) {
            Logger.getLogger(CSVDataReader.class.getName()).log(Level.SEVERE, null, io);
        } catch (InvalidDataModelCSVException e) {
            Logger.getLogger(CSVDataReader.class.getName()).log(Level.SEVERE, null, e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
                Logger.getLogger(CSVDataReader.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return Collections.<String, List<String>> emptyMap();
    }

}
