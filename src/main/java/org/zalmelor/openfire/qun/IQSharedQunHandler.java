/*
 * Serves IQs in the org:zalmelor:qun namespace for shared groups, delegating storage to the
 * QunManager singleton taken in initialize. Only senders with a node on this server's domain are
 * served. Get requests list all groups or the sender's groups through setGroup; set requests
 * create, join, update or leave the group named in each child element. Join and leave also push a
 * Message to the group's other participants through the routing table. Set replies echo qunName
 * and description and carry an operater status string.
 */
package org.zalmelor.openfire.qun;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.RoutingTable;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupAlreadyExistsException;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.roster.RosterManager;
import org.jivesoftware.util.Log;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;
import org.xmpp.packet.PacketError;

/**
 * 提供与处理群有关的查询，保存逻辑
 */

public class IQSharedQunHandler extends IQHandler {
	private IQHandlerInfo info;
	private String serverName;
	private RosterManager rosterManager;
	private GroupManager groupManager;
	/**
	 * Shared singleton; it is the same instance and cache that every other caller of
	 * QunManager.getInstance uses.
	 */
	private QunManager qunManager;

	public IQSharedQunHandler() {
		super("Qun Handler");
		info = new IQHandlerInfo("myqun", "org:zalmelor:qun");
	}

	/**
	 * Writes one qun element for each group, with its name, description, the sizes of the member
	 * and administrator maps, and one child for each entry of those maps giving its key and
	 * display name.
	 */
	private void setGroup(Map<String, Qun> groups, Element sharedGroups) {
		for (String key : groups.keySet()) {
			Qun group = groups.get(key);
			String displayName = group.getQunName();
			Element qun = sharedGroups.addElement("qun");
			qun.addElement("qunName").setText(displayName);
			qun.addElement("description").setText(group.getDescription());
			qun.addElement("number").setText(String.valueOf(group.getMembers().size()));
			qun.addElement("admin").setText(String.valueOf(group.getAdministrators().size()));
			Element administrators = qun.addElement("administrators");
			for (String jid : group.getAdministrators().keySet()) {
				Element guanliyuan = administrators.addElement("guanliyuan");
				guanliyuan.addElement("ad").setText(jid);
				guanliyuan.addElement("adName").setText(group.getAdministrators().get(jid));
			}
			Element menbers = qun.addElement("menbers");
			for (String jid : group.getMembers().keySet()) {
				Element renyuan = menbers.addElement("renyuan");
				renyuan.addElement("menber").setText(jid);
				renyuan.addElement("menberName").setText(group.getMembers().get(jid));
			}
		}
	}

	/**
	 * This methods handle incoming packets of type IQ.
	 */
	@Override
	public IQ handleIQ(IQ packet) throws UnauthorizedException {
		IQ result = IQ.createResultIQ(packet);
		String username = packet.getFrom().getNode();
		// A sender from another domain, or one without a node, such as a bare server JID, gets its
		// request echoed back with a not_allowed error.
		if (!serverName.equals(packet.getFrom().getDomain()) || username == null) {
			result.setChildElement(packet.getChildElement().createCopy());
			result.setError(PacketError.Condition.not_allowed);
		}
		else {
			IQ.Type type = packet.getType();

			if (type.equals(IQ.Type.get)) {
				Element sharedGroups = result.setChildElement("myqun", "org:zalmelor:qun");
				Element root = packet.getChildElement();
				List<Element> nodes = root.elements();

				String op = "";
				// Each child element is handled in turn, so two children asking for the same
				// listing add the same groups twice; an unknown operater adds nothing.
				for (Element en : nodes) {
					op = en.elementText("operater");
					if ("quryAllSharedQun".equals(op)) {
						Map<String, Qun> qunMap = qunManager.getAllQuns();
						setGroup(qunMap, sharedGroups);
					} else if ("quryUserInSharedQun".equals(op)) {
						Map<String, Qun> qunMap = qunManager.getQunsByUser(username);
						setGroup(qunMap, sharedGroups);
					}
				}

			}

			else if (type.equals(IQ.Type.set)) {
				Element sharedGroups = result.setChildElement("myqun", "org:zalmelor:qun");

				JID recipient = packet.getFrom();
				String me = recipient.toBareJID();
				me = me.substring(0, me.indexOf("@"));
				String qunName = "";
				String description = "";
				String operater = "";
				try {
					Element root = packet.getChildElement();
					List<Element> nodes = root.elements();

					for (Element en : nodes) {
						qunName = en.elementText("qunName");
						// A child without qunName makes trim throw, and the catch below turns that
						// into an internal_server_error.
						qunName = qunName.trim();
						description = en.elementText("description");
						operater = en.elementText("operater");

						Element qun = sharedGroups.addElement("qun");

						qun.addElement("qunName").setText(qunName);
						qun.addElement("description").setText(description);
						Qun group = null;
						// Create and join do not return, so later children are still processed; a
						// name that already exists stops at once with qunexsist.
						if ("create".equals(operater)) {
							try {
								group = qunManager.createQun(qunName, description, recipient);
							} catch (GroupAlreadyExistsException e) {
								qun.addElement("operater").setText("qunexsist");
								return result;
							}
							// These counts are fixed text and do not come from the new group.
							qun.addElement("number").setText("0");
							qun.addElement("admin").setText("1");
							qun.addElement("operater").setText("success");

						}
						else if ("join".equals(operater)) {
							// addMenber never returns null; its message field chooses the reply
							// status.
							group = qunManager.addMenber(recipient, qunName);
							if ("QunNotFound".equals(group.getMessage())) {
								qun.addElement("operater").setText("groupnotexsist");
							}
							else if ("UserHavedExisted".equals(group.getMessage())) {
								qun.addElement("operater").setText("userexsist");
							}
							else if ("AddSuccess".equals(group.getMessage())) {

								RoutingTable routingTable = XMPPServer.getInstance().getRoutingTable();

								Set<String> jids = new HashSet<String>();
								jids.addAll(group.getAdministrators().keySet());
								jids.addAll(group.getMembers().keySet());

								// Map keys are local parts for local users, so removing the
								// sender's local part excludes the joiner from the notices.
								if (jids.contains(me))
									jids.remove(me); // 将加入人排除

								Iterator<String> it = jids.iterator();
								// The nickname is resolved once and reused in every notice.
								String nickName = Group.queryNameByJid(recipient.toBareJID());
								while (it.hasNext()) {
									Message notice = new Message();
									String myjid = it.next();

									// The stored key is turned into a JID with no resource, so
									// each notice goes to the user's bare address.
									JID jid = XMPPServer.getInstance().createJID(myjid, null);
									notice.setTo(jid);
									notice.setFrom(recipient);
									// The element name is also used as its namespace, as clients
									// read the notice by these names.
									notice.addChildElement("nickName", "nickName").setText(nickName);
									notice.addChildElement("qunName", "qunName").setText(qunName);
									routingTable.routePacket(jid, notice, false);
								}
								qun.addElement("operater").setText("addsuccess");
							}
						}
						else if ("update".equals(operater)) {
							// The sender's local part is compared with the administrator keys
							// inside updateQun.
							String mesg = qunManager.updateQun(qunName, description, me);
							if ("success".equals(mesg)) {
								qun.addElement("operater").setText("updatesuccess");
								return result;
							} else if ("isnotadminstrator".equals(mesg)) {
								qun.addElement("operater").setText("notadmin");
								return result;
							} else if ("noneupdate".equals(mesg)) {
								qun.addElement("operater").setText("none");
								return result;
							} else {
								qun.addElement("operater").setText("qunnotfound");
								return result;
							}
						}
						else if ("delete".equals(operater)) {
							// All delete outcomes return, so only the first child element reaches
							// this branch.
							group = qunManager.deleteMenber(recipient, qunName);
							if ("DeleteSuccess".equals(group.getMessage())) {
								RoutingTable routingTable = XMPPServer.getInstance().getRoutingTable();

								// The sender has already been removed from both maps, so only the
								// remaining participants are notified.
								Set<String> jids = new HashSet<String>();
								jids.addAll(group.getAdministrators().keySet());
								jids.addAll(group.getMembers().keySet());

								Iterator<String> it = jids.iterator();

								while (it.hasNext()) {
									Message notice = new Message();
									String myjid = it.next();

									JID jid = XMPPServer.getInstance().createJID(myjid, null);
									notice.setTo(jid);
									notice.setFrom(recipient);
									notice.addChildElement("leavequnName", "leavequnName").setText(qunName);
									routingTable.routePacket(jid, notice, false);
								}
								qun.addElement("operater").setText("deleteSuccess");
								return result;
							}

							else if ("UserHavedExisted".equals(group.getMessage())) {
								qun.addElement("operater").setText("usernotexsist");
								return result;
							}
							else if ("QunNotFound".equals(group.getMessage())) {
								qun.addElement("operater").setText("qunnotfound");
							}

							return result;
						}
					}
				} catch (Exception e) {
					Log.error(e);
					result.setError(PacketError.Condition.internal_server_error);
				}

			}

		}
		return result;
	}

	public IQHandlerInfo getInfo() {
		return info;
	}

	/**
	 * Must run before handleIQ, since serverName and qunManager are only set here.
	 */
	public void initialize(XMPPServer server) {
		super.initialize(server);
		serverName = server.getServerInfo().getXMPPDomain();
		rosterManager = server.getRosterManager();
		groupManager = server.getGroupManager();
		qunManager = QunManager.getInstance();
	}
}
