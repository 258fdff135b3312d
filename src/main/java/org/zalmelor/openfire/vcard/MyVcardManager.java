/*
 * Holds the assessment lookup provider chosen from the property
 * provider.MyVcardProvider.className, falling back to MyVcardProvider. It also holds a concurrent
 * set of JID strings exposed to callers.
 */
package org.zalmelor.openfire.vcard;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.openfire.container.BasicModule;
import org.jivesoftware.util.ClassUtils;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.Log;

/**
 * 用户数据管理类
 * 
 *
 */
public class MyVcardManager extends BasicModule  {

	private IMyVcardProvider provider;
	private static MyVcardManager instance=null;
	/**
	 * Backed by ConcurrentHashMap so several IQ handler threads can add to it at once. setJidSet
	 * replaces the whole set, and callers holding the old one keep using it.
	 */
	private Set<String> jidSet = ConcurrentHashMap.newKeySet();
	
	
	
	public Set<String> getJidSet() {
		return jidSet;
	}

	public void setJidSet(Set<String> jidSet) {
		this.jidSet = jidSet;
	}

	public MyVcardManager() {
		super("MyVcard manager");
		loadProvider();
	}
	
	
	/**
	 * Lazy singleton, but the constructor is public, so other instances can exist alongside it.
	 */
	public static MyVcardManager getInstance(){
		if(instance==null){
			instance=new MyVcardManager();
		}
		return instance;
	}
	
	
	public void loadProvider(){
		// Load vcard provider.
		JiveGlobals.migrateProperty("provider.MyVcardProvider.className");
        String className = JiveGlobals.getProperty("provider.MyVcardProvider.className", "org.zalmelor.openfire.vcard.MyVcardProvider");
        // Check if we need to reload provider class.
        if (provider == null || !className.equals(provider.getClass().getName())) {
            try {
                Class clazz = ClassUtils.forName(className);
                provider = (IMyVcardProvider)clazz.newInstance();
            }
            catch (Exception e) {
                Log.error("Error loading user provider: " + className, e);
                provider = new MyVcardProvider();
            }
        }
	}
	
	
	public IMyVcardProvider getMyVcardProvider(){
		// When no provider is set, a new MyVcardProvider is returned on each call without being
		// stored.
		if (provider != null)
	         return provider;
		return new MyVcardProvider();
	}
	
}
