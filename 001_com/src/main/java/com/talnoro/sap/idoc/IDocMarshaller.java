/*
 * Converts a received SAP IDoc, or a list of them, into an A3Message whose header carries the
 * receive time and whose body holds the control record and the segment hierarchy. The tree is
 * built through the Factory, Container and Leaf interfaces, so createIDocTree can target other
 * node types, while FactoryImpl makes containers backed by DefaultMessage and leaves backed by
 * MessageField. A container's metatype must be set before it is added to its parent, because
 * addChild copies its name, body and metatype into a MessageField at that moment. The list variant
 * names the message with a Package suffix, which IDocPublisher checks when sending.
 */
package com.talnoro.sap.idoc;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.sap.idoc.schema.ControlRecord;
import com.talnoro.sap.idoc.schema.IDocDatatypeMapper;
import com.talnoro.sap.idoc.schema.SegmentMetaDataTranslator;
import com.talnoro.sap.utils.IDocName;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GHDate;
import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;

import java.util.logging.Logger;

@SuppressWarnings("boxing")
public class IDocMarshaller {
    private static final Logger LOG = Logger.getLogger(IDocMarshaller.class.getName());

    /**
     * unwrap returns the library object the node builds; setMetaType attaches a field description
     * or segment meta info.
     */
    public static interface Node {
        Object unwrap();
        void setMetaType(String description);
    }

    public static interface Factory {
        Container newContainer(String name);
        Leaf newLeaf(String name, Type type);
    }

    /**
     * Sends both factory methods to delegate(), so a node that extends this creates new nodes
     * through the factory it was built with.
     */
    public static abstract class ForwardingFactory implements Factory {
        protected abstract Factory delegate();

        @Override
        public Container newContainer(String name) {
            return delegate().newContainer(name);
        }

        @Override
        public Leaf newLeaf(String name, Type type) {
            return delegate().newLeaf(name, type);
        }
    }

    /**
     * Because every node is also a Factory, a container or leaf can be passed wherever a Factory
     * is expected.
     */
    public static interface Container extends Factory, Node {
        void addChild(Node child);
    }

    public static interface Leaf extends Factory, Node {
        void setValue(Object value);
    }

    /**
     * Ties a node to the factory it forwards to and to the object it wraps; both are fixed at
     * construction.
     */
    public static abstract class BaseNode<T> extends ForwardingFactory implements Node {
        private final Factory delegate;
        private final T unwrap;

        public BaseNode(Factory delegate, T unwrap) {
            this.delegate = delegate;
            this.unwrap = unwrap;
        }

        @Override
        public T unwrap() {
            return unwrap;
        }

        @Override
        public Factory delegate() {
            return delegate;
        }
    }

    /**
     * Default factory used by toMessage; each node it creates forwards back to this same instance.
     */
    private static class FactoryImpl implements Factory {

        @Override
        public Container newContainer(String name) {
            return new ContainerImpl(this, name);
        }

        @Override
        public Leaf newLeaf(String name, Type type) {
            // The field starts with no value and with the native type of the given Type; setValue
            // later stores the value against that type.
            return new LeafImpl(this, new MessageField(name, null, type.getType())) {};
        }
    }

    static class LeafImpl extends BaseNode<MessageField> implements Leaf {

        LeafImpl(Factory delegate, MessageField unwrap) {
            super(delegate, unwrap);
        }

        @Override
        public void setMetaType(String description) {
            unwrap().setMetaType(description);
        }

        @Override
        public void setValue(Object value) {
            // Reuses the field's own declared type, so the value is stored with the datatype
            // chosen when the leaf was created.
            unwrap().setValue(value, unwrap().getType());
        }
    }

    static class ContainerImpl extends BaseNode<Message> implements Container {

        /**
         * m_metaType is read only when the container is added to a parent; m_added blocks a second
         * add and any later metatype change.
         */
        private String m_metaType = null;
        private boolean m_added = false;
        private final String m_name;

        ContainerImpl(Factory delegate, String name) {
            super(delegate, new DefaultMessage());
            m_name = name;
        }

        @Override
        public void addChild(Node child) {
            // A Leaf must be a LeafImpl and a Container a ContainerImpl or the cast fails; a node
            // that is neither is ignored.
            if (child instanceof Leaf) {
                unwrap().add(((LeafImpl) child).unwrap());
            } else if (child instanceof Container) {
                ContainerImpl c = (ContainerImpl) child;
                if (c.m_added) {
                    throw new IllegalStateException("can not the same node more than once");
                }
                c.m_added = true;
                // The child's DefaultMessage becomes the value of a new field named after the
                // child, carrying the metatype as it stands now.
                MessageField field = new MessageField(c.m_name, c.unwrap(), c.m_metaType);
                unwrap().add(field);
            }
        }

        @Override
        public void setMetaType(String description) {
            if (m_added) {
                throw new IllegalStateException("can not set MetaType after the container has been added");
            }
            m_metaType = description;
        }
    }

    /**
     * The message name uses only type and extension, whereas the body root built by createIDocTree
     * also includes the release values.
     */
    public static A3Message toA3Message(long timestamp, IDocDocument idoc) throws IDocConversionException {
        Message header = new DefaultMessage();
        // A single header field records the receive time supplied by the caller.
        header.add(new MessageField("rcvdTimestamp", GHDate.createDateTime(timestamp), NativeTypes.DATETIME.getType()));

        A3Message msg = new A3Message(header, toMessage(idoc));
        String idocTypeName = new IDocName.Builder().setType(idoc.getIDocType()).setExtension(idoc.getIDocTypeExtension()).build().getTypeName();
        msg.setName(idocTypeName);
        return msg;
    }

    public static A3Message toA3Message(long timestamp, IDocDocumentList idocs) throws IDocConversionException {
        Message header = new DefaultMessage();
        header.add(new MessageField("rcvdTimestamp", GHDate.createDateTime(timestamp), NativeTypes.DATETIME.getType()));

        A3Message msg = new A3Message(header, toMessage(idocs));
        String idocTypeName = new IDocName.Builder().setType(idocs.getIDocType()).setExtension(idocs.getIDocTypeExtension()).build().getTypeName();
        // The Package suffix marks a multi-document message; IDocPublisher.publish uses it to
        // choose list sending.
        msg.setName(idocTypeName + "_" + "Package");
        return msg;
    }

    private static Message toMessage(IDocDocumentList idocs) throws IDocConversionException {

        String idocTypeName = new IDocName.Builder()
            .setType(idocs.getIDocType())
            .setExtension(idocs.getIDocTypeExtension())
            .setApplicationRelease(idocs.getApplicationRelease())
            .setSystemRelease(idocs.getSystemRelease())
            .build().getTypeName();

        DefaultMessage message = new DefaultMessage();

        // Each document becomes one nested field, all carrying the same list-level type name, so
        // the body holds repeated fields of one name in document order.
        for (IDocDocument idoc : idocs.toArray()) {
            MessageField field = new MessageField(idocTypeName, toMessage(idoc));
            message.add(field);
        }

        return message;
    }

    private static Message toMessage(IDocDocument idoc) throws IDocConversionException {
        return (Message) createIDocTree(new FactoryImpl(), idoc).unwrap();
    }

    /**
     * The root container gets the control record first, then the root segment's own fields, then
     * its child segments depth-first.
     */
    public static Container createIDocTree(Factory nodeFactory, IDocDocument doc) throws IDocConversionException {
        IDocSegment rootSegment = doc.getRootSegment();

        Container segment = nodeFactory.newContainer(X_generateRootName(rootSegment));
        segment.addChild(X_buildControlRecord(nodeFactory, doc));
        X_buildSegment(nodeFactory, segment, rootSegment);

        return segment;
    }

    private static Container X_buildControlRecord(Factory nodeFactory, IDocDocument idoc) {
        Container controlRecord = nodeFactory.newContainer("ControlRecord");
        // Walks every control-record field by index, creating a typed leaf and filling it with the
        // document's value.
        for (int fieldIndex = 0; fieldIndex < ControlRecord.getNumFields(); fieldIndex++) {
            Type type = ControlRecord.getFieldType(fieldIndex);
            String name = ControlRecord.getFieldName(fieldIndex);
            Object value = ControlRecord.getValue(idoc, fieldIndex);
            Leaf leaf = nodeFactory.newLeaf(name, type);
            leaf.setValue(value);
            controlRecord.addChild(leaf);
        }
        return controlRecord;
    }

    private static void X_buildSegment(Factory nodeFactory, Container segmentNode, IDocSegment segment) throws IDocConversionException {
        X_createSegmentFields(nodeFactory, segmentNode, segment);

        for (int segmentIndex = 0; segmentIndex < segment.getNumChildren(); segmentIndex++) {
            IDocSegment childSegment = segment.getChild(segmentIndex);
            IDocSegmentMetaData segmentMetaData = childSegment.getSegmentMetaData();

            // The child is named after its segment type, and its metatype is set and its subtree
            // fully built before it is added, since addChild forbids later metatype changes.
            Container childSegmentNode = nodeFactory.newContainer(segmentMetaData.getName());
            childSegmentNode.setMetaType(SegmentMetaDataTranslator.createMetaInfo(segmentMetaData));
            X_buildSegment(nodeFactory, childSegmentNode, childSegment);

            segmentNode.addChild(childSegmentNode);
        }
    }

    private static void X_createSegmentFields(Factory nodeFactory, Container segmentNode, IDocSegment segment) throws IDocConversionException {
        IDocRecordMetaData recordMetaData = segment.getRecordMetaData();
        for (int fieldIndex = 0; fieldIndex < segment.getNumFields(); fieldIndex++) {
            // The leaf's type comes from mapping the segment's SAP datatype for this field index.
            Leaf leaf = nodeFactory.newLeaf(segment.getName(fieldIndex), IDocDatatypeMapper.mapToType(recordMetaData.getDatatype(fieldIndex)));

            Object value = null;
            try {
                value = segment.getValue(fieldIndex);
            } catch (IDocConversionException e) {
                value = null;
            }
            leaf.setValue(factorFieldValue(recordMetaData, fieldIndex, value));
            leaf.setMetaType(recordMetaData.getDescription(fieldIndex));

            segmentNode.addChild(leaf);
        }
    }

    /**
     * Empty strings in INTEGER or NUMERIC fields become null: a NUMERIC field holding "" yields
     * null, while a CHAR field holding "" stays "". A null value gives "null" from String.valueOf,
     * which is not empty, so null passes through unchanged.
     */
    private static Object factorFieldValue(IDocRecordMetaData recordMetaData, int fieldIndex, Object value) {
        return (recordMetaData.getDatatype(fieldIndex) == IDocDatatype.INTEGER  ||
               recordMetaData.getDatatype(fieldIndex) == IDocDatatype.NUMERIC) &&
               String.valueOf(value).equals("") ? null : value;
    }

    /**
     * Builds the root name from the document's type and extension plus the releases taken from the
     * root segment's metadata.
     */
    private static String X_generateRootName(IDocSegment segment) {
        IDocDocument doc = segment.getDocument();
        IDocSegmentMetaData segmentMetaData = segment.getSegmentMetaData();

        return new IDocName.Builder()
            .setType(doc.getIDocType())
            .setExtension(doc.getIDocTypeExtension())
            .setSystemRelease(segmentMetaData.getSystemRelease())
            .setApplicationRelease(segmentMetaData.getApplicationRelease())
            .build().getTypeName();
    }
}
