/*
 * Module through which enterprise accounts are looked up: getInstance builds the one manager on
 * its first call, and each getAccount call is passed to the DefaultEnterpriseAccountProvider
 * created with it.
 */
package org.zalmelor.openfire.enterprise.chat.xmpp.account;

import org.jivesoftware.openfire.container.BasicModule;

/**
 * 企业账号管理类
 */
public class EnterpriseAccountManager extends BasicModule {

	private DefaultEnterpriseAccountProvider provider;
	private static EnterpriseAccountManager instance;

	private EnterpriseAccountManager() {
		super("load enterpriseAccountManager");
		provider = new DefaultEnterpriseAccountProvider();
	}

	public static EnterpriseAccountManager getInstance() {
		if(instance==null){
			instance = new EnterpriseAccountManager();
		}
		return instance;
	}

	public AccountData getAccount(String user_login_id) {
		return provider.getAccount(user_login_id);
	}
}
