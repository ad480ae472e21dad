/*
 * Encodes a string as a single token byte when the token cache knows it, or else as marker byte
 * 255 followed by the string in modified UTF-8; readString reverses this.
 */
package com.talnoro.ghTester.performance.dbcache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ByteTokenUtils {
    
    public static void writeString(DataOutputStream dos, TokenCacheWriter<Byte, String> tcw, String str) throws IOException {
        Byte token = tcw.getToken(str);
        if(token == null) {
            dos.writeByte(255);
            dos.writeUTF(str);
            
        } else {
            dos.writeByte(token);
        }
    }
    
    public static String readString(DataInputStream dis, TokenCacheReader<Byte, String> tcr) throws IOException, EOFException {
        byte token = dis.readByte();
        // The mask turns the signed byte back into the range 0 to 255, so the marker, which is
        // read as -1, compares equal to 255.
        if((0xFF & (int)token) == 255) {
            return dis.readUTF();
            
        } else {
            return tcr.getValue(token);
        }
    }

}
