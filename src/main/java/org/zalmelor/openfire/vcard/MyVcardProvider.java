/*
 * Answers whether a user has outstanding assessment replies by querying the
 * set_reply_person_content and user_login tables through Openfire's pooled connections.
 */
package org.zalmelor.openfire.vcard;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.util.Log;

/**
 *
 * 一些方法的具体实现
 *
 */
public class MyVcardProvider implements Serializable,IMyVcardProvider {

    /**
     * A row counts when is_reply is 'N' and reply_person_id is the party_id of the login whose
     * user_login_id equals the parameter.
     */
    private String selected_person_assessment_info="SELECT reply_id FROM set_reply_person_content where is_reply='N' and reply_person_id in (select u.party_id from user_login u where u.user_login_id = ?)";

    public MyVcardProvider(){
        super();
    }

    @Override
    public String hasNoFinishAssessment(String username) {
        Connection con = null;
        // Starts as "yes" and stays so unless a row is found, so an SQL error also yields "yes".
        String finish = "yes";
        PreparedStatement pstmt = null;
        ConcurrentHashMap<String,String> finishInfo=new ConcurrentHashMap<String,String>();
        try {
            con = DbConnectionManager.getConnection();
            pstmt=con.prepareStatement(selected_person_assessment_info);
            pstmt.setString(1, username);
            ResultSet rs=pstmt.executeQuery();
            // One matching row is enough: a user with two unreplied rows gets "no", and one with
            // none gets "yes".
            if(rs.next()){
                finish="no";
            }
            rs.close();
        }
        catch (SQLException sqle) {
            Log.error(sqle);
        }
        finally {
            // Statement and connection are closed in separate try blocks so a failure closing one
            // still closes the other.
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            }
            catch (Exception e) {
                Log.error(e);
            }
            try {
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception e) {
                Log.error(e);
            }
        }
        return finish;

    }
}
