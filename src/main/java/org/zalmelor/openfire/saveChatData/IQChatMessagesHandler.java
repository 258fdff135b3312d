/*
 * Handles XMPP IQs for the chatdatas element in namespace org:zalmelor:chatdata, and adds a packet
 * interceptor that records chat messages as they arrive. Initialization fetches the shared
 * ChatDataManager and registers the interceptor, which stores each inbound chat message before it
 * is processed. A get returns the first page of stored messages between the requester and the IQ's
 * addressee, parsed back into elements under a bodys child. A set rebuilds the client's bodys
 * content as message elements and appends that text to the stored text for the pair. It replies
 * with an empty chatdatas, or with an error when the save fails.
 */
package org.zalmelor.openfire.saveChatData;

import java.io.StringReader;
import java.util.List;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.OfflineMessage;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.interceptor.InterceptorManager;
import org.jivesoftware.openfire.interceptor.PacketInterceptor;
import org.jivesoftware.openfire.session.Session;
import org.xmpp.packet.IQ;
import org.xmpp.packet.Message;
import org.xmpp.packet.Packet;
import org.xmpp.packet.PacketError;

/**
 * Handler for storing and retrieving chat history using IQ stanzas.
 */
public class IQChatMessagesHandler extends IQHandler {

	private static final String NAMESPACE = "org:zalmelor:chatdata";

	/**
	 * Handles IQs whose child is chatdatas in namespace org:zalmelor:chatdata.
	 */
	private IQHandlerInfo info = new IQHandlerInfo("chatdatas", NAMESPACE);
	private XMPPServer server;
	private ChatDataManager chatDataManager;
	MessageInterceptor interceptor;

	public IQChatMessagesHandler() {
		super("Flexible Offline Message Retrieval Handler");
	}

	@Override
	public void initialize(XMPPServer server) {
		super.initialize(server);
		this.server = server;
		chatDataManager = ChatDataManager.getInstance();
		interceptor = new MessageInterceptor();
		// Registers server-wide, so every packet passes through interceptPacket, not only IQs sent
		// to this handler.
		InterceptorManager.getInstance().addInterceptor(interceptor);
	}

	@Override
	public IQ handleIQ(IQ packet) throws UnauthorizedException {
		// createResultIQ swaps the addresses: the result's to is the requester and its from is the
		// IQ's addressee.
		IQ result = IQ.createResultIQ(packet);

		IQ.Type type = packet.getType();
		ChatData chatData = new ChatData();

		if (type.equals(IQ.Type.get)) {
			String to_jid = result.getTo().toBareJID();
			String from_jid = result.getFrom().toBareJID();
			
			// Page 1 only: the newest 1000 messages between the two bare JIDs, in either
			// direction, in oldest-first order.
			chatData = chatDataManager.getChatData(from_jid, to_jid, 1);
			if(chatData==null)
				chatData = new ChatData();
	        //拼接返回数据 
			Element root = result.setChildElement("chatdatas",NAMESPACE);
			SAXReader xmlReader = null;
			try {
				xmlReader = new SAXReader();
				// Makes the parser refuse any input that declares a DOCTYPE.
				xmlReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				StringBuffer sb = new StringBuffer();
				// The stored text is a run of message elements with no common root, and wrapping
				// it in bodys makes it one document; with no history this is an empty bodys.
				sb.append("<bodys>").append(chatData.getText()).append("</bodys>");
				Element et =  xmlReader.read(new StringReader(sb.toString())).getRootElement(); 
				root.add(et);   
			} catch (Exception e) {
				e.printStackTrace();
			}		
		} else if(type.equals(IQ.Type.set)){
			//保存聊天记录
			String to_jid = result.getTo().toBareJID();
			String from_jid = result.getFrom().toBareJID();
			Element root = packet.getChildElement().element("bodys");			
			
			// Each child of bodys is taken as one message, whatever its name.
			List<Element> elist = root.elements();
			
			StringBuffer sb = new StringBuffer();
			for(Element e : elist){
				sb.append("<message>");
				List<Element> elist2 = e.elements();
				for(Element e2: elist2){
					String name = e2.getName();
					// Each grandchild is rebuilt from its name and trimmed text alone, dropping
					// attributes, namespaces and deeper children: <m><body> hi </body></m> becomes
					// <message><body>hi</body></message>.
					Element child = DocumentFactory.getInstance().createElement(name);
					child.setText(e2.getTextTrim());
					sb.append(child.asXML());
				}
				sb.append("</message>");			
			}
			
			chatData = new ChatData();
			chatData.setToUserName(to_jid);
			chatData.setFromUserName(from_jid);
			chatData.setText(sb.toString());
			// Appends to the stored text for this (from, to) pair; a failed save returns false.
			Boolean added = chatDataManager.addChatData(chatData);
			
			// The reply is an empty chatdatas, an error when the save failed.
			result.setChildElement("chatdatas",NAMESPACE);
			if (!added) {
				result.setError(PacketError.Condition.internal_server_error);
			}
		}

		return result;
	}

	private HistoryMessage getHistoryMessage(Element el)
			throws Exception {
		if (!"message".equals(el.getName()))
			return null;
		HistoryMessage message = new HistoryMessage();
		if ("to".equals(el.getName())) {
			message.setTo(el.getText());
		} else if ("from".equals(el.getName())) {
			message.setFrom(el.getText());
		} else if ("body".equals(el.getName())) {
			message.setBody(el.getText());
		} else if ("date".equals(el.getName())) {
			message.setDate(el.getText());
		}
		return message;
	}


	@Override
	public IQHandlerInfo getInfo() {
		return info;
	}

	private class MessageInterceptor implements PacketInterceptor {
		@Override
		public void interceptPacket(Packet packet, Session session,
				boolean read, boolean processed) {
			// processed is false on the pass before the server handles the packet, so each packet
			// is stored once.
			if (processed) {
				return;
			}
			// read is true for packets arriving from a session, so the outgoing delivery of the
			// same message is not recorded again.
			if (read) {
                if (packet instanceof Message && !(packet instanceof OfflineMessage))
                {
                    final Element el = packet.getElement();
         
                    String type = el.attributeValue("type");
                    // Only chat messages are stored; groupchat, normal and headline messages, and
                    // messages with no type attribute, are not.
                    if (type != null && type.equals("chat")) {
                        chatDataManager.appendChatMessage((Message)packet);
                    }
   
                }
            }
			return;
		}
	}

}
