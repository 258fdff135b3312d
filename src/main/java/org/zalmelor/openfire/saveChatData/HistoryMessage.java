/*
 * Carries one history message as four strings: from, to, body and date. Each getter stores an
 * empty string in place of a null field, so none of them returns null.
 */
package org.zalmelor.openfire.saveChatData;

/**
 * 一条历史消息
 */
public class HistoryMessage {

	private String from;

	private String to;

	private String body;

	private String date;

	public String getFrom() {
		if(from==null){
			from="";
		}
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		if(to==null){
			to="";
		}
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getBody() {
		if(body==null){
			body="";
		}
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDate() {
		if(date==null){
			date="";
		}
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
