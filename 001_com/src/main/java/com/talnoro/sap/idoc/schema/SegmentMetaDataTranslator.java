package com.talnoro.sap.idoc.schema;

import com.sap.conn.idoc.IDocSegmentMetaData;

import java.util.regex.Pattern;

/**
 * Utility for helping assemble the meta information stored in the schema 
 * definitions from IDoc segment meta data.
 * 
 *
 */
public class SegmentMetaDataTranslator {

    private static final String s_separator = "__";
    
    private static Pattern s_splitter = Pattern.compile(s_separator);
    
    /**
     * Creates the meta info string from the segment.
     */
    public static String createMetaInfo(IDocSegmentMetaData segmentMD) {
        StringBuilder metaInfo = new StringBuilder();
        // Produces "description__type"; a null type with description "Order header" gives "Order
        // header__NO TYPE".
        appendMetaInfoPart(metaInfo, segmentMD.getDescription(), "NO DESCRIPTION");
        metaInfo.append(s_separator);
        appendMetaInfoPart(metaInfo, segmentMD.getType(), "NO TYPE");
        return metaInfo.toString();
    }
    
    /**
     * Retrieves the type saved in the meta info string.
     */
    public static String getType(String metaInfo) {
        // Expects the createMetaInfo form; a string without the separator has no index 1 and
        // throws ArrayIndexOutOfBoundsException.
        return s_splitter.split(metaInfo)[1];
    }
    
    /**
     * Retrieves the description saved in the meta info string.
     */
    public static String getDescription(String metaInfo) {
        return s_splitter.split(metaInfo)[0];
    }
    
    private static void appendMetaInfoPart(StringBuilder sb, String metaInfoPart, String defaultValue) {
        // Null, empty or whitespace-only parts get the default, so neither half of the meta info
        // is ever empty.
        if(metaInfoPart == null || metaInfoPart.trim().equals("")) {
            sb.append(defaultValue);
        }
        else {
            sb.append(metaInfoPart);
        }
    }

}
