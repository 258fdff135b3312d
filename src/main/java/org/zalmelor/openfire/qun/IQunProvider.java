/*
 * Storage contract behind QunManager for shared groups: creating, reading and describing groups,
 * listing them, and adding, updating or removing members, with groups found by name and users by
 * JID.
 */
package org.zalmelor.openfire.qun;

import java.util.Collection;
import java.util.Map;

import org.jivesoftware.openfire.group.GroupAlreadyExistsException;
import org.jivesoftware.openfire.group.GroupNotFoundException;
import org.xmpp.packet.JID;

public interface IQunProvider {

  /**
   * QunManager checks its cache first and calls this only when getQun reported the name as
   * missing.
   */
  Qun createQun(String name, String description, JID user) throws GroupAlreadyExistsException;

  void deleteQun(String name) throws UnsupportedOperationException;

  void setDescription(String name, String description) throws GroupNotFoundException;
  
  /**
   * QunManager relies on GroupNotFoundException to detect a group that does not exist.
   */
  Qun getQun(String name) throws GroupNotFoundException;
  
  //根据jid获取所属群
  Collection<Qun> getGroupByUser(String jid);
  
  //获取所有群
  Map<String,Qun> getAllGroup();
  //获取群所有成员jid
  Collection<String> getUserByQun(String name);
  //增加组成员
  void addMember(String qunName,JID member,boolean administrator)
          throws UnsupportedOperationException;
  
  //更新组成员
  void updateMember(String qunName,JID member,boolean administrator) throws UnsupportedOperationException;
  
  //删除组成员
  void deleteMember(String qunName,JID user)
          throws UnsupportedOperationException;

  String getUserName(JID user);
  Map<String, String> getUser(String qunName, boolean isAdmin);
}
