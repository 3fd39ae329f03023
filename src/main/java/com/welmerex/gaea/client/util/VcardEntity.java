package com.welmerex.gaea.client.util;

/** One contact of the phone book as scripts receive it, with its group. */
public class VcardEntity {
	public String id = "";
	public String name = "";
	public String mobile = "";
	public String telephone = "";
	public String homePhone = "";
	public String workPhone = "";
	public String otherPhone = "";
	public String carPhone = "";
	public String fax = "";
	public String pager = "";
	public String email = "";
	public String homeEmail = "";
	public String workEmail = "";
	public String otherEmail = "";
	public String address = "";
	public String company = "";
	public String birthday = "";
	public String groupId = "";
	public String groupName = "";
	public String groupIsSystem = "";
}
