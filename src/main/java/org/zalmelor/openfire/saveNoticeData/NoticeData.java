/*
 * Carries one notice, its sender's name and its text; each getter stores an empty string in place
 * of a null field and returns it.
 */
package org.zalmelor.openfire.saveNoticeData;

/**
 * 通知数据:发送者和通知内容
 */
public class NoticeData {

    private String fromUserName;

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
