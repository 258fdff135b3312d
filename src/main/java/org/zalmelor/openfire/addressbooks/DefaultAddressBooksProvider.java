/*
 * JDBC implementation of AddressBooksProvider over the ofaddressbooks table. Each method takes a
 * connection from DbConnectionManager, runs a prepared statement, and releases its resources in
 * finally. Any exception, including SQL errors and non-numeric ids, is rethrown wrapped in
 * UserNotFoundException. getAddressBook maps one result row to an AddressBook by column position.
 * createAddressBook reads the generated id with a sequence query on the same connection right
 * after the insert.
 */
package org.zalmelor.openfire.addressbooks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.user.UserNotFoundException;
import org.xmpp.packet.JID;

public class DefaultAddressBooksProvider implements AddressBooksProvider {
	
	/**
	 * The column order must match the positions 1 to 8 that getAddressBook reads.
	 */
	private static final String LOAD_ADDRESSBOOKS = "SELECT addressbooksId,name,companyname,departmentname,tell,phonetell,email,username FROM ofaddressbooks where username = ?";
    private static final String INSERT_ADDRESSBOOKS = "INSERT INTO ofaddressbooks (name,companyname,departmentname,tell,phonetell,email,username)values(?,?,?,?,?,?,?)";
    /**
     * In PostgreSQL, currval returns the value that nextval last produced for this sequence in the
     * current session. It must therefore run on the insert's connection, and it gives the new id
     * only if the insert draws its id from this sequence.
     */
    private static final String LOAD_ID="SELECT currval('ofaddressbooks_addressbooksid_seq')";
    private static final String UPDATA_DATA="UPDATE ofaddressbooks set name=?,companyname=?,departmentname=?,tell=?,phonetell=?,email=? where addressbooksid=?";
    private static final String DELETE_DATA="delete from ofaddressbooks where addressbooksId = ?";
	@Override
	public Collection<AddressBook> getAddressBooks(String username)
			throws UserNotFoundException {
		List<AddressBook> addressBooksList=new ArrayList<AddressBook>();
		// For "alice@host" on a local domain the query uses "alice"; lastIndexOf makes "a@b@host"
		// become "a@b". A remote domain fails before any query is run.
		if(username.contains("@")){
			if(!XMPPServer.getInstance().isLocal(new JID(username))){
				throw new UserNotFoundException(
                        "Cannot load user of remote server: " + username);
			}
			username=username.substring(0,username.lastIndexOf("@"));
		}
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(LOAD_ADDRESSBOOKS);
            pstmt.setString(1, username);
            rs = pstmt.executeQuery();
            while (rs.next()) {
            	addressBooksList.add(getAddressBook(rs));
            }
        }
        catch (Exception e) {
            // Connection and SQL failures alike surface as UserNotFoundException.
            throw new UserNotFoundException(e);
        }
        finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
		return addressBooksList;
	}
	
	
	private AddressBook getAddressBook(ResultSet rs) throws SQLException {
		AddressBook addressBook=new AddressBook();
		// The id is kept as a string; update and delete parse it back to an int.
		addressBook.setAddressBookId(rs.getString(1));
		addressBook.setName(rs.getString(2));
		addressBook.setCompanyName(rs.getString(3));
		addressBook.setDepartmentName(rs.getString(4));
		addressBook.setTell(rs.getString(5));
		addressBook.setPhoneTell(rs.getString(6));
		addressBook.setEmail(rs.getString(7));
		addressBook.setUsername(rs.getString(8));
		return addressBook;
	}


	@Override
	public AddressBook createAddressBook(AddressBook addressbook)
			throws UserNotFoundException {
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(INSERT_ADDRESSBOOKS);
            // The getters turn null fields into "", so those columns are stored as empty strings
            // rather than SQL NULL.
            pstmt.setString(1, addressbook.getName());
            pstmt.setString(2, addressbook.getCompanyName());
            pstmt.setString(3, addressbook.getDepartmentName());
            pstmt.setString(4, addressbook.getTell());
            pstmt.setString(5, addressbook.getPhoneTell());
            pstmt.setString(6, addressbook.getEmail());
            pstmt.setString(7, addressbook.getUsername());
            int result=pstmt.executeUpdate();
            // When no row is inserted, the id on the passed book is left unchanged.
            if(result!=0){
            	addressbook.setAddressBookId(getCurrAddressBooksId(con,pstmt,rs));
            }
        }
        catch (Exception e) {
            throw new UserNotFoundException(e);
        }
        finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
		return addressbook;
	}


	/**
	 * The pstmt and rs parameters are reassigned only inside this method and closed here. The
	 * caller's variables still refer to the insert statement, which the caller's finally closes.
	 */
	private String getCurrAddressBooksId(Connection con,
			PreparedStatement pstmt, ResultSet rs)
			throws UserNotFoundException, SQLException {
		// Returned as "" when the sequence query yields no row; AddressBooksManager does not cache
		// a book with that id.
		String currAddressBooksId="";
		pstmt = con.prepareStatement(LOAD_ID);
		rs = pstmt.executeQuery();
		if(rs.next()){
			currAddressBooksId=rs.getString(1);
		}
		rs.close();
		pstmt.close();
		return currAddressBooksId;
	}


	@Override
	public boolean updateAddressBook(AddressBook addressbook)
			throws UserNotFoundException {
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean flag=false;
		try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(UPDATA_DATA);
            pstmt.setString(1, addressbook.getName());
            pstmt.setString(2, addressbook.getCompanyName());
            pstmt.setString(3, addressbook.getDepartmentName());
            pstmt.setString(4, addressbook.getTell());
            pstmt.setString(5, addressbook.getPhoneTell());
            pstmt.setString(6, addressbook.getEmail());
            // A null or non-numeric id throws NumberFormatException here, which the catch block
            // wraps.
            pstmt.setInt(7, Integer.parseInt(addressbook.getAddressBookId()));
            int result=pstmt.executeUpdate();
            // False when no row has that id.
            if(result > 0){
            	flag=true;
            }
        }
        catch (Exception e) {
            throw new UserNotFoundException(e);
        }
        finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
		return flag;
	}


	@Override
	public boolean deleteAddressBook(String toId)
			throws UserNotFoundException {
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean flag=false;
		try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(DELETE_DATA);
            // Example: "12" deletes id 12; "abc" throws NumberFormatException, which is wrapped in
            // UserNotFoundException.
            pstmt.setInt(1, Integer.parseInt(toId));
            int result=pstmt.executeUpdate();
            if(result > 0){
            	flag=true;
            }
        }
        catch (Exception e) {
            throw new UserNotFoundException(e);
        }
        finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
		return flag;
	}

}
