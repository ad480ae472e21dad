/*
 * Turns SAP RFC call events recorded through the proxy into monitor events, and back. createEvent
 * unmarshals the event body, copies it into a Message tree, and builds a JCo input or output
 * message from its header and body parts. toRecordEvent goes the other way and wraps a reply body
 * in a recorded event. The useful ID given at construction is a schema identifier picked by
 * SapMonitorProvider, and it is attached to each message createEvent builds.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.recordingstudio.providers.VIEEventSupport;
import com.talnoro.sap.JCo.JCoInvocation;
import com.talnoro.utils.PairValue;
import com.google.protobuf.ByteString;
import com.greenhat.vie.comms.proxy.Proxy;
import com.ibm.rational.rit.javaagent.ext.sap.shared.JCoFunctionSnapshot;
import com.ibm.rational.rit.javaagent.linkage.shared.marshall.composite.CompositeMarshaller;
import com.ibm.rational.rit.javaagent.linkage.shared.model.MMessage;
import com.ibm.rational.rit.javaagent.linkage.shared.node.MMessageNodeAdapter;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Nodes;
import com.talnoro.sap.JCo.MessageNodeAdapter;
import com.talnoro.sap.JCo.MessageNodeBuilderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class SapRfcEventSupport implements VIEEventSupport {
  /**
   * May be null, and a null or empty value is never attached as a property.
   */
  private final String usefulId;

  public SapRfcEventSupport(String usefulId) {
    this.usefulId = usefulId;
  }

  @Override
  public boolean isEagerRecordingSupported() {
    return true;
  }

  @Override
  public Proxy.ProxyType getProxyType() {
    return Proxy.ProxyType.SAP_RFC;
  }

  @Override
  public List<UnmaskedMonitorEvent> createEvent(String source, String correlationId, List<PairValue<String, String>> properties, Proxy.RecordedEvent event) throws Exception {
    List<UnmaskedMonitorEvent> events = new ArrayList<UnmaskedMonitorEvent>();

    MMessage payload = (MMessage) new CompositeMarshaller().read(event.getJavaMethodRecordedEvent().getBody().toByteArray());

    Message convert = new DefaultMessage();
    Nodes.addCopies(new MessageNodeBuilderAdapter(convert), new MMessageNodeAdapter(payload).getChildren());

    Message header = SapMonitorProvider.getChild(convert, "header");

    String function = header.getChildString("function");
    
    Message body = SapMonitorProvider.getChild(convert, "body");
    DirectionType direction;
    A3Message message;
    if ( event.getJavaMethodRecordedEvent().getType() == Proxy.JavaMethodRecordedEvent.Type.INVOKE ) {
      String tid = header.getChildString("tid");
      String queueName = header.getChildString("queueName");
      
      direction = DirectionType.REQUEST;
      message = JCoInvocation.toInputMessage(function, tid, queueName, body);
    } else {
      direction = DirectionType.REPLY;
      message = JCoInvocation.toOutputMessage(function, body);
    }

    if ( StringUtils.isNotEmpty(usefulId) ) {
      message.addProperty("usefulID", usefulId);
    }


    events.add(new DefaultUnmaskedMonitorEvent(message, function, event.getTimestamp(), correlationId, direction));
    return events;
  }


  /**
   * Only the reply body is marshalled, under a body container, and no header or timestamp is set.
   * The type is THROW when the body holds a JCo exception and VOID otherwise.
   */
  public static Proxy.RecordedEvent toRecordEvent(A3Message reply) {
    MMessage message = new MMessage();
    MessageNodeAdapter body = new MessageNodeAdapter(reply.getBody());
    Nodes.addCopies(message.addContainer("body"), body.getChildren());
    Proxy.JavaMethodRecordedEvent javaEvent = Proxy.JavaMethodRecordedEvent.newBuilder().setType(JCoFunctionSnapshot.hasException(body) ? Proxy.JavaMethodRecordedEvent.Type.THROW : Proxy.JavaMethodRecordedEvent.Type.VOID)
    .setBody(ByteString.copyFrom(new CompositeMarshaller().write(message)))
    .build();
    return Proxy.RecordedEvent.newBuilder().setJavaMethodRecordedEvent(javaEvent).build();
  }
}
