/*
 * Openfire plugin entry point. Initialization registers seven custom IQ handlers with the server's
 * IQ router so their namespaces are served while the plugin runs.
 */
package org.zalmelor.openfire.plugin;

import java.io.File;

import org.jivesoftware.openfire.IQRouter;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.container.Plugin;
import org.jivesoftware.openfire.container.PluginManager;
import org.zalmelor.openfire.addressbooks.IQAddressBooksHandler;
import org.zalmelor.openfire.custom.CustomIQHandler;
import org.zalmelor.openfire.enterprise.chat.xmpp.account.IQEnterpriseAccountHandler;
import org.zalmelor.openfire.qun.IQSharedQunHandler;
import org.zalmelor.openfire.saveChatData.IQChatMessagesHandler;
import org.zalmelor.openfire.saveNoticeData.IQNoticeDataHandler;
import org.zalmelor.openfire.vcard.VcardInfoIQHandler;

public class TestPlugin implements Plugin {

	@Override
	public void destroyPlugin() {
		// Only prints a message; the handlers added in initializePlugin are not removed from the
		// router here.
		System.out.println("停止插件");
		
	}

	@Override
	public void initializePlugin(PluginManager manager, File pluginDirectory) {
		System.out.println("初始化插件");
		// Each handler's own initialize is left to the router when the handler is added.
		IQRouter router = XMPPServer.getInstance().getIQRouter();
		router.addHandler(new IQAddressBooksHandler());
		router.addHandler(new CustomIQHandler());
		router.addHandler(new IQEnterpriseAccountHandler());
		router.addHandler(new IQSharedQunHandler());
		router.addHandler(new IQChatMessagesHandler());
		router.addHandler(new IQNoticeDataHandler());
		router.addHandler(new VcardInfoIQHandler());
	}

}
