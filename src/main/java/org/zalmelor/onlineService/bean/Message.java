/*
 * Holds one online-service chat message: sender, recipient, text and send time. Each getter stores
 * an empty string in place of a null field, so none returns null.
 */
package org.zalmelor.onlineService.bean;

/**
 * 在线客服的一条消息
 */
public class Message {

	private String from;

	private String to;

	private String content;

	private String sendTime;

	public Message(String from, String to, String content, String sendTime) {
		this.from = from;
		this.to = to;
		this.content = content;
		this.sendTime = sendTime;
	}

	public String getFrom() {
		if(from==null){
			from="";
		}
		return from;
	}

	public String getContent() {
		if(content==null){
			content="";
		}
		return content;
	}

	public String getSendTime() {
		if(sendTime==null){
			sendTime="";
		}
		return sendTime;
	}
}
