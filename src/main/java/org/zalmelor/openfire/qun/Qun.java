/*
 * Serializable value for one shared group: its name, a description, maps from user key to display
 * name for ordinary members and for administrators, and a message that QunManager sets to report
 * the outcome of a join or leave.
 */
package org.zalmelor.openfire.qun;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Qun implements Serializable
{
	private String qunName;

	private String description;
	/**
	 * QunManager sets QunNotFound, UserHavedExisted, AddSuccess or DeleteSuccess here, and the IQ
	 * handler turns each into a reply status.
	 */
	private String message; // 该值用于反馈处理该群时的提示

	public String getMessage()
	{
		return message;
	}


	public void setMessage(String message)
	{
		this.message = message;
	}
	
	public Qun()
	{
		
	}

	private Map<String, String> members = new HashMap<String, String>(); //普通成员
	private Map<String, String> administrators = new HashMap<String, String>(); //管理员

	/**
	 * Both maps are stored by reference, so changes made through getMembers or getAdministrators
	 * also reach the caller's maps.
	 */
	public Qun(String qunName, String description, Map<String, String> members,Map<String, String> administrators)
	{
		this.qunName = qunName;
		this.description = description;
		this.members = members;
		this.administrators =administrators;
	}

	/**
	 * Members keep the empty HashMap from the field initializer.
	 */
	public Qun(String qunName, String description,Map<String, String> administrators)
	{
		this.qunName = qunName;
		this.description = description;
		this.administrators =administrators;
	}
	
	public Qun(String qunName, String description)
	{
		this.qunName = qunName;
		this.description = description;
	}
	
	public Map<String, String> getMembers()
	{
		return members;
	}
	
	/**
	 * Merges into the current map instead of replacing it; keys already present take the new
	 * display names.
	 */
	public void setMembers(Map<String, String>  menbers)
	{
		this.members.putAll(menbers);
	}
	
	public Map<String, String> getAdministrators()
	{
		return administrators;
	}
	
	public void setAdministrators(Map<String, String> administrators)
	{
		this.administrators.putAll(administrators);
	}
	
	public String getQunName()
	{
		return qunName;
	}
	public void setQunName(String qunName)
	{
		this.qunName = qunName;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	
}
