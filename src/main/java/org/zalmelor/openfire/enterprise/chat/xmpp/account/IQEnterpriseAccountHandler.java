/*
 * Answers get IQs in the org:zalmelor:enterprise:enterprise namespace with the stored enterprise
 * account name and password of the requesting user. On initialize it takes the shared
 * EnterpriseAccountManager; each get looks up the sender's local part. Other IQ types receive an
 * empty result.
 */
package org.zalmelor.openfire.enterprise.chat.xmpp.account;

import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.xmpp.packet.IQ;

public class IQEnterpriseAccountHandler extends IQHandler{
	private static final String NAMESPACE = "org:zalmelor:enterprise:enterprise";
	private IQHandlerInfo info = new IQHandlerInfo("account",NAMESPACE);
	private XMPPServer server;
	private EnterpriseAccountManager enterpriseAccountManager;
	public IQEnterpriseAccountHandler() {
		super("get enterprise employee account handler");
	}


	@Override
	public IQHandlerInfo getInfo() {
		return info;
	}
	

	@Override
	public void initialize(XMPPServer server) {
		super.initialize(server);
		this.server = server;
		enterpriseAccountManager = EnterpriseAccountManager.getInstance();
	}

	@Override
	public IQ handleIQ(IQ packet) throws UnauthorizedException {
		IQ result = IQ.createResultIQ(packet);

		IQ.Type type = packet.getType();		
		// Set, result and error IQs fall through and get a result with no child element.
		if (type.equals(IQ.Type.get)) {
			
			String to_jid = result.getTo().toBareJID();
			if(to_jid.contains("@")){
				to_jid = to_jid.substring(0,to_jid.indexOf("@"));
			}
			
			Element root = result.setChildElement("account",NAMESPACE);
			// Senders from another server get an account element with no username or pwd children.
			AccountData account = server.isLocal(result.getTo()) ? enterpriseAccountManager.getAccount(to_jid) : null;
			if(account!=null){
				root.addElement("username").setText(account.getUserName());
				root.addElement("pwd").setText(account.getPwd());
			}
			
			
		}

		return result;
	}

}
