/*
 * A contact entry holding string fields for one address-book record and its owning username, sized
 * for and serialized by the server's cache layer. Every getter except getAddressBookId replaces a
 * null field with an empty string and stores it, so reading a field changes what is later
 * serialized. readExternal and writeExternal must stay in step. The id and name are written
 * unconditionally. Each of six optional fields is then written as a presence flag, followed by its
 * value when present, in the order email, company, department, tell, phoneTell, username.
 */
package org.zalmelor.openfire.addressbooks;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.jivesoftware.util.cache.CacheSizes;
import org.jivesoftware.util.cache.Cacheable;
import org.jivesoftware.util.cache.ExternalizableUtil;

public class AddressBook implements Cacheable,Externalizable {

	private String addressBookId;
	
	private String name;
	
	private String companyName;
	
	private String departmentName;
	
	private String tell;
	private String phoneTell;
	
	private String email;
	
	private String username;
	
	

	
	
	/**
	 * Not normalized like the other getters, so this can return null while no id has been set.
	 */
	public String getAddressBookId() {
		return addressBookId;
	}

	public void setAddressBookId(String addressBookId) {
		this.addressBookId = addressBookId;
	}

	/**
	 * Stores "" in place of null, so setName(null) followed by getName() yields "" and the field
	 * is no longer null.
	 */
	public String getName() {
		if(name==null){
			name="";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompanyName() {
		if(companyName==null){
			companyName="";
		}
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDepartmentName() {
		if(departmentName==null){
			departmentName="";
		}
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getTell() {
		if(tell==null){
			tell="";
		}
		return tell;
	}

	public void setTell(String tell) {
		this.tell = tell;
	}

	public String getPhoneTell() {
		if(phoneTell==null){
			phoneTell="";
		}
		return phoneTell;
	}

	public void setPhoneTell(String phoneTell) {
		this.phoneTell = phoneTell;
	}

	public String getEmail() {
		if(email==null){
			email="";
		}
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		if(username==null){
			username="";
		}
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public int getCachedSize() {
		int size = 0;
		size += CacheSizes.sizeOfString(getAddressBookId());
		size +=CacheSizes.sizeOfString(getName());
		size +=CacheSizes.sizeOfString(getCompanyName());
		size +=CacheSizes.sizeOfString(departmentName);
		size +=CacheSizes.sizeOfString(getTell());
		size +=CacheSizes.sizeOfString(getPhoneTell());
		size +=CacheSizes.sizeOfString(getEmail());
		size +=CacheSizes.sizeOfString(getUsername());
		return size;
	}
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The id and name have no presence flag, matching writeExternal, which always writes them.
		addressBookId = ExternalizableUtil.getInstance().readSafeUTF(in);
		name=ExternalizableUtil.getInstance().readSafeUTF(in);
		// A false flag leaves the field untouched, which is null on a fresh instance, and the
		// getter later returns it as "".
		if (ExternalizableUtil.getInstance().readBoolean(in)) {
			email = ExternalizableUtil.getInstance().readSafeUTF(in);
		}
		if (ExternalizableUtil.getInstance().readBoolean(in)) {
			companyName = ExternalizableUtil.getInstance().readSafeUTF(in);
		}
		if (ExternalizableUtil.getInstance().readBoolean(in)) {
			departmentName = ExternalizableUtil.getInstance().readSafeUTF(in);
		}
		if (ExternalizableUtil.getInstance().readBoolean(in)) {
			tell = ExternalizableUtil.getInstance().readSafeUTF(in);
		}
		if (ExternalizableUtil.getInstance().readBoolean(in)) {
			phoneTell = ExternalizableUtil.getInstance().readSafeUTF(in);
		}
		if (ExternalizableUtil.getInstance().readBoolean(in)) {
			username = ExternalizableUtil.getInstance().readSafeUTF(in);
		}
	}
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
			ExternalizableUtil.getInstance().writeSafeUTF(out, getAddressBookId());
			// Written through getName(), so a null name leaves this object and arrives on the
			// other side as "".
			ExternalizableUtil.getInstance().writeSafeUTF(out, getName());
			
			// Example: email null and companyName "Sales" write false, then true and "Sales". The
			// reader takes false for email, then true, and reads "Sales" into companyName.
			ExternalizableUtil.getInstance().writeBoolean(out, email!=null);
			if(email!=null){
				ExternalizableUtil.getInstance().writeSafeUTF(out, email);
			}
			
			ExternalizableUtil.getInstance().writeBoolean(out, companyName!=null);
			if(companyName!=null){
				ExternalizableUtil.getInstance().writeSafeUTF(out, companyName);
			}
			
			ExternalizableUtil.getInstance().writeBoolean(out, departmentName!=null);
			if(departmentName!=null){
				ExternalizableUtil.getInstance().writeSafeUTF(out, departmentName);
			}
			
			ExternalizableUtil.getInstance().writeBoolean(out, tell!=null);
			if(tell!=null){
				ExternalizableUtil.getInstance().writeSafeUTF(out, tell);
			}
			
			ExternalizableUtil.getInstance().writeBoolean(out, phoneTell!=null);
			if(phoneTell!=null){
				ExternalizableUtil.getInstance().writeSafeUTF(out, phoneTell);
			}
			
			ExternalizableUtil.getInstance().writeBoolean(out, username!=null);
			if(username!=null){
				ExternalizableUtil.getInstance().writeSafeUTF(out, username);
			}
	}
}
