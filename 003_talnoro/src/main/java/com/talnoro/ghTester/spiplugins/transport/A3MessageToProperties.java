package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.ibm.rational.rit.spi.transport.preferences.Properties;

/**
 * Converts an A3 Message to Properties
 *
 */
public class A3MessageToProperties implements Properties {

    /**
     * The "fields" child of the header, or an empty message when the header has none.
     */
    private final Message fields;

    /**
     * @param a3Message the message field containing the persisted state of a {@link PropertiesEditor}
     * @return a {@link Properties} instance which will fetch values from the 'fields' child
     */
    public static Properties create(A3Message a3Message) {

        // The cast on the next branch assumes the "fields" child holds a Message, as
        // DynamicA3GUIPane.getMessage writes it.
        final MessageField mfFields = a3Message.getHeader().getChild("fields");
        if (mfFields != null) {
            return new A3MessageToProperties((Message) mfFields.getValue());
        }
        // An empty message means every lookup returns null.
        return new A3MessageToProperties(new DefaultMessage());
    }

    private A3MessageToProperties(final Message fields) {
        this.fields = fields;
    }

    /**
     * {@inheritDoc}
     */
    public String getValue(final String propertyName) {
        final MessageField field = fields.getChild(propertyName);
        if (field != null) {
            // A field stored with a null value comes back as the string "null", not null.
            return String.valueOf(field.getValue());
        }
        return null;
    }
}
