package com.talnoro.ghTester.runtime.actions.expressions;

import java.util.StringTokenizer;

/**
 * Splits a line into words and separator tokens. For example, with separators "=", "a == b" gives
 * "a", "==", "b". Runs of whitespace only end a token and are never reported.
 */
public class TokenParser {

    private final String sigSepChars; // chars that are tokens in their own right - e.g. '=' is one in the expression a=b so we'll get a,=,b
    private final String whitespaceChars; // 1 or more whitespace tokens are equivalent to a single whitespace token
    private final String allSeps;

    private TokenParser(String sigSepChars, String whitespaceChars) {
        this.sigSepChars = sigSepChars;
        this.whitespaceChars = whitespaceChars;
        this.allSeps = sigSepChars + whitespaceChars;
    }

    public static TokenParser createForSingleLine(String sigSepChars) {
        return new TokenParser(sigSepChars, "\t ");
    }

    /**
     * An empty value produces no callbacks. Once the callback returns false, nothing further is
     * reported.
     */
    public void parse(String value, TokenCallback cb) {
        /*
         * StringTokenizer treats each character of the delimiter String as a one-character delimiter,
         * so every character of allSeps delimits on its own.
         */
        StringTokenizer st = new StringTokenizer(value, allSeps, true); // return the delims - note these will return as consecutive delims e.g. 2 spaces in "this  and"
        StringBuilder currentToken = new StringBuilder();
        boolean carryOn = true;
        while (st.hasMoreTokens() && carryOn) {
            String token = st.nextToken();
            if (whitespaceChars.contains(token)) {
                // at the end of a token
                if (currentToken.length() > 0) { // pending separator chars end here
                    carryOn = cb.tokenFound(currentToken.toString());
                    currentToken.setLength(0);
                }
            } else if (token.length() == 1 && sigSepChars.contains(token)) {
                // consecutive separator chars are collected into a single token, e.g. "==" comes back as one token
                currentToken.append(token);
            } else { // not a delimiter
                if (currentToken.length() > 0) { // the pending separator chars end before this token
                    carryOn = cb.tokenFound(currentToken.toString());
                    currentToken.setLength(0);
                }
                if (carryOn) { // callback could have said to stop here
                    carryOn = cb.tokenFound(token);
                }
            }
        } // next token
        if (currentToken.length() > 0) { // separator chars left over at the end of the string
            // The return value is ignored because this is always the last token.
            cb.tokenFound(currentToken.toString());
        }
    }

    public interface TokenCallback {
        /**@return true to carry on*/
        boolean tokenFound(String token);
    }

}
