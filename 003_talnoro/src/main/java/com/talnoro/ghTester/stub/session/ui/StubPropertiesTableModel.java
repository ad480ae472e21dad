/*
 * Table model over MessageProperty rows, where each row's name is a session state and its value is
 * that state's description.
 */
package com.talnoro.ghTester.stub.session.ui;

import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.session.StubSessionProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class StubPropertiesTableModel extends PropertiesTableModel {

    public StubPropertiesTableModel(MessageProperty[] p) {
        super(p);
    }

    /**
     * Collects names in row order; duplicate names collapse into one entry.
     */
    public Set<String> getStates() {
        Set<String> states = new LinkedHashSet<String>();
        Iterator<MessageProperty> it = getProperties();
        while ( it.hasNext() ) {
            states.add( it.next().getName() );
        }
        return states;
    }

    /**
     * Keeps one State per row, duplicates included;
     * StubSessionProperties.setStatesWithDescriptions keeps only the first entry for each name it
     * does not already hold.
     */
    public Collection<StubSessionProperties.State> getStatesWithDescriptions() {
        Collection<StubSessionProperties.State> tuples = new ArrayList<StubSessionProperties.State>();
        Iterator<MessageProperty> it = getProperties();
        while ( it.hasNext() ) {
            MessageProperty prop = it.next();
            tuples.add(new StubSessionProperties.State(prop.getName(), prop.getValue()));
        }
        return tuples;
    }

    @Override
    protected String getValueColumnLabel() {
        return GHMessages.StubPropertiesTableModel_description;
    }

}
