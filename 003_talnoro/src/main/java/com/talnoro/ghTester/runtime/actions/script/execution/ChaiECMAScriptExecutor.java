package com.talnoro.ghTester.runtime.actions.script.execution;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.contentrecognition.ContentRecognitionManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.PairValue;

import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.json.JsonParser;

/**
 * This class provides ways to execute a ECMAScript with additional
 * features to support the usage of Chai JavaScript library.
 */
public class ChaiECMAScriptExecutor extends BaseECMAScriptExecutor {

    public static final String HEADER = "header";
    public static final String BODY = "body";

    public static final EvaluationEngine CHAI_RHINO_ENGINE = new EvaluationEngine("Chai Mozilla Rhino", "Chai");

    /**
     * Maps the lower-cased first word of a format descriptor name to a pair of field expander ID
     * and content recogniser ID. The map is static and shared by all instances, and it is filled
     * from the test task of the first execution that finds it empty.
     */
    private static Map<String, PairValue<String, String>> handlers = new HashMap<>();

    /**
     * {@inheritDoc}
     */
    @Override protected void extendScriptExecutor(org.mozilla.javascript.Context context, ScriptableObject scope, TestTask testTask) {
        addMethodsToScope(scope, testTask);
        loadChaiFiles(context, scope);

        // The map is filled only while it is empty. If no format qualifies, it is rebuilt on every
        // execution.
        if (handlers.isEmpty()) buildFormatTypes(testTask);

        buildJavaScriptObjectFromContextVariable(context, scope, testTask, "request", "a3MessageRequest");
        buildJavaScriptObjectFromContextVariable(context, scope, testTask, "response", "a3MessageResponse");
    }

    private void buildJavaScriptObjectFromContextVariable(org.mozilla.javascript.Context context, ScriptableObject scope,
            TestTask testTask, String javaScriptObjectName, String contextVariableName) {

        // When the context variable is absent, the script still gets an empty object, so "request"
        // and "response" are always defined.
        A3Message a3Message = (A3Message) testTask.getContext().getVariableValue(contextVariableName);
        Map<String, Object> objectMap = new HashMap<>();

        if (a3Message != null) {
            objectMap.put(HEADER, fromMessage(a3Message.getHeader()));
            objectMap.put(BODY, fromMessage(a3Message.getBody()));
        }

        JsonParser jsonParser = new JsonParser(context, scope);
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // A round trip through Jackson JSON and Rhino's JsonParser turns the nested Java maps
            // into native JavaScript objects.
            scope.put(javaScriptObjectName, scope, jsonParser.parseValue(objectMapper.writeValueAsString(objectMap)));
        } catch (Exception e) {
            //re throw as runtime exception to avoid having to change the interface of extendScriptExecutor to throw an exception
            throw new RuntimeException(e.getLocalizedMessage());
        }

    }

    @Override
    protected void handleException(RuntimeException e) {
        super.handleException(e);
        String errorMessage = e.getMessage();

        // This runs only when the base class did not throw first. The text after the last space is
        // dropped before the message is reported through Context.reportError.
        if (errorMessage != null && errorMessage.contains("AssertionError")) {
            // the last word of the errorMessage is the assertion type, such as <AssertionError>
            // remove it because it is useless information for the end users
            Context.reportError(errorMessage.substring(0, errorMessage.lastIndexOf(" ")));
        }
    }

    /**
     * Recursively builds a node map for the given message for this Chai script.
     * @param msg
     * @return The node map
     */
    private Map<String, Object> fromMessage(Message msg) {
        Map<String, Object> chaiMessage = new HashMap<>();

        // Converts nested messages recursively. DATETIME and DATE fields become GHDate strings, so
        // Jackson serialises them as text rather than as its default numeric timestamps.
        for (MessageField field : msg) {
            Object value = field.getValue();

            if (value instanceof Message) {
                value = fromMessage((Message) value);
            }

            if (field.getType() == NativeTypes.DATETIME.getType()) {
                value = GHDate.createDateTime((Date) value).toString();
            } else if (field.getType() == NativeTypes.DATE.getType()) {
                value = GHDate.createDate((Date) value).toString();
            }

            chaiMessage.put(field.getName(), value);
        }

        return chaiMessage;
    }

    /**
     * Loads the required Chai Java Script files.
     *
     * @param context
     * @param scope
     */
    private void loadChaiFiles(org.mozilla.javascript.Context context, ScriptableObject scope) {
        String[] jsFiles = { "chai.js", "chai-rit.js" };
        // Files are loaded in array order. A failure is only logged, so the next file is still
        // attempted.
        IntStream.range(0, jsFiles.length).forEach(i -> {
            try {
                context.evaluateReader(scope, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("scripts/" + jsFiles[i])), "", 1, null);
            } catch (Exception e) {
                Logger.getLogger(ChaiECMAScriptExecutor.class.getName()).log(Level.INFO, "Failed to load the chai files: " + e.getMessage());
            }
        });
    }

    /**
     * Allows Java methods to be called from this Chai script.
     *
     * @param scope
     * @param testTask
     */
    private void addMethodsToScope(ScriptableObject scope, TestTask testTask) {
        String[] methodNames = {"checkFormat"};
        scope.defineFunctionProperties(methodNames, ChaiECMAScriptExecutor.class, ScriptableObject.DONTENUM);
    }


    /**
     * Called from the checkFormat method in the Chai script
     *
     * @param cx
     * @param scope
     * @param args
     * @param funObj
     * @return True if the sent data matches the expected format (args[1] matches args[0]
     * @throws NoSuchMethodException
     */
    public static Boolean checkFormat(Context cx, Scriptable scope, Object[] args, Function funObj) throws NoSuchMethodException {
        // args[0] is the format key into handlers and args[1] is the data. At least two arguments
        // are required, and data that is neither a String nor a Byte gives false.
        if (args[1] instanceof String) {
            return isOfFormat(args[0].toString(), args[1], NativeTypes.STRING.getInstance());
        } else if (args[1] instanceof Byte) {
            return isOfFormat(args[0].toString(), args[1], NativeTypes.BYTE.getInstance());
        }

        return false;
    }

    /**
     * Builds and adds the known {@link NodeFormatterManager}s to the Chai Executor.
     * @param testTask
     */
    private void buildFormatTypes(TestTask testTask) {
        NodeFormatterManager manager = NodeFormatterManager.getInstance();

        // A formatter is registered only if it has no group descriptor, is a message format, has
        // at least one schema source in the project and has a content recogniser. The key is the
        // first word of the lower-cased name, e.g. "JSON Schema" becomes "json". A later formatter
        // with the same first word overwrites an earlier one.
        for (String formatterID : NodeFormatterManager.getInstance().getNodeFormatterIDsForCompileType()) {
            NodeFormatterFeature feature = manager.getNodeFormatterFeature(formatterID);
            if (feature != null) {
                SchemaTypeDescriptor descriptor = feature.getDescriptor();

                if (manager.getGroupDesciptor(descriptor) == null) {
                    SchemaType msgFormat = feature.getMessageFormat();

                    if (msgFormat != null && feature.isMessageFormat()) {
                        if (testTask.getContext().getProject().getSchemaProvider().getSourceIdsOfSchemaType(msgFormat).isEmpty()) {
                            continue;
                        }

                        if (feature.getContentRecogniserID() != null) {
                            handlers.put(descriptor.getName().toLowerCase().split(" ")[0], PairValue.of(
                                    manager.getFieldExpanderID(formatterID), feature.getContentRecogniserID()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks a data node for expected format.
     *
     * Uses {@link ContentRecognitionManager} to derive a confidence level of the data matching the format
     * If the confidence is above zero the {@link FieldExpanderManager} verifies the correct format of the data
     *
     * @param expectedFormat
     * @param inputData
     * @param type
     * @return True of the node is of the expected type
     */
    private static Boolean isOfFormat(String expectedFormat, Object inputData, Type type) {
        // Any exception gives false, including an unknown format key or a failed expansion. True
        // requires positive recogniser confidence and an expansion that completes.
        try {
            MessageFieldNode node = MessageFieldNodes.create("", inputData, type);
            node.setExpression(inputData, type);

            // Ask the content recognition manager if our field node could possible be of the format defined by the content recognition.
            int confidence = ContentRecognitionManager.getInstance().getRecogniser(handlers.get(expectedFormat).getSecond()).getConfidence(node);

            if (confidence > 0) {
                // If the content recognition has given us some confidence ask the expander manager
                // to check that the node is actually correctly formatted.
                FieldExpanderManager.getInstance().createFieldExpander(
                        FieldExpanderManager.getInstance().createProperties(null, handlers.get(expectedFormat).getFirst()))
                        .expandField(node, new ExpandSettings(false));

                return true;
            }

        } catch (Exception e) {
            // If wrong format field expander manager will throw an exception.
        }

        return false;
    }
}
