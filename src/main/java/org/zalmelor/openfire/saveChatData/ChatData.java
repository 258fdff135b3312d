/*
 * Carries one stored chat: sender and receiver names and the chat text. Each getter stores an
 * empty string in place of a null field and returns it, so a getter never yields null.
 */
package org.zalmelor.openfire.saveChatData;

/**
 * 聊天数据:发送者,接收者和聊天内容
 */
public class ChatData {

	private String fromUserName;

	private String toUserName;

	private String text;

	public String getFromUserName() {
		if(fromUserName==null){
			fromUserName="";
		}
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToUserName() {
		if(toUserName==null){
			toUserName="";
		}
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getText() {
		if(text==null){
			text="";
		}
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
