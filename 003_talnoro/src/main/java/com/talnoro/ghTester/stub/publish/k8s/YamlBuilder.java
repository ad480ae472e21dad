/*
 * Assembles one or more YAML documents by driving a Jackson YAML generator that writes into a
 * string buffer. A stack of booleans records whether each open container is an array or an object.
 * Start and end calls must nest correctly: endObject and endArray check the top of the stack and
 * throw if the kinds differ. Comments and empty strings are first written as fields with reserved
 * marker names, and getCurrentDocument later rewrites those lines with regular expressions into
 * real YAML comments and "" values. startNewDocument closes and stores the current document and
 * starts a fresh generator, and buildDocument joins all documents with --- separators.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class YamlBuilder{

    private static final String COMMENT_FIELD_NAME = "#__comment__";
    private static final String ARRAY_COMMENT_FIELD_NAME = "#__array_comment__";
    /**
     * Captures the indentation and any "- " prefixes as pre, and the marker's value as comment.
     * For the line "  - '#__array_comment__': note", pre is "  " and the line becomes "  # note",
     * so the list dash is dropped.
     */
    private static Pattern commentReplacementPattern = Pattern
            .compile("^(?<pre> *(- )*)('" + COMMENT_FIELD_NAME + "'|(- '" + ARRAY_COMMENT_FIELD_NAME + "')):( (?<comment>.*))?", Pattern.MULTILINE);
    private static final String EMPTY_STRING_FIELD_NAME = "#__empty_string__";
    private static final String EMPTY_ARRAY_STRING_FIELD_NAME = "#__array_empty_string__";
    /**
     * The object form includes the preceding newline, so the marker line is folded onto its parent
     * key's line. The array form keeps the list prefix, ending in "-", as pre.
     */
    private static Pattern emptyStringReplacemntPattern = Pattern
            .compile("((\\n *'" + EMPTY_STRING_FIELD_NAME+ "')|((?<pre>^ *(- )*-) '" + EMPTY_ARRAY_STRING_FIELD_NAME + "')): null", Pattern.MULTILINE);


    private final List<String> previousDocs = new ArrayList<>();
    private JsonGenerator gen;
    private StringWriter currentDoc;
    /**
     * True marks an array and false an object; the top is the innermost open container, and an
     * empty stack means nothing is open.
     */
    private final Deque<Boolean> inArray = new ArrayDeque<>();


    public YamlBuilder() {
        newGenerator();
    }

    /**
     * Each document gets its own buffer and generator; earlier documents live on in previousDocs
     * as finished strings.
     */
    private void newGenerator() {
        currentDoc = new StringWriter();
        try {
            gen = createFactory().createGenerator(currentDoc);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private YAMLFactory createFactory() {
        YAMLFactory factory = new YAMLFactory();
        // Plain strings stay unquoted and long values are not wrapped, so each marker field and
        // its value stay on one line for the line-based patterns.
        factory.enable(YAMLGenerator.Feature.MINIMIZE_QUOTES);
        factory.disable(YAMLGenerator.Feature.SPLIT_LINES);

        return factory;
    }

    public YamlBuilder startObject() {
        startContainer(false);
        return this;
    }

    public YamlBuilder startObjectWithField(String name) {
        startField(name);
        startContainer(false);
        return this;
    }

    public YamlBuilder endObject() {
        // Requires an open container; the stack is popped only after this check passes.
        if(inArray.peek())
            throw new IllegalStateException("Called endObject but in array");
        endContainer();
        return this;
    }

    public YamlBuilder startArray() {
        startContainer(true);
        return this;
    }

    public YamlBuilder startArrayField(String name) {
        startField(name);
        startContainer(true);
        return this;
    }

    public YamlBuilder endArray() {
        if(!inArray.peek())
            throw new IllegalStateException("Called endArray but in object");
        endContainer();
        return this;
    }

    private void startContainer(boolean array) {
        try {
            if(array){
                gen.writeStartArray();
            } else {
                gen.writeStartObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // Pushed only after the generator call succeeds, so the stack mirrors what was actually
        // written.
        inArray.push(array);
    }

    private YamlBuilder endContainer() {
        try {
            if(inArray.pop()){
                gen.writeEndArray();
            } else {

                gen.writeEndObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public YamlBuilder startField(String name) {
        try {
            gen.writeFieldName(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }



    /**
     * Add a comment to the current object or field.
     * @param comment the comment as a possibly multi-line String
     * @return the YamlBuilder
     */
    public YamlBuilder withComment(String comment){
        for(String commentLine : comment.split("\n")) {
            try {
                Boolean peek = inArray.peek();
                // With nothing open, the first line is wrapped in its own object and the method
                // returns at once.
                if(peek == null) {
                    startObject();
                    gen.writeFieldName(COMMENT_FIELD_NAME);
                    // An empty line becomes a single space, so the marker field always carries a
                    // value.
                    gen.writeString(commentLine.length() == 0 ? " " : commentLine);
                    endObject();
                    return this;
                } else if(peek) {
                    // Inside an array, each line becomes a one-field object, rendered as a list
                    // item that the array-comment pattern turns into a comment.
                    startObject();
                    gen.writeFieldName(ARRAY_COMMENT_FIELD_NAME);
                    gen.writeString(commentLine.length() == 0 ? " " : commentLine);
                    endObject();
                } else {
                    gen.writeFieldName(COMMENT_FIELD_NAME);
                    gen.writeString(commentLine.length() == 0 ? " " : commentLine);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return this;
    }

    public YamlBuilder withEmptyString() {
        // In an object the marker becomes a nested object under the pending field, such as name:
        // with '#__empty_string__': null beneath it, which doEmptyStringReplacement collapses to
        // name: "". In an array the marker item becomes - "".
        if(inArray.peek()) {
            withObject(EMPTY_ARRAY_STRING_FIELD_NAME, null);
        } else {
            withObject(EMPTY_STRING_FIELD_NAME, null);

        }
        return this;
    }

    public YamlBuilder with(Object value) {
        try {
            if(value instanceof String){
                String text = (String) value;
                // Empty text goes through the marker path so it ends up as "" in the final output.
                if(text.length() == 0) {
                    withEmptyString();
                } else {
                    gen.writeString(text);
                }
            } else {
                gen.writeObject(value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public YamlBuilder withObject(String name, Object value) {
        startObject();
        with(name, value);
        endObject();
        return this;
    }

    public YamlBuilder with(String name, Object value) {
        startField(name);
        with(value);
        return this;
    }

    public YamlBuilder with(String name, Collection<?> items){
        startField(name);
        startArray();
        with(items);
        endArray();
        return this;
    }

    public YamlBuilder with(Collection<?> items) {
        for(Object item : items) {
            with(item);
        }
        return this;
    }

    /**
     * Opens and closes the object directly on the generator, so the inArray stack is left
     * untouched.
     */
    public YamlBuilder withEmptyObject() {
        try {
            gen.writeStartObject();
            gen.writeEndObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }


    public YamlBuilder startNewDocument() {
        // Closes every open container from the innermost out so the stored document is complete;
        // flushing then pushes buffered generator output into the StringWriter before it is read.
        while(inArray.peek() != null){
            endContainer();
        }
        try {
            gen.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        previousDocs.add(getCurrentDocument());
        newGenerator();
        return this;
    }

    public String buildDocument() {
        return buildDocumentList().stream()
                .collect(Collectors.joining("\n---\n"));
    }

    public List<String> buildDocumentList() {
        List<String> docs = new ArrayList<>();
        docs.addAll(previousDocs);
        docs.add(getCurrentDocument());
        return docs;
    }

    private String getCurrentDocument() {
        String yaml = currentDoc.toString();

        // Drops the generator's leading document-start line, since buildDocument adds its own
        // separators between documents.
        yaml = yaml.replaceFirst("^---\n", "");

        yaml = doCommentReplacement(yaml);

        return doEmptyStringReplacement(yaml);
    }

    private String doEmptyStringReplacement(String yaml) {
        StringBuffer sb = new StringBuffer();

        Matcher matcher = emptyStringReplacemntPattern.matcher(yaml);
        while(matcher.find()){
            String pre = matcher.group("pre");
            // The object-form alternative has no pre group, so the newline and marker are replaced
            // by just ' ""' appended to the parent key's line.
            if(pre == null) {
                pre = "";
            }
            matcher.appendReplacement(sb, pre + " \"\"");
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    private String doCommentReplacement(String string) {
        StringBuffer sb = new StringBuffer();
        Matcher matcher = commentReplacementPattern.matcher(string);
        while(matcher.find()){
            String comment = matcher.group("comment");
            String pre = matcher.group("pre");
            if(comment == null){
                comment = "";
            } else if(comment.startsWith("'") && comment.endsWith("'")){
                comment = comment.substring(1, comment.length() - 1);
            }

            // Only the comment is quoted for replacement, because pre holds only spaces and
            // dashes.
            matcher.appendReplacement(sb, pre + "# " + Matcher.quoteReplacement(comment));
        }

        matcher.appendTail(sb);

        return sb.toString();
    }

    @Override
    public String toString() {
        return currentDoc.toString();
    }
}
