/*
 * Base for reading and writing tree nodes as strings: subclasses supply value, type, name,
 * metatype and child access, and get and set wrap them with shared conversion. get renders DATE
 * and TIME values in fixed compact formats and everything else through the node's Type.
 */
package com.talnoro.a3.sap;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public abstract class NodeAccessor<T> {
    private final SimpleDateFormat m_timeFormat = new SimpleDateFormat("HHmmss");  
    private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyyMMdd");  
	
	public final String get(T node) {
		Object value = getNodeValue(node);
		// A null value or an empty string reads as null rather than as a formatted empty value.
		if (value == null || (value instanceof String) && value.equals("")) {
			return null;
		}
        Type type = getType(node);
        try {
        // Dates render as yyyyMMdd and times as HHmmss, so 09:05:07 reads as 090507; if valueOf
        // throws ParseException the trace is printed and the value falls back to type.toString.
        if (type.getType()==NativeTypes.DATE.getType()) {
        	return formatDate((Date)type.valueOf(value));
        } else if (type.getType()==NativeTypes.TIME.getType()) {
        	return formatTime((Date)type.valueOf(value));
        }
        } catch(ParseException ex) {
        	ex.printStackTrace();
        }
		return type.toString(value);
	}

	protected abstract Object getNodeValue(T node);
	public final void set(T node, Object value, Type type) {
	    Object convertedValue = value;
		if (value instanceof String) {
		    // An empty string is stored as null for every non-STRING type, while a STRING target
		    // keeps the empty string.
		    if( StringUtils.isEmpty( (String)value ) ) {
		        if( type.getType()!=NativeTypes.STRING.getType() ) {
                  convertedValue = null;
		        }
		    }
		}
		setNodeValue( node, convertedValue, type );
	}
	protected abstract void setNodeValue(T node, Object value, Type type);
    public abstract Type getType(T node);
	public abstract T getChild(T parent, int index);
	public abstract Iterable<T> getChildren(T parent);
	public abstract int getChildCount(T parent);
	public abstract String getName(T node);
	public abstract String getMetaType(T node);
    
    private String formatTime(Date time) {
       
        synchronized (m_timeFormat) { // SimpleDateFormat not threadsafe.
            return m_timeFormat.format(time);
        }
    }
    
    private String formatDate(Date date) {        
        synchronized (m_dateFormat) { // SimpleDateFormat not threadsafe.
            return m_dateFormat.format(date);
        }
    }
    
}
