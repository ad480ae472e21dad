package com.talnoro.ghv.jdbc.common.file;

import com.talnoro.config.Config;
import com.talnoro.utils.GeneralUtils;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * Large values (BLOB, CLOB and XML columns, as DB2 returns them) in snapshots and workbooks: a
 * BLOB is kept as hex text, a CLOB and XML as their text.
 */
public final class LargeObjectUtils {

	private static final String BLOB = "java.sql.Blob";
	private static final String CLOB = "java.sql.Clob";
	private static final String XML = "java.sql.SQLXML";

	private LargeObjectUtils() {
	}

	public static void addBlobToConfig(Config column, Blob blob) throws SQLException {
		column.set("type", BLOB);
		column.set("value", GeneralUtils.convertBytesToHexString(blob.getBytes(1, (int) blob.length())));
	}

	public static void addClobToConfig(Config column, Clob clob) throws SQLException {
		column.set("type", CLOB);
		column.set("value", getClobStringValue(clob));
	}

	public static Blob getBlobFromConfig(Config column) throws SQLException {
		return new SerialBlob(GeneralUtils.convertHexStringToBytes(column.getString("value")));
	}

	public static Clob getClobFromConfig(Config column) throws SQLException {
		return new SerialClob(column.getString("value").toCharArray());
	}

	public static String getClobStringValue(Clob clob) throws SQLException {
		return clob.getSubString(1, (int) clob.length());
	}

	public static boolean isDB2Xml(Object value) {
		return value instanceof SQLXML;
	}

	public static boolean isDB2XmlClassName(String className) {
		return XML.equals(className);
	}

	public static String getDB2XmlConfigValueType(Object value) {
		return XML;
	}

	public static String getDB2XmlEncodedConfigValue(Object value) throws SQLException {
		return ((SQLXML) value).getString();
	}

	/**
	 * @return the XML text, which is what is written back to the column
	 */
	public static Object getDB2XmlDecodedConfigValue(String encoded) {
		return encoded;
	}

	public static String getDB2XmlWorksheetValue(Object value) throws SQLException {
		return ((SQLXML) value).getString();
	}

	/**
	 * @return a copy that stays readable once the connection it came from is closed
	 */
	public static Object copyClosableValue(Object value) throws SQLException {
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return new SerialBlob(blob.getBytes(1, (int) blob.length()));
		}
		if (value instanceof Clob) {
			return new SerialClob(getClobStringValue((Clob) value).toCharArray());
		}
		if (value instanceof SQLXML) {
			return ((SQLXML) value).getString();
		}
		return value;
	}
}
