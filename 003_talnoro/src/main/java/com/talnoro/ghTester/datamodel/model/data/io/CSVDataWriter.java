/*
 * Serialises one type's entities into an in-memory main CSV plus one join CSV per multi-valued
 * reference, and only after all rows are built hands each file's text to an OutputProcessor.
 * Walks.fillOrderOfStructuralFeatures fixes the column order, and Walks.saveObject emits values in
 * that same feature order through the DataRowWriter, so rows line up with the header. Nulls are
 * written as the default null literal, which is also the header's first cell so the reader can
 * recover it.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.ghTester.datamodel.model.data.EObjectData;

import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public class CSVDataWriter implements DataWriter {

    public interface OutputProcessor {

        void write(String filename, String contents);

    }

    /**
     * Pairs a CSVWriter with the StringWriter it fills, so toString returns the CSV text written
     * so far.
     */
    private static class Store {
        private StringWriter sw;
        private CSVWriter csv;

        private Store() {
            sw = new StringWriter();
            csv = new CSVWriter(sw);
        }

        public CSVWriter getWriter() {
            return csv;
        }

        public String toString() {
            return sw.toString();
        }
    }

    final OutputProcessor output;

    public CSVDataWriter(OutputProcessor output) {
        this.output = output;
    }

    /**
     * Returns data with the values of with in front. For example, prefix([name, owner], "NULL")
     * gives [NULL, name, owner].
     */
    private static String[] prefix(Collection<String> data, String... with) {
        String[] rval;
        if (with.length == 0) {
            rval = data.toArray(new String[data.size()]);
        } else {
            rval = new String[data.size() + with.length];
            System.arraycopy(with, 0, rval, 0, with.length);
            System.arraycopy(data.toArray(), 0, rval, with.length, data.size());
        }
        return rval;
    }

    @Override
    public void write(EClass type, Map<String, EObjectData> entities) {
        // For an empty map no files are written at all, not even headers.
        if (entities.isEmpty()) {
            return;
        }
        Collection<String> columns = new LinkedList<String>();
        Map<String, String> joins = new HashMap<String, String>();
        Walks.fillOrderOfStructuralFeatures(columns, joins, type);
        final Store main = new Store();
        final Map<String, Store> joinStore = new HashMap<String, Store>();
        final String nullLiteral = DataIOs.getDefaultNullLiteral();

        main.getWriter().writeNext(prefix(columns, nullLiteral));

        for (Map.Entry<String, String> entry : joins.entrySet()) {
            Store join = new Store();
            joinStore.put(entry.getKey(), join);
            // The join header holds the null literal and then the target type name.
            join.getWriter().writeNext(new String[] { DataIOs.getDefaultNullLiteral(), entry.getValue() });
        }
        final DataRowWriter writer = new DataRowWriter() {

            @Override
            public void write(List<String> data) {
                String[] line = DataIOs.substitute(data.toArray(new String[data.size()]), null, nullLiteral);
                main.getWriter().writeNext(line);

            }

            @Override
            public void writeJoin(String column, String parentId, String childId) {
                String[] line = DataIOs.substitute(new String[] { parentId, childId }, null, nullLiteral);
                joinStore.get(column).getWriter().writeNext(line);
            }
        };
        for (Map.Entry<String, EObjectData> entity : entities.entrySet()) {
            Walks.saveObject(writer, entity);
        }
        // Join files are written even when no entity has children, and then they hold only their
        // header.
        output.write(DataIOs.getFilename(type), main.toString());
        for (Map.Entry<String, Store> entry : joinStore.entrySet()) {
            output.write(DataIOs.getFilename(type, entry.getKey()), entry.getValue().toString());
        }
    }

}
