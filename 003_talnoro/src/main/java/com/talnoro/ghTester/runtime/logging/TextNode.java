/*
 * A XOM element used for log output that makes bad data non-fatal. Appended strings have invalid
 * characters stripped. Text XOM still rejects is stored base64-encoded with an encoding marker,
 * and rejected attribute values become "base64:"-prefixed. One constructor snapshots tag values
 * into a tagValues tree.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.xml.XMLUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.IllegalCharacterDataException;
import nu.xom.IllegalDataException;
import nu.xom.Node;

import org.apache.commons.codec.binary.Base64;

public class TextNode extends Element {
    private static final String BASE64 = "base64";

    public TextNode(String name) {
        super(name);
    }

    public TextNode(String name, String text) {
        super(name);
        if (text != null) {
            try {
                // Goes through the overriding appendChild, which first retries with invalid
                // characters removed; base64 is used only if that also fails.
                appendChild(text);
            } catch (IllegalDataException innerEx) {
                // The marker attribute tells readers the content must be decoded.
                addAttribute(new Attribute("encoding", BASE64));
                appendChild(asBase64(text));
            }
        }
    }

    @Deprecated
    private String asBase64(String text) {
        try {
            // Every JVM supports UTF-8, so the catch exists only for the checked exception.
            return new String(Base64.encodeBase64(text.getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            throw new RuntimeException(e1);
        }
    }

    public TextNode(String name, Node node) {
        super(name);
        if (node != null) {
            appendChild(node);
        }
    }

    /**
     * A tag whose lookup throws is skipped with no node. A null value gives a named tag with no
     * value. A list gives one value per element, for example a=[1,2] gives <tag name="a"
     * isList="true"><value>1</value><value>2</value></tag>.
     */
    public TextNode(TagDataStore tags, Iterable<String> names) {
        super("tagValues");
        for (String name : names) {
            try {
                Object value = tags.getValue(name);
                TextNode tagNode = new TextNode("tag");
                appendChild(tagNode);
                tagNode.addAttribute("name", name);
                if (value != null) {
                    if (value instanceof List<?>) {
                        tagNode.addAttribute("isList", "true");
                        int count = ((List) value).size();
                        for (int i = 0; i < count; i++) {
                            tagNode.appendChild(new TextNode("value", String.valueOf(((List) value).get(i))));
                        }
                    } else {
                        if (value instanceof MessageFieldNode) {
                            tagNode.addAttribute("isMessage", "true");
                        }
                        tagNode.appendChild(new TextNode("value", value.toString()));
                    }
                }
            } catch (TagNotFoundException ignore) {
            }
        }
    }

    /**
     * Null values add nothing rather than an empty attribute.
     */
    public void addAttribute(String name, String value) {
        if (value != null) {
            try {
                addAttribute(new Attribute(name, value));
            } catch (IllegalDataException innerEx) {
                addAttribute(new Attribute(name, BASE64 + ":" + asBase64(value)));
            }
        }
    }

    /**
     * Includes any namespace prefix, unlike getLocalName.
     */
    public String getName() {
        return getQualifiedName();
    }

    @Override
    public void appendChild(String data) {
        try {
            super.appendChild(data);
        } catch (IllegalCharacterDataException innerEx) {
            // Only characters XML forbids are dropped; the rest of the text is kept.
            super.appendChild(XMLUtils.removeNonValidChars(data));
        }
    }
}
