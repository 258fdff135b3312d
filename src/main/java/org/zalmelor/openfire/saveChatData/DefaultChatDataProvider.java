/*
 * Stores two kinds of chat data through JDBC, and each method takes and closes its own pooled
 * connection. The ofchatdata table keeps one XML text per sender/recipient pair, which addChatData
 * creates or extends by appending. The ofmessagedata table keeps one row per intercepted chat
 * message with a server timestamp, and findMessage reads these back one page at a time. Every
 * method catches any exception and prints it. addChatData, getChatData and findMessage then return
 * false, null or the list gathered so far, so callers see failure only through those values.
 */
package org.zalmelor.openfire.saveChatData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.xmpp.packet.Message;

public class DefaultChatDataProvider implements IChatDataProvider {
	/**
	 * One ofchatdata row per ordered (from, to) pair holds a growing stanza text; these three
	 * statements create it, overwrite it and read it.
	 */
	private final static String INSERT_CHATDATAS = "insert into ofchatdata (from_username,to_username,stanza)values (?,?,?)";
	private final static String UPDATE_CHATDATAS = "update ofchatdata set stanza=?  where from_username=? and to_username=? ";
	private final static String LOAD_CHATDATAS = "select * from ofchatdata where from_username=? and to_username=?";
	/**
	 * Page size for findMessage: each page holds at most 1000 rows.
	 */
	private final static int ROWSIZE=1000;
	
	private final static String INSERT_MESSAGE = "insert into ofmessagedata (from_username,to_username,body,chattime)values (?,?,?,?)";
	/**
	 * Matches both directions of a conversation, newest first; findMessage appends limit and
	 * offset text to it.
	 */
	private final static String LOAD_MESSAGE = "select from_username,to_username,body,chattime from ofmessagedata where (from_username=? and to_username=?) or (from_username=? and to_username=?)  order by chattime desc ";
	@Override
	public Boolean addChatData(ChatData chatData) {
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean flag = false;
		try
        {
			 // Reads the existing row first, on its own connection; a null result, including one
			 // caused by a failed read, leads to an insert.
			 ChatData cd = getChatData(chatData.getFromUserName(),chatData.getToUserName());
			 con = DbConnectionManager.getConnection();
			if (cd == null) {
				pstmt = con.prepareStatement(INSERT_CHATDATAS);
				pstmt.setString(1, chatData.getFromUserName());
				pstmt.setString(2, chatData.getToUserName());
				pstmt.setString(3, chatData.getText());
			} else {
		    	// New text goes after the stored text, so repeated saves build up in call order.
		    	StringBuffer str = new StringBuffer(cd.getText()).append(chatData.getText());
				pstmt = con.prepareStatement(UPDATE_CHATDATAS);
				pstmt.setString(1, str.toString());
				pstmt.setString(2, chatData.getFromUserName());
				pstmt.setString(3, chatData.getToUserName());
			}
			int result = pstmt.executeUpdate();
			// True only when a row was inserted or updated; an update that matches no row leaves
			// it false.
			if (result > 0) flag = true;
		 }
		catch (Exception e) {
		    System.out.println("add chatmessage is err");
			e.printStackTrace();
		}  finally{
		     DbConnectionManager.closeConnection (rs, pstmt, con);
		}
		return flag;
	}
	@Override
	public ChatData getChatData(String from_username, String to_username) {
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ChatData cd = null;
		try{
            con = DbConnectionManager.getConnection ();
            pstmt = con.prepareStatement(LOAD_CHATDATAS);
            pstmt.setString(1 , from_username);
            pstmt.setString(2 , to_username);          
           
            rs = pstmt.executeQuery();
            // Only the first matching row is used; columns are read by position, so they follow
            // the table's column order as select * returns it.
            if (rs.next()) {
            	cd = new ChatData();
            	cd.setFromUserName(rs.getString(1));
            	cd.setToUserName(rs.getString(2));
            	cd.setText(rs.getString(3));
            }
		}catch (Exception e) {
		    System.out.println("add chatMessage is err");
			e.printStackTrace();
		}  finally{
		     DbConnectionManager.closeConnection (rs, pstmt, con);
		}
		return cd;
	}
	@Override
	public void appendChatMessage(Message message) {
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean flag = false;
		try
        {			  
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(INSERT_MESSAGE);
			// toBareJID drops the resource, so messages from any of a user's connections share one
			// from_username.
			pstmt.setString(1, message.getFrom().toBareJID());
			pstmt.setString(2, message.getTo().toBareJID());
			pstmt.setString(3, message.getBody());
			// The time of storage on this server, not a time carried in the stanza.
			pstmt.setTimestamp(4, new Timestamp((new Date()).getTime()) );
			int result = pstmt.executeUpdate();
			if (result > 0) flag = true;
		 }
		catch (Exception e) {
		    System.out.println("add chatmessage is err");
			e.printStackTrace();
		}  finally{
		     DbConnectionManager.closeConnection (rs, pstmt, con);
		}
	}
	/**
	 * Shared by all calls on this provider; SimpleDateFormat is not thread-safe, so format is
	 * wrapped in synchronized below.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
	@Override
	public List<HistoryMessage> findMessage(String from_username,
			String to_username, int pageno) {
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<HistoryMessage> messages = new ArrayList<HistoryMessage>();
		try{
            con = DbConnectionManager.getConnection ();
            int pno = pageno;
            // Pages start at 1; zero or a negative number falls back to page 1.
            if(pageno<1) pno=1;
            // Example: pageno 3 gives " limit 1000 offset 2000", rows 2001 to 3000 in newest-first
            // order; only ints are built into the SQL text.
            String limit =" limit " + ROWSIZE + " offset " + (pno-1)*ROWSIZE;
            
            pstmt = con.prepareStatement(LOAD_MESSAGE + limit);
            pstmt.setString(1 , from_username);
            pstmt.setString(2 , to_username);          
            // Parameters 3 and 4 swap the two names to match the reverse direction.
            pstmt.setString(3 , to_username);
            pstmt.setString(4 , from_username);
            rs = pstmt.executeQuery();
            while (rs.next()) {
            	HistoryMessage message = new HistoryMessage();
            	message.setFrom(rs.getString(1));
            	message.setTo(rs.getString(2));
            	message.setBody(rs.getString(3));
            	Timestamp date = rs.getTimestamp(4);
            	String dateStr;
            	synchronized (sdf) {
            		dateStr = sdf.format(date);
            	}
            	message.setDate(dateStr);          		
            	messages.add(message);
            }
		}catch (Exception e) {
		    System.out.println("add chatMessage is err");
			e.printStackTrace();
		}  finally{
		     DbConnectionManager.closeConnection (rs, pstmt, con);
		}
		return messages;
	}

}
