/*
 * Transport that, on each receive, reads the tag name setting from the configuration passed to
 * that call and returns a message right away. The header holds a receive timestamp and the body
 * holds the setting as a "text" field. It always reports itself as available and always passes its
 * self-test. It always claims queue semantics and hands back the configuration it is given when
 * saving state. The constructor keeps nothing from its configuration, so receive sees only the
 * per-call settings.
 */
package com.talnoro.ghTester.tagTransport;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

public class TagTransport extends DefaultTransport {

	 public TagTransport(final Config configuration) throws ConfigException
   {
      
   }
	 
	 @Override
	public boolean	isAvailable(){
		 return true; 
	 }

	@Override
	public boolean	testTransport(final StringBuilder buffer){
		 return true; 
	 }

	@Override
	public Config	saveState(final Config configuration){
		 // Returns the same object it received, adding nothing.
		 return configuration;
	 }

	public String	getDescription(){
		 return "Subscribe to the value of a Tag";
	 }

	/**
	 * The context, formatter and maxWait are not read, so this never blocks or polls.
	 */
	public A3Message	receive(final CallingContext context, final Config configuration, final MessageFormatter formatter, final Wait maxWait) throws GHException{
		 String value = configuration.getString(TagTransportConstants.TAG_NAME_CONFIG);
		 
		 Message header = new DefaultMessage();
		 // The timestamp records when receive built the message, not when any tag changed.
		 MessageField time = new DefaultMessageField("rcvdTimestamp", GHDate.createDateTime());
		 header.add(time);
		 
		 Message body = new DefaultMessage();
		 MessageField text = new DefaultMessageField("text", value);
		 body.add(text); 
		 
		 A3Message a3Msg = new A3Message(header, body);
		 
		 return a3Msg;
	 }

	@Override
	public boolean	hasQueueSemantics(final TransportContext context, final Config subscribeConfig){
		 return true; 
	 }
}
