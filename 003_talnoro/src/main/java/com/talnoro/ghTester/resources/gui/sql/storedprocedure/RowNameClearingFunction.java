/*
 * Blanks the name of every field whose meta type is "Row" in an A3Message's body and header,
 * recursing into any field whose value is itself a Message. It changes the message in place and
 * returns that same instance.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.google.common.base.Function;

class RowNameClearingFunction implements Function<A3Message, A3Message> {

    @Override
    public A3Message apply( A3Message dirty ) {
	X_removeArraysIndexNames( dirty.getBody() );
	X_removeArraysIndexNames( dirty.getHeader() );
	return dirty;
    }

    private void X_removeArraysIndexNames( Message message ) {
	for ( int fieldIndex = 0; fieldIndex < message.size(); fieldIndex++ ) {
	    MessageField field = message.get( fieldIndex );
	    if ( "Row".equals( field.getMetaType() ) ) {
		field.setName( "" );
	    }
	    Object value = field.getValue();
	    // The recursion is depth first, so Row fields nested at any depth lose their names too.
	    if ( value instanceof Message ) {
		X_removeArraysIndexNames( ( Message ) value );
	    }
	}
    }

}
