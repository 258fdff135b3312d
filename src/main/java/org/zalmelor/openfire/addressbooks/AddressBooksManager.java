/*
 * Singleton front end for address books that keeps a per-user cache of entries in front of a
 * pluggable AddressBooksProvider. The property provider.addressbook.className names the provider
 * class; if that class cannot be loaded, DefaultAddressBooksProvider is used. getAddressBooks
 * fills the cache on the first read for a user. create, update and delete call the provider first
 * and then patch the cached list only if one is already present, so users not yet cached see the
 * changes on their next read.
 */
package org.zalmelor.openfire.addressbooks;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.openfire.user.UserNotFoundException;
import org.jivesoftware.util.ClassUtils;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.Log;

public class AddressBooksManager {

	
	private AddressBooksProvider provider;
	
	/**
	 * Keys are usernames as getAddressBooks stores them, trimmed and lowercased. create, update
	 * and delete look keys up unchanged, so their usernames must already be in that form for the
	 * cached list to be patched.
	 */
	private Map<String, Collection<AddressBook>> addressBooksCache;
	/**
	 * 占位符
	 *
	 */
	private static class AddressBooksManagerContainer {
		/**
		 * The JVM creates the instance thread-safely when the holder class is first initialized,
		 * which happens on the first getInstance or getAddressBooksProvider call.
		 */
		private static AddressBooksManager instance = new AddressBooksManager();
	}
	
	public static AddressBooksManager getInstance(){
		return AddressBooksManagerContainer.instance;
	}
	public static AddressBooksProvider getAddressBooksProvider(){
		return AddressBooksManagerContainer.instance.provider;
	}

	public void clearAddressBooksCache(String username){
		addressBooksCache.remove(username);
	}
	private AddressBooksManager(){
		addressBooksCache=new ConcurrentHashMap<String, Collection<AddressBook>>();
		initProvider();
	}
	/**
	 * 初始化提供者
	 */
	private void initProvider() {
	        // Check if we need to reset the provider class
	        JiveGlobals.migrateProperty("provider.addressbook.className");
	        String className = JiveGlobals.getProperty("provider.addressbook.className",
	                "org.zalmelor.openfire.addressbooks.DefaultAddressBooksProvider");
	        // provider is null during construction, so the first call always loads the configured
	        // class.
	        if (provider == null || !className.equals(provider.getClass().getName())) {
	            try {
	                // The named class needs an accessible no-argument constructor; anything that
	                // fails here falls back to the default provider.
	                Class c = ClassUtils.forName(className);
	                provider = (AddressBooksProvider) c.newInstance();
	            }
	            catch (Exception e) {
	                Log.error("Error loading user provider: " + className, e);
	                provider = new DefaultAddressBooksProvider();
	            }
	        }
	    }

	/**
	 * 获取所有的通讯录
	 */
	public Collection<AddressBook> getAddressBooks(String username) throws UserNotFoundException{
		if (username == null) {
            throw new UserNotFoundException("Username cannot be null");
        }
		// For example, " Bob " becomes "bob" both for the cache key and for the provider query.
		username = username.trim().toLowerCase();
		Collection<AddressBook>  addressCollections=addressBooksCache.get(username);
		if(addressCollections==null){
			// intern gives one lock object per distinct name, so concurrent first reads for one
			// user load from the provider once; the second get rechecks after the lock is
			// acquired.
			synchronized(username.intern()){
				addressCollections=addressBooksCache.get(username);
				if(addressCollections==null){
					// A copy-on-write list lets update and delete iterate and remove while other
					// threads read. Callers receive this live cached list, not a copy.
					addressCollections=new CopyOnWriteArrayList<AddressBook>(this.provider.getAddressBooks(username));
					addressBooksCache.put(username,addressCollections);
				}
			}
		}
		return addressCollections;
	}
	
	/**
	 * 创建一个通讯录
	 */
	public AddressBook  createAddressBook(AddressBook  addressbook) throws UserNotFoundException{
		addressbook=this.provider.createAddressBook(addressbook);
		// A book whose id is the empty string is not added to the cache.
		if(!"".equals(addressbook.getAddressBookId())){
			Collection<AddressBook> addressbookList=addressBooksCache.get(addressbook.getUsername());
			// 未缓存的列表在第一次读取时连同新通讯录一起读出
			if(addressbookList!=null){
				addressbookList.add(addressbook);
			}
		}
		return addressbook;
	}	
	/**
	 * 更新一个通讯录
	 */
	public boolean  updateAddressBook(AddressBook  addressbook) throws UserNotFoundException{
		boolean flag=this.provider.updateAddressBook(addressbook);
		if(flag){
			// For an uncached user the empty list makes the loop a no-op.
			Collection<AddressBook> addressbookList=addressBooksCache.getOrDefault(addressbook.getUsername(), Collections.<AddressBook>emptyList());
			for(AddressBook book:addressbookList){
				// Only the first entry with the same id is patched. Its id and username are kept;
				// the other six fields are copied.
				if(book.getAddressBookId().equals(addressbook.getAddressBookId())){
					book.setName(addressbook.getName());
					book.setCompanyName(addressbook.getCompanyName());
					book.setDepartmentName(addressbook.getDepartmentName());
					book.setTell(addressbook.getTell());
					book.setPhoneTell(addressbook.getPhoneTell());
					book.setEmail(addressbook.getEmail());
					break;
				}
			}
		}
		return flag;
	}	
	
	/**
	 * 根据Id数组删除通讯录
	 */
	public boolean  deleteAddressBook(List<String> toDel,String username) throws UserNotFoundException{
		boolean flag=false;
		for(String str:toDel){
			// |= still passes every id to the provider after one succeeds; the result is true if
			// any deletion removed a row.
			flag|=this.provider.deleteAddressBook(str);
		}
		if(flag){
			Collection<AddressBook> addressbookList=addressBooksCache.getOrDefault(username, Collections.<AddressBook>emptyList());
			for(String id:toDel){
				for(AddressBook book:addressbookList){
					if(book.getAddressBookId().equals(id)){
						// Removing from a CopyOnWriteArrayList while iterating is allowed because
						// the loop walks a snapshot. break then moves on to the next id.
						addressbookList.remove(book);
						break;
					}
				}
			}
		}
		return flag;
	}
	
}
