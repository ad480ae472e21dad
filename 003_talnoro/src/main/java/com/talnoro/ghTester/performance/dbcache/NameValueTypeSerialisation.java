/*
 * Writes and reads one named counter as a name, a one-byte type code, then the value, with the
 * name passing through the token table. serialise and deserialise must stay symmetric, because the
 * caller reads counters back to back from the same stream.
 */
package com.talnoro.ghTester.performance.dbcache;

import com.talnoro.ghTester.performance.model.NameValueType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Provides static utility methods for serialising/deserialising NameValueType objects
 */
public class NameValueTypeSerialisation
{
    private static final byte STRING_TYPE = 0;
    private static final byte REAL_TYPE = 1;

    public static void serialise(NameValueType<String, Object> nvt, DataOutputStream dos, TokenCacheWriter<Byte, String> tcw) throws IOException
    {
        ByteTokenUtils.writeString(dos, tcw, nvt.getName());

        // Any type other than STRING takes the REAL path, and the value is cast to Double; a value
        // of another class throws ClassCastException.
        if (nvt.getType() == NameValueType.Type.STRING)
        {
            dos.writeByte(STRING_TYPE);
            // String values are written inline with writeUTF rather than tokenised; only the name
            // uses the token table.
            dos.writeUTF((String) nvt.getValue());
        }
        else
        {
            dos.writeByte(REAL_TYPE);
            dos.writeDouble((Double) nvt.getValue());
        }
    }

    public static NameValueType<String, Object> deserialise(DataInputStream dis, TokenCacheReader<Byte, String> tcr) throws IOException
    {
        final String name = ByteTokenUtils.readString(dis, tcr);

        NameValueType<String, Object> nvt = null;
        final byte type = dis.readByte();
        switch (type)
        {
        case STRING_TYPE:
            nvt = new NameValueType<>(name, dis.readUTF(), NameValueType.Type.STRING);
            break;

        case REAL_TYPE:
            nvt = new NameValueType<>(name, dis.readDouble(), NameValueType.Type.REAL);
            break;

        // An unknown code is logged and null is returned; readCounters drops the null. No value
        // bytes are consumed in this case.
        default:
            Logger.getLogger(NameValueTypeSerialisation.class.getName()).severe("Read an invalid type from the log measurement data input stream: " + type);
            nvt = null;
            break;
        }

        return nvt;
    }
}
