/*
 * Keeps shared groups in an Openfire cache named qun, in front of a pluggable IQunProvider. The
 * lazily built singleton loads its provider from the provider.qun.className property and fills the
 * cache from provider.getAllGroup when it is created. Lookups read the cache and fall back to the
 * provider under a lock on the interned group name. Joins and leaves are written to the provider
 * first and then copied into the cached Qun, whose message field reports the outcome.
 */
package org.zalmelor.openfire.qun;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.container.BasicModule;
import org.jivesoftware.openfire.group.GroupAlreadyExistsException;
import org.jivesoftware.openfire.group.GroupNotFoundException;
import org.jivesoftware.util.ClassUtils;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.Log;
import org.jivesoftware.util.cache.Cache;
import org.jivesoftware.util.cache.CacheFactory;
import org.xmpp.packet.JID;

public class QunManager extends BasicModule {

	private IQunProvider provider;
	Cache<String, Qun> groupCache;
	private XMPPServer server = XMPPServer.getInstance();

	private QunManager() {
		super("load qunManager");
		groupCache = CacheFactory.createCache("qun");
		initProvider();
		initQunCache();
	}

	
	/**
	 * The holder class builds the instance on the first getInstance call, and JVM class
	 * initialization makes that happen once across threads.
	 */
	public static final class QunManagerContainer{
		private final static QunManager instance = new QunManager();
	}
	
	public static QunManager getInstance() {
		return QunManagerContainer.instance;
	}

	private void initProvider() {
		JiveGlobals.migrateProperty("provider.qun.className");
		String className = JiveGlobals.getProperty("provider.qun.className", "org.zalmelor.openfire.qun.DefaultQunProvider");
		// Provider is null on this first call, so a class is always loaded; any failure to load or
		// instantiate it falls back to DefaultQunProvider.
		if (provider == null || !className.equals(provider.getClass().getName())) {
			try {
				Class c = ClassUtils.forName(className);
				provider = (IQunProvider) c.newInstance();
			} catch (Exception e) {
				Log.error("Error loading user provider: " + className, e);
				provider = new DefaultQunProvider();
			}
		}
	}

	public Qun createQun(String name, String description, JID user) throws GroupAlreadyExistsException {
		// Locking on the interned name lets only one thread create a given name, and it shares the
		// lock that getQun takes for that name.
		synchronized (name.intern()) {
			try {
				// Success means the group exists, so the throw is reached; only
				// GroupNotFoundException leads to creation.
				getQun(name, false);
				throw new GroupAlreadyExistsException();
			}
			catch (GroupNotFoundException unfe) {
				final Qun newGroup = provider.createQun(name, description,user);
				groupCache.put(name, newGroup);
				return newGroup;
			}
		}
	}

	public String updateQun(String qunName,String description,String username)
	{
		String mesg="success";
		try
		{
			Qun qun = getQun(qunName, false);

			// Administrator keys are local parts for local users, so username must be a local part
			// such as bob.
			if(!qun.getAdministrators().keySet().contains(username))
			{
				return "isnotadminstrator";
			}

			// The cached Qun is changed before the provider write; an unchanged description
			// returns noneupdate with no write.
			if(!qun.getDescription().equals(description))
			{
				qun.setDescription(description);
				provider.setDescription(qunName, description);
				return mesg;
			}

			else
			{
				mesg="noneupdate";
				return mesg;
			}

			
			
		}
		catch (GroupNotFoundException e)
		{
			mesg = "qunnotfound";
			e.printStackTrace();
			return mesg;

		}
		
	}
	
	
	/**
	 * With forceLookup false, the cache is read without a lock and checked again under the name
	 * lock before the provider is asked; true always reloads and overwrites the cache entry. A
	 * missing group propagates the provider's GroupNotFoundException.
	 */
	public Qun getQun(String qunname,boolean forceLookup) throws GroupNotFoundException
	{
        Qun qun = null;
        if (!forceLookup) {
        	qun = groupCache.get(qunname);
        }
        if (qun == null) {
            synchronized (qunname.intern()) {
                if (forceLookup || (qun = groupCache.get(qunname)) == null) {
                    // Not in the cache so load it directly from the database.
                    qun = provider.getQun(qunname);
                    // Add the group to the cache.
                    groupCache.put(qunname, qun);
                }
            }
        }
		return qun;
	}
	
	//退出群
	public synchronized Qun deleteMenber(JID user,String qunName)
	{
		Qun qun = null;
		try
		{
			qun = getQun(qunName, false);
		}
		catch (GroupNotFoundException e)
		{
			e.printStackTrace();
			qun = new Qun();
			qun.setMessage("QunNotFound");
			return qun;
		}
		String jid = (server.isLocal(user) ? user.getNode() : user.toString());
		
		Map<String, String> map = new HashMap<String, String>();
		map.putAll(qun.getMembers());
		map.putAll(qun.getAdministrators());

		// UserHavedExisted here means the user is not in either map.
		if(!map.containsKey(jid))
		{
			qun.setMessage("UserHavedExisted");
			return qun;
		}
		 
		// The provider is updated first, then the key is removed from both cached maps.
		provider.deleteMember(qunName, user);
		qun.getMembers().remove(jid);
		qun.getAdministrators().remove(jid);
		qun.setMessage("DeleteSuccess"); 

		return qun;
	}
	
	//主动加入群
	public synchronized Qun addMenber(JID user,String qunName)
	{
		Qun qun = null;
		try
		{
			qun = getQun(qunName, false);
			
		}
		catch (GroupNotFoundException e)
		{
			e.printStackTrace();
			qun = new Qun();
			qun.setMessage("QunNotFound");
			return qun;
		}

		
		String jid = (server.isLocal(user) ? user.getNode() : user.toString());

		
		
		Map<String, String> map = new HashMap<String, String>();
		map.putAll(qun.getMembers());
		map.putAll(qun.getAdministrators());

		// A key mapped to a null display name counts as absent.
		String nickname = map.get(jid);
		if (nickname != null)
		{
			qun.setMessage("UserHavedExisted");
			return qun;
		}
		
		provider.addMember(qunName, user, false); 
		String name = provider.getUserName(user);
		// The joiner becomes an ordinary member under the display name the provider gives.
		qun.getMembers().put(jid, name); 
		qun.setMessage("AddSuccess");

		return qun;
	}
	
	/**
	 * Returns the live cache itself, and reloads it from the provider only when it holds no
	 * entries.
	 */
	public Map<String,Qun> getAllQuns(){
		if(groupCache.size() == 0) {
			initQunCache(); //刷新缓存
		}
		return groupCache;
	}
	
	public Map<String,Qun> getQunsByUser(String username){
		Map<String,Qun> qunMap = new HashMap<String,Qun>();
		Map<String,Qun> allQuns = this.getAllQuns();
		Set<String> qunNames = allQuns.keySet();
		for(String qunName : qunNames) {
			Qun qun = groupCache.get(qunName);
			if(isUser(qun,username)) {
				qunMap.put(qunName, qun);
			}
		}
		return qunMap;
	}
	
	/**
	 * True when username is a key of either the administrator or the member map.
	 */
	public boolean isUser(Qun qun,String username) {
		boolean flag = false;
		Map<String,String> map = new HashMap<String,String>();
		map.putAll(qun.getAdministrators());
		map.putAll(qun.getMembers());
		Set<String> keys = map.keySet();
		for(String key : keys) {
			if(username.equals(key)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * putAll adds or overwrites entries but never removes cached groups that the provider no
	 * longer returns.
	 */
	private void initQunCache() {
		Map<String,Qun> qunMap = provider.getAllGroup();
		groupCache.putAll(qunMap);
	}
	
}
