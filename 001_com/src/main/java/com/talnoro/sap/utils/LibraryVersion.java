/*
 * Finds out which SAP JCo library is loaded and compares dotted numeric versions. At class
 * initialisation LOADED asks two version sources in turn and takes the version number from the
 * first one that reports it, falling back to "00.00.00". A version string is trimmed and split at
 * dots into a read-only list of integers. Equality, hashing and ordering all work on that list, so
 * the original text only comes back through getVersionString.
 */
package com.talnoro.sap.utils;

import com.sap.conn.jco.About;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibraryVersion implements Comparable<LibraryVersion>{
	/**
	 * Computed once, when the class is initialised, because it runs the static probes below.
	 */
	public static final LibraryVersion LOADED = getLoadedVersion();

	private static LibraryVersion getLoadedVersion() {
		// Captures the text from "JCo API" up to the first "(". toLibraryVersion then takes the
		// third whitespace-separated token of that match, so text like "JCo API 1.2.3 (" gives
		// "1.2.3".
		Pattern pattern = Pattern.compile("JCo API.*?\\(");
		LibraryVersion v = toLibraryVersion(pattern, getVersionFromJco3010());
		if(v != null) {
			return v;
		}
		v = toLibraryVersion(pattern, getVersionFromJco302());
		if(v != null) {
			return v;
		}
		// Used when neither source gives a match, so LOADED is never null; it parses to [0, 0, 0].
		return new LibraryVersion("00.00.00");
	}
	
	private static LibraryVersion toLibraryVersion(Pattern pattern, String fullVersion) {
		if(fullVersion != null){
			Matcher matcher = pattern.matcher(fullVersion);
			if(matcher.find()){
				return new LibraryVersion(matcher.group().split("\\s+")[2]);
			}
		}
		return null;
	}

	private static String getVersionFromJco3010() {
		try{
			return About.getFullVersion();
		} catch (Throwable e){
			return null;
		}
	}	
	
	
	private static String getVersionFromJco302() {
		try{
			StringWriter writer = new StringWriter();
			// The second source prints its version report to a writer, and the printed text is
			// then searched with the same pattern.
			new com.sap.conn.jco.rt.About().printTo(new PrintWriter(writer));
			return writer.toString();
		} catch (Throwable e){
			return null;
		}
		
	}
	
	private final List<Integer> parts;

	private final String versionString;
	
	/**
	 * Every dot-separated part must parse as an int, otherwise Integer.parseInt throws
	 * NumberFormatException. Leading zeros are dropped, so "03.1" is stored as [3, 1].
	 */
	public LibraryVersion(String versionString) {
		this.versionString = versionString.trim();
		this.parts = decompose(this.versionString);
	}

	private static List<Integer> decompose(String versionString) {
		List<Integer> parts = new ArrayList<>();
		for(String part : versionString.split("\\.")){
			parts.add(Integer.parseInt(part));
		}
		return Collections.unmodifiableList(parts);
	}
	
	public boolean isGreaterOrEqual(LibraryVersion other) {
		if(equals(other)){
			return true;
		}
		// Versions with different part counts that are not equal count as not greater or equal.
		// For example, [3, 0] against [3, 0, 0] gives false.
		if(parts.size() != other.parts.size()){
			return false;
		}
		return isGreaterOrEqual(new LinkedList<>(parts), new LinkedList<>(other.parts));
	}

	/**
	 * Works on copies, because it removes the head of each list as it walks them in step. When
	 * both lists run out with every part equal, the result is true.
	 */
	private boolean isGreaterOrEqual(LinkedList<Integer> thisOne, LinkedList<Integer> thatOne) {
		if(!thisOne.isEmpty() ){
			int thisPart = thisOne.remove();
			int thatPart = thatOne.remove();
			// the first differing part decides
			if(thisPart != thatPart){
				return thisPart > thatPart;
			}
			return isGreaterOrEqual(thisOne, thatOne);
		}
		return true;
	}
	
	@Override
	public int compareTo(LibraryVersion other) {
		// Returns 0 for equal parts, 1 for a null argument or when this version is greater, and -1
		// otherwise.
		return equals(other) ? 0 : (other != null && !this.isGreaterOrEqual(other) ? -1 : 1);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the parts only, so "3.01" and "3.1" have the same hash and are equal, which matches
		// equals.
		result = prime * result + ((parts == null) ? 0 : parts.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		LibraryVersion other = (LibraryVersion) obj;
		if (parts == null) {
			if (other.parts != null){
				return false;
			}
		} else if (!parts.equals(other.parts)){
			return false;
		}
		return true;
	}
	
	public String getVersionString(){
		return versionString;
	}

	@Override
	public String toString() {
		return "LibraryVersion [parts=" + parts + "]";
	}
	
}
