/*
 * Storage contract behind AddressBooksManager. It loads a user's entries, inserts one and returns
 * it with its new id, and updates or deletes one by id. Failures are reported as
 * UserNotFoundException.
 */
package org.zalmelor.openfire.addressbooks;

import java.util.Collection;

import org.jivesoftware.openfire.user.UserNotFoundException;

public interface AddressBooksProvider {

	
	/**
	 * 读取用户的通讯录
	 */
	public Collection<AddressBook> getAddressBooks(String username) throws UserNotFoundException;
	
	/**
	 * 新建一个通讯录,返回带有新id的通讯录.
	 */
	public AddressBook createAddressBook(AddressBook book) throws UserNotFoundException;
	
	/**
	 * 更新一个通讯录
	 */
	public boolean updateAddressBook(AddressBook book) throws UserNotFoundException;
	
	
	/**
	 * 根据Id删除一个通讯录
	 */
	public boolean deleteAddressBook(String toId) throws UserNotFoundException;
	
	
}
