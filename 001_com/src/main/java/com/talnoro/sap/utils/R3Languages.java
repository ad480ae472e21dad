/*
 * Lists the languages of the SAP system as two parallel arrays: display names from GHMessages and
 * one-character language keys, matched by index. keyToLanguage and languageToKey look a value up
 * in one array and return the entry at the same index in the other, or null when nothing matches.
 */
package com.talnoro.sap.utils;

import com.talnoro.sap.nls.GHMessages;

import java.util.Arrays;
import java.util.List;

public class R3Languages {
	/**
	 * Languages available to the SAP system
	 */

	public final static String[] Languages =
	{
		GHMessages.R3Languages_Afrikaans,
		GHMessages.R3Languages_Arabic,
		GHMessages.R3Languages_Bulgarian,
		GHMessages.R3Languages_Chinese,
		GHMessages.R3Languages_ChineseTrad,
		GHMessages.R3Languages_Croatian,
		GHMessages.R3Languages_Czech,
		GHMessages.R3Languages_Danish,		
		GHMessages.R3Languages_Dutch,
		GHMessages.R3Languages_English,
		GHMessages.R3Languages_Estonian,
		GHMessages.R3Languages_Finnish,
		GHMessages.R3Languages_French,
		GHMessages.R3Languages_13,
		GHMessages.R3Languages_German,
		GHMessages.R3Languages_Hebrew,
		GHMessages.R3Languages_Hungarian,
		GHMessages.R3Languages_Indonesian,
		GHMessages.R3Languages_Italian,
		GHMessages.R3Languages_Japanese,
		GHMessages.R3Languages_Korean,
		GHMessages.R3Languages_Latvian,
		GHMessages.R3Languages_Lithuanian,
		GHMessages.R3Languages_Malaysian,
		GHMessages.R3Languages_Norwegian,
		GHMessages.R3Languages_Polish,
		GHMessages.R3Languages_Portuguese,
		GHMessages.R3Languages_Romanian,
		GHMessages.R3Languages_Russian,
		GHMessages.R3Languages_Serbian,
		GHMessages.R3Languages_Slovakian,
		GHMessages.R3Languages_Slovene,
		GHMessages.R3Languages_Spanish,
		GHMessages.R3Languages_Swedish,
		GHMessages.R3Languages_Thai,
		GHMessages.R3Languages_Turkish,
		GHMessages.R3Languages_Ukrainian		
	};

	/**
	 * SAP language keys, in the same order as {@link #Languages}
	 */
	public final static String[] LanguageKeys =
	{
		"a",
		"A",
		"W",
		"1",
		"M",
		"6",
		"C",
		"K",
		"N",
		"E",
		"9",
		"U",
		"F",
		"D",
		"G",
		"B",
		"H",
		"i",
		"I",
		"J",
		"3",
		"Y",
		"X",
		"7",
		"O",
		"L",
		"P",
		"4",
		"R",
		"0",
		"Q",
		"5",
		"S",
		"V",
		"2",
		"T",
		"8"
	};


	/**
	 * Public and non-final, so any caller can change it for the whole JVM. "E" sits at the same
	 * index as the English entry.
	 */
	public static String defaultLanguage = "E";

        /**
         * The fixed-size list views over the arrays exist only so that indexOf can be used. Both
         * lookups depend on the two arrays keeping the same length and order.
         */
        private static final List<String> keysList = Arrays.asList(LanguageKeys);
        private static final List<String> valuesList = Arrays.asList(Languages);
	/**
	 * The comparison is case-sensitive, so "a" and "A" are different keys that map to different
	 * languages. A null or unknown key gives null.
	 */
	public static String keyToLanguage(String key)
	{
            int index = keysList.indexOf(key);
            return index >= 0 ? Languages[index] : null;
	}
	/**
	 * Compares against the GHMessages strings exactly, so the name must match the same message
	 * text. The first matching entry wins, and no match gives null.
	 */
	public static String languageToKey(String language)
	{
            int index = valuesList.indexOf(language);
            return index >= 0 ? LanguageKeys[index] : null;
	}
}
