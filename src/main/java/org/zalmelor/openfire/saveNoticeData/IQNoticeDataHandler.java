/*
 * Serves an XMPP IQ namespace that lets each user keep a growing set of XML fragments on the
 * server, keyed by the sender's bare JID. A get loads the stored text through NoticeDataManager
 * and parses it back into a <bodys> element for the reply. A set serializes the children of the
 * request's <bodys> element and hands them to the manager, which appends them to what is already
 * stored. The manager is fetched in initialize, so handleIQ depends on that having run first.
 */
package org.zalmelor.openfire.saveNoticeData;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.xmpp.packet.IQ;
import org.xmpp.packet.PacketError;

/**
 * Handles IQs whose child is "noticedatas" in org:zalmelor:noticedata. A get returns the sender's
 * stored fragments, and a set appends new ones.
 */
public class IQNoticeDataHandler extends IQHandler {
    /**
     * The initializer can use NAMESPACE although it is declared later, because a static final
     * String constant is inlined.
     */
    private IQHandlerInfo info=new IQHandlerInfo("noticedatas",NAMESPACE);
    private static final String NAMESPACE="org:zalmelor:noticedata";
    private NoticeDataManager noticeDataManager;
    public IQNoticeDataHandler() {
        super("IQNoticeDataHandler");
    }



    @Override
    public IQHandlerInfo getInfo() {
        return info;
    }

    @Override
    public void initialize(XMPPServer server){
        super.initialize(server);
        noticeDataManager = NoticeDataManager.getInstance();
    }

    @Override
    public IQ handleIQ(IQ packet) throws UnauthorizedException {
        IQ result=IQ.createResultIQ(packet);
        IQ.Type type = packet.getType();
        NoticeData noticeData=new NoticeData();
        if(type.equals(IQ.Type.get)){
            String from_jid = packet.getFrom().toBareJID();
            noticeData = noticeDataManager.getNoticeData(from_jid);
            if(noticeData==null){
                noticeData=new NoticeData();
            }
            // The reply child is created before parsing, so a parse failure still yields an empty
            // noticedatas element.
            Element root=result.setChildElement("noticedatas",NAMESPACE);
            SAXReader xmlReader=null;
            try {
                xmlReader=new SAXReader();
                // stored text must not bring its own DTD or entities
                xmlReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                StringBuffer sb = new StringBuffer();
                // The stored value is a run of sibling fragments, not one document. Wrapping it
                // gives the parser a single root, and that root is what gets added to the reply.
                sb.append("<bodys>").append(noticeData.getText()).append("</bodys>");
                Document doc=xmlReader.read(new StringReader(sb.toString()));
                Element et = doc.getRootElement();
                root.add(et);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if (type.equals(IQ.Type.set)){
            String from_jid = packet.getFrom().toBareJID();
            Element root=packet.getChildElement().element("bodys");
            // Only child elements are kept; text sitting directly inside <bodys> is dropped.
            List<Element> elist = root.elements();
            StringBuffer sb = new StringBuffer();
            for(Element e:elist){
                sb.append(e.asXML());
            }
            noticeData=new NoticeData();
            noticeData.setFromUserName(from_jid);
            noticeData.setText(sb.toString());
            Boolean added = noticeDataManager.addNoticeData(noticeData);
            // The reply to a set is an empty noticedatas element, an error when nothing was saved.
            result.setChildElement("noticedatas",NAMESPACE);
            if (!added) {
                result.setError(PacketError.Condition.internal_server_error);
            }
        }
        // Types other than get and set fall through to an empty result.
        return result;
    }

}
