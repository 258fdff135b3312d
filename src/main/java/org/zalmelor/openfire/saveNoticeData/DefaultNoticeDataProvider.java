/*
 * Stores one text record per sender in the ofnoticedata table through Openfire's pooled
 * connections. addNoticeData first reads the existing row with getNoticeData. It then either
 * inserts a new row or rewrites the stanza column with the old text followed by the new text, so
 * repeated saves accumulate. Both methods catch every exception, close what they opened, and
 * report failure only as false or null.
 */
package org.zalmelor.openfire.saveNoticeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jivesoftware.database.DbConnectionManager;

/**
 * 持久数据提供默认实现
 *
 */
public class DefaultNoticeDataProvider implements INoticeDataProvider {
    private static final String INSERT_NOTICEDATAS="insert into ofnoticedata (from_username,stanza)values (?,?) ";
    private static final String UPDATE_NOTICEDATAS="update ofnoticedata set stanza=?  where from_username=? ";
    private static final String LOAD_NOTICEDATAS = "select * from ofnoticedata where from_username=? ";

    /**
     * 添加聊天消息
     */
    @Override
    public Boolean addNoticeData(NoticeData noticeData) {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean flag=false;
        try {
            // The lookup runs on its own connection, which is closed before the write opens
            // another. A failed lookup also returns null, so it leads to an insert.
            NoticeData stored = getNoticeData(noticeData.getFromUserName());
            con = DbConnectionManager.getConnection();
            if(stored==null){
                pstmt = con.prepareStatement(INSERT_NOTICEDATAS);
                pstmt.setString(1, noticeData.getFromUserName());
                pstmt.setString(2, noticeData.getText());
            }else{
                // Old text comes first: stored "<a/>" plus new "<b/>" is written back as
                // "<a/><b/>".
                StringBuffer str = new StringBuffer(stored.getText()).append(noticeData.getText());
                pstmt=con.prepareStatement(UPDATE_NOTICEDATAS);
                pstmt.setString(1, str.toString());
                pstmt.setString(2, noticeData.getFromUserName());
            }
            int result = pstmt.executeUpdate();
            // Only a write that touched at least one row counts; an exception leaves flag false.
            if(result>0){
                flag=true;
            }
        } catch (Exception e) {
            System.out.println("add chatmessage is err");
            e.printStackTrace();
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        return flag;
    }

    /**
     * 根据用户名称得到聊天数据
     */
    @Override
    public NoticeData getNoticeData(String from_username) {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        NoticeData noticeData = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(LOAD_NOTICEDATAS);
            pstmt.setString(1, from_username);
            rs = pstmt.executeQuery();
            // Only the first matching row is read, using column positions 1 and 2 of the select *
            // result.
            if (rs.next()) {
                noticeData = new NoticeData();
                noticeData.setFromUserName(rs.getString(1));
                noticeData.setText(rs.getString(2));
            }
        } catch (Exception e) {
            System.out.println("add noticeMessage is err");
            e.printStackTrace();
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        return noticeData;
    }

}
