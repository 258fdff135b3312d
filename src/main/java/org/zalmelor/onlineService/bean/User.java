/*
 * Holds one online-service user, an agent or a customer, with id, name, remark and two flags. Only
 * the busy flag changes after construction, and the id and name getters store an empty string in
 * place of null.
 */
package org.zalmelor.onlineService.bean;

/**
 * 在线客服的用户:客服或客户
 */
public class User {

	private String id;

	private String userName;

	private String remark;

	private boolean isServer;

	private boolean isBusy;

	public User(String id, String userName, String remark, boolean isServer, boolean isBusy) {
		this.id = id;
		this.userName = userName;
		this.remark = remark;
		this.isServer = isServer;
		this.isBusy = isBusy;
	}

	public String getId() {
		if(id==null){
			id="";
		}
		return id;
	}

	public String getUserName() {
		if(userName==null){
			userName="";
		}
		return userName;
	}

	public boolean getIsServer() {
		return isServer;
	}

	public boolean getIsBusy() {
		return isBusy;
	}

	public void setIsBusy(boolean isBusy) {
		this.isBusy = isBusy;
	}
}
