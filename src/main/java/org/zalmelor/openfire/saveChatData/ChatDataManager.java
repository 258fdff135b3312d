/*
 * Provides one shared chat-history module that loads a storage provider and passes store and
 * lookup calls on to it. The provider class is named by the provider.chatdata.className property.
 * For paged history it takes one page of messages from the provider, newest first, and reverses
 * them into oldest-first order. It then writes each one as a message element with to, from, date
 * and body children. These are joined, with no wrapping root, into the text of one ChatData.
 */
package org.zalmelor.openfire.saveChatData;

import java.util.List;
import java.util.ListIterator;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.jivesoftware.openfire.container.BasicModule;
import org.jivesoftware.util.ClassUtils;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.Log;
import org.xmpp.packet.Message;

public class ChatDataManager extends BasicModule {	
	private IChatDataProvider provider;
	
    private static ChatDataManager instance = null;

	public ChatDataManager() {
		super("load chatDataManager");
		// Runs in the constructor, so the provider is set before any forwarding method can be
		// called.
		initProvider();
	}

	/**
	 * Synchronized so that two threads making the first call cannot each build a manager and load
	 * a provider twice.
	 */
	public static synchronized ChatDataManager getInstance() {
		if(instance == null)
			instance = new ChatDataManager();
		return instance;
	}
	public void appendChatMessage(Message message) {
		provider.appendChatMessage(message);
	}
	private void initProvider(){
        JiveGlobals.migrateProperty("provider.chatdata.className");
        String className = JiveGlobals.getProperty("provider.chatdata.className",
                "org.zalmelor.openfire.saveChatData.DefaultChatDataProvider");
        // provider is still null when this runs from the constructor, so a class is always loaded
        // here; the name check only matters when a provider is already set.
        if (provider == null || !className.equals(provider.getClass().getName())) {
            try {
                // Attempt to load the chat data provider class and create an instance of the provider.
            	Class c = ClassUtils.forName(className);
            	provider = (IChatDataProvider)c.newInstance();
            }
            catch (Exception e) {
                Log.error("Error loading user provider: " + className, e);
                // We were unable to create the provider, therefore fall back to the default provider.
                provider = new DefaultChatDataProvider();
            }
        }
	}
	public Boolean addChatData(ChatData chatData) {
		return provider.addChatData(chatData);
	}
	public ChatData getChatData(String from_username, String to_username) {		
		return provider.getChatData(from_username, to_username);
	}
	public ChatData getChatData(String from_username, String to_username, int pageno) {
		List<HistoryMessage> messages =  provider.findMessage(from_username, to_username, pageno);
		StringBuffer sb = new StringBuffer();
		// Starts past the last element and walks backwards, because the default provider returns
		// newest first: rows at 10:03, 10:02 and 10:01 come out as 10:01, 10:02, 10:03.
		ListIterator<HistoryMessage> it = messages.listIterator(messages.size());
		while(it.hasPrevious()){
			HistoryMessage msg = it.previous();
			Element el = DocumentFactory.getInstance().createElement("message");
            Element to = el.addElement("to");
            to.setText(msg.getTo());
            Element from = el.addElement("from");
            from.setText(msg.getFrom());
            Element date = el.addElement("date");
            date.setText(msg.getDate());
            Element body = el.addElement("body");
            body.setText(msg.getBody());
            // asXML escapes the text, so a body containing < or & stays well-formed; callers must
            // add a root around these fragments.
            sb.append(el.asXML());
		}		
		ChatData data = new ChatData();
		data.setFromUserName(from_username);
		data.setToUserName(to_username);
		// Text is the empty string when the page has no messages.
		data.setText(sb.toString());
		return data;
		
	}
}
