package org.zalmelor.openfire.saveNoticeData;

/**
 * 持久数据,可以自定义持久规则
 *
 */
public interface INoticeDataProvider {

    /**
     * 添加某个用户的会话消息记录
     */

    public Boolean addNoticeData(NoticeData noticeData);

    /**
     * 获得某个用户的会话消息记录
     */

    public NoticeData getNoticeData(String from_username);

}
