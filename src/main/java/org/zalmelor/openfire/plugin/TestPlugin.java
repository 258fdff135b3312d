package org.zalmelor.openfire.plugin;

import java.io.File;

import org.jivesoftware.openfire.container.Plugin;
import org.jivesoftware.openfire.container.PluginManager;

public class TestPlugin implements Plugin {

	@Override
	public void destroyPlugin() {
		System.out.println("停止插件");
		
	}

	@Override
	public void initializePlugin(PluginManager manager, File pluginDirectory) {
		System.out.println("初始化插件");
		
	}

}
