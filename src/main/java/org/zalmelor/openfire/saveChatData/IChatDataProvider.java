package org.zalmelor.openfire.saveChatData;

import java.util.List;

import org.xmpp.packet.Message;

/**
 * Implementations are created by class name, so they need a public no-argument constructor.
 */
public interface IChatDataProvider {
	/**
	* 保存聊天数据
	* @param chatData  聊天内容
	* @return 是否添加成功
	*/
	Boolean addChatData(ChatData chatData);
	/**
	* 获取聊天数据
	* @param from 发送者
	* @param to 接收者
	* @return 聊天数据
	*/ 
	ChatData getChatData(String from, String to);

	void appendChatMessage(Message message);

	List<HistoryMessage> findMessage(String from_username, String to_username,
			int pageno);

}
