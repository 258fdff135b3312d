/*
 * Handles the flag IQ by looking up the sender's username and putting the provider's answer in the
 * reply. Each call also adds every registered username, suffixed with the server's XMPP domain, to
 * the JID set held by the MyVcardManager singleton. The provider is taken in initialize, so
 * handleIQ needs that to have run.
 */
package org.zalmelor.openfire.vcard;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.user.UserManager;
import org.xmpp.packet.IQ;

/**
 * Answers IQs whose child is "flag" in org:zalmelor:flag with a <finish> element holding the
 * provider's "yes" or "no".
 */
public class VcardInfoIQHandler extends IQHandler {
    private IQHandlerInfo info;

    private MyVcardManager myVcardManager;
    private IMyVcardProvider provider;

    private String jid = "";

    public VcardInfoIQHandler(){
        super("");
        this.info=new IQHandlerInfo("flag", "org:zalmelor:flag");
    }

    @Override
    public IQHandlerInfo getInfo() {
        return info;
    }

    @Override
    public IQ handleIQ(IQ packet) throws UnauthorizedException {
        IQ result = IQ.createResultIQ(packet);
        String name = result.getTo().toBareJID();
        if (name.contains("@")){
            name = name.substring(0, name.indexOf("@"));
        }
        Collection<String> jids = UserManager.getInstance().getUsernames();
        Iterator<String> it = jids.iterator();
        while(it.hasNext()){
            String domain = XMPPServer.getInstance().getServerInfo().getXMPPDomain();
            String key=it.next()+"@"+domain;
            Set<String> jidSet = MyVcardManager.getInstance().getJidSet();
            if(!jidSet.contains(key)){
                jidSet.add(key);
            }
        }
        Element root=result.setChildElement("flag","org:zalmelor:flag");
        // The answer becomes the text of a finish child, e.g. <flag><finish>no</finish></flag>.
        String finish = provider.hasNoFinishAssessment(name);
        Element element = root.addElement("finish");
        element.setText(finish);
        return result;
    }

    @Override
    public void initialize(XMPPServer server) {
        super.initialize(server);
        myVcardManager = server.getMyVcardManager();
        provider= myVcardManager.getMyVcardProvider();
    }
}
