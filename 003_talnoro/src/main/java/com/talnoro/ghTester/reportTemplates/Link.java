/*
 * Holds one stylesheet link identified by its href, with rel and type fixed; it can render itself
 * as a tag or read the href back from tag text.
 */
package com.talnoro.ghTester.reportTemplates;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An encapsulation of a CSS link.
 */
 public final class Link {

    public static final Pattern LINK_PATTERN = Pattern.compile("(<link.*?>)");
    /**
     * Matches only tags whose rel, type and href attributes come in that order with nothing but
     * whitespace between them; group 3 is the href.
     */
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("<link\\s*rel=\"(.*?)\"\\s*type=\"(.*?)\"\\s*href=\"(.*?)\"");
    private final String m_rel = "stylesheet";
    private final String m_type = "text/css";
    private final String m_href;

    public Link(String href) {
        m_href = href;
    }
    
    /**
     * @return always "stylesheet".
     */
    public String getRel() {
        return m_rel;
    }
    
    /**
     * @return always "text/css"
     */
    public String getType() {
        return m_type;
    }
    
    public String getHref() {
        return m_href;
    }
    
    /**
     * For href a.css, the tag holds rel stylesheet, type text/css and href a.css in that order.
     * This matches ATTRIBUTE_PATTERN, so parse returns a.css again.
     */
    public String getTag() {
        StringBuilder b = new StringBuilder();
        b.append("<link ");
        b.append("rel=\"" + m_rel + "\" ");
        b.append("type=\"" + m_type + "\" ");
        b.append("href=\"" + m_href + "\"");
        b.append("/>");
        return b.toString();
    }
    
    @Override
    public String toString() {
        return getTag();
    }

    @Override
    public int hashCode() {
        // Only the href takes part in equality and hashing, since rel and type never vary; a null
        // href hashes to 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_href == null) ? 0 : m_href.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Link other = (Link) obj;
        if (m_href == null) {
            if (other.m_href != null)
                return false;
        } else if (!m_href.equals(other.m_href))
            return false;
        return true;
    }

    public static Link parse(String text) {
        Matcher matcher = ATTRIBUTE_PATTERN.matcher(text);
        // find scans anywhere in the text and uses the first match; text without a matching tag
        // gives null.
        if (matcher.find()) {
            return new Link(matcher.group(3));
        }
        return null;
    }
}
