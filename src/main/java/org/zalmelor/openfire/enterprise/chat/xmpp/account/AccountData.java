/*
 * Carries an enterprise account's user name and password; each getter stores an empty string in
 * place of a null field and returns it.
 */
package org.zalmelor.openfire.enterprise.chat.xmpp.account;

/**
 * 企业账号:用户名和密码
 */
public class AccountData {

	private String userName;

	private String pwd;

	public String getUserName() {
		if(userName==null){
			userName="";
		}
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		if(pwd==null){
			pwd="";
		}
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
