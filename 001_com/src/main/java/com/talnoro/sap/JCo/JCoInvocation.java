/*
 * Turns A3 messages into SAP RFC calls and turns the results back into A3 messages. toInputMessage
 * records the invocation type and queue name in the header and adds the input suffix to the name.
 * invokeRFC strips that suffix and looks the function up on the named destination. It writes the
 * body into the function's inputs, runs it through an invoker chosen from the header, and reads
 * the outputs and any ABAP exception into a message named with the output suffix. Transactional
 * and queued calls share a wrapper that creates a transaction id before execution and confirms it
 * afterwards.
 */
package com.talnoro.sap.JCo;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.functionN.Lists;
import com.talnoro.sap.utils.GlobMatcher;
import com.talnoro.sap.utils.SAPUtils;
import com.google.common.base.Function;
import com.ibm.rational.rit.javaagent.ext.sap.shared.JCoFunctionSnapshot;
import com.ibm.rational.rit.javabase.shared.node.NodeBuilder;
import com.talnoro.sap.JCo.MessageNodeAdapter;
import com.talnoro.sap.JCo.MessageNodeBuilderAdapter;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class JCoInvocation {
    public static enum RFCInvocationType { SYNCHRONOUS, TRANSACTIONAL, QUEUED }

    public static final String INPUT_SUFFIX = "__INPUT";
    public static final String OUTPUT_SUFFIX = "__OUTPUT";

    /**
     * A non-blank queueName wins over tid, so it always gives QUEUED. Otherwise a non-blank tid
     * gives TRANSACTIONAL, and the queue name is set to "". The tid value itself is not stored;
     * only its presence picks the type. Example: ("BAPI_X", "abc", " ") gives TRANSACTIONAL, named
     * "BAPI_X__INPUT".
     */
    public static A3Message toInputMessage(String functionName, String tid, String queueName, Message body) {
        DefaultMessage header = new DefaultMessage();
        if(StringUtils.isNotBlank(queueName)) {
            header.add(new MessageField("invocationType", RFCInvocationType.QUEUED.name()));
            header.add(new MessageField("queueName", queueName));
        } else {
            if(StringUtils.isNotBlank(tid)) {
                header.add(new MessageField("invocationType", RFCInvocationType.TRANSACTIONAL.name()));
            } else {
                header.add(new MessageField("invocationType", RFCInvocationType.SYNCHRONOUS.name()));
            }
            header.add(new MessageField("queueName", ""));
        }
        A3Message message = new A3Message(header, body);
        message.setName(functionName + INPUT_SUFFIX);
        return message;
    }

    /**
     * The header is left empty; only the name suffix and body carry the result.
     */
    public static A3Message toOutputMessage(String functionName, Message body) {
        A3Message message = new A3Message(new DefaultMessage(), body);
        message.setName(functionName + OUTPUT_SUFFIX);
        return message;
    }

    /**
     * The payload name must end with INPUT_SUFFIX, or a RuntimeException is thrown before any SAP
     * call. The name is upper-cased only for the repository lookup, while the returned message
     * keeps the original case. Example: "bapi_x__INPUT" looks up "BAPI_X" and returns
     * "bapi_x__OUTPUT".
     */
    public static A3Message invokeRFC(String connectionID, A3Message payload) throws JCoException {
        String funcName = payload.getName();

        if(!funcName.endsWith(INPUT_SUFFIX)) {
            throw new RuntimeException("Message didn't contain an invokable operation: " + funcName);
        }

        // The invoker depends only on the header, so choosing it before the name is trimmed is
        // harmless.
        Invoker invoker = getInvoker(payload);

        // remove suffix from function name
        funcName    = funcName.substring(0, funcName.length() - INPUT_SUFFIX.length());

        JCoDestination destination  = JCoDestinationManager.getDestination(connectionID);
        JCoFunction function        = destination.getRepository().getFunction(funcName.toUpperCase());

        // Per-field write problems reach the handler rather than being thrown. Their messages are
        // gathered here, and any of them stops the call before the function is executed.
        final StringBuilder errors = new StringBuilder();
        try {
            JCoFunctionSnapshot.writeInput(function, new MessageNodeAdapter(payload.getBody()), new JCoFunctionSnapshot.ExceptionHandler() {
                @Override
                public void handle(Throwable t) {
                    errors.append(t.getMessage() + "\n");
                }
            });
        } catch (Exception e) {
            throw new RuntimeException("Unable to set Input parameters to the function, " + e.getLocalizedMessage(), e);
        }

        if(errors.length() > 0) {
            throw new RuntimeException("Unable to set Input parameters to the function:\n" + errors.toString());
        }

        // Only an AbapException is held back, so the outputs can still be read and the exception
        // attached to the output body. Other JCoExceptions leave the method.
        AbapException reportedAbapFault = null;
        // execute the RFC
        try {
            invoker.invoke(function, destination);
        } catch(AbapException e) {
            reportedAbapFault = e;
        }

        // Read the outputs
        Message body                    = new DefaultMessage();
        NodeBuilder adapter             = new MessageNodeBuilderAdapter(body);

        JCoFunctionSnapshot.readOutput(function, adapter);

        JCoFunctionSnapshot.addException(adapter, reportedAbapFault);

        return toOutputMessage(funcName, body);
    }

    interface Invoker {
        void invoke(JCoFunction function, JCoDestination destination) throws JCoException;
    }

    interface TransactionInvoker {
        void invoke(String tid, JCoFunction function, JCoDestination destination) throws JCoException;
    }

    /**
     * The order is createTID, execute, then confirmTID. If the call throws, confirmTID is never
     * reached.
     */
    private static Invoker asInvoker(final TransactionInvoker tx) {
        return new Invoker() {
            @Override
            public void invoke(JCoFunction func, JCoDestination dest) throws JCoException {
                String tid = dest.createTID();
                        tx.invoke(tid, func, dest);
                dest.confirmTID(tid);
            }
        };
    }

    private static Invoker getInvoker(A3Message payload) {
        assert (payload != null);
        Message header = payload.getHeader();
        // SYNCHRONOUS is passed as the default when the header gives no invocation type.
        RFCInvocationType invocationType = SAPUtils.getEnumFieldValue(RFCInvocationType.class, "invocationType", header, RFCInvocationType.SYNCHRONOUS);
        switch(invocationType) {
        case TRANSACTIONAL :
            return asInvoker(new TransactionInvoker() {
                @Override
                public void invoke(String tid, JCoFunction func, JCoDestination dest) throws JCoException {
                    invokeTRFC(tid, func, dest);
                }
            });
        case QUEUED :
            // The queue name is read once, when the invoker is built, and captured by the
            // anonymous class.
            final String queueName = SAPUtils.getStringFieldValue("queueName", header);
            return asInvoker(new TransactionInvoker() {
                @Override
                public void invoke(String tid, JCoFunction func, JCoDestination dest) throws JCoException {
                    invokeQRFC(queueName, tid, func, dest);
                }
            });

        case SYNCHRONOUS :
        default :
            return new Invoker() {
                @Override
                public void invoke(JCoFunction func, JCoDestination dest) throws JCoException {
                    invokeRFC(func, dest);

                }
            };
        }
    }

    /**
     * Returns true as soon as any inbound pattern glob-matches the queue name. The pattern is the
     * first argument to match, and the queue is the text being matched.
     */
    public static boolean isQueueRegistered(final String queue, JCoDestination destination) throws JCoException {
        return Lists.exists(getInboundQueuePatterns(destination), new Function<String, Boolean>() {
            @Override
            public Boolean apply(String from) {
                return GlobMatcher.match(from, queue);
            }
        });

    }

    /**
     * Executes QIWK_GET_ALL on the destination and takes the first table parameter. It collects
     * column index 2 from each row. setRow is needed because getString reads the current row. An
     * empty table yields an empty list.
     */
    public static List<String> getInboundQueuePatterns(JCoDestination destination) throws JCoException {
        JCoFunction queuesFn = destination.getRepository().getFunction("QIWK_GET_ALL");
        destination.createCustomDestination();
        queuesFn.execute(destination);
        JCoParameterList tables = queuesFn.getTableParameterList();
        JCoTable table = tables.getTable(0);
        List<String> patterns = new ArrayList<String>();
        for (int i = 0; i < table.getNumRows(); i++) {
            table.setRow(i);
            String pattern = table.getString(2);
            patterns.add(pattern);
        }
        return patterns;
    }

    /**
     * An unregistered queue fails before execution. Every JCoException, AbapException included, is
     * wrapped in a RuntimeException here, so invokeRFC's AbapException catch does not see
     * queued-call faults.
     */
    static void invokeQRFC(String queueName, String tid, JCoFunction function, JCoDestination destination) {
        try {
            if(!isQueueRegistered(queueName, destination)) {
                throw new RuntimeException(String.format("'%1$s' is not configured as a valid inbound queue", queueName));
            }
            function.execute(destination, tid, queueName);
        } catch (JCoException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * As with queued calls, JCoExceptions including AbapException are rethrown unchecked,
     * bypassing the output-reading path in invokeRFC.
     */
    static void invokeTRFC(String tid, JCoFunction function, JCoDestination destination) {
        try {
            function.execute(destination, tid);
        } catch (JCoException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Exceptions propagate unchanged, so an AbapException from a synchronous call reaches the
     * catch in invokeRFC and ends up in the output body.
     */
    static void invokeRFC(JCoFunction function, JCoDestination destination) throws JCoException {
        function.execute(destination);
    }
}
