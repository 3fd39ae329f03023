package com.welmerex.gaea.client.html.js;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * A contact of the phone's address book as getVcardsAsyn hands it to script, with its phone
 * numbers, e-mail addresses and group.
 */
public class JSVcardValue extends ScriptableObject {

	private static final long serialVersionUID = -4406218830921417160L;

	/** The contact's numbers, {@link JSVcardPhoneInfoValue} each. */
	public ArrayList<JSVcardPhoneInfoValue> phones = new ArrayList<JSVcardPhoneInfoValue>();

	/** The contact's addresses, {@link JSVcardEmailInfoValue} each. */
	public ArrayList<JSVcardEmailInfoValue> emails = new ArrayList<JSVcardEmailInfoValue>();

	private String id_;
	private String name_;
	private String mobile_;
	private String address_;
	private String email_;
	private String birthday_;
	private String company_;
	private JSVcardGroupInfoValue groupInfo_;

	public String jsGet_id() {
		return id_;
	}

	public void jsSet_id(String value) {
		this.id_ = value;
	}

	public String jsGet_name() {
		return name_;
	}

	public void jsSet_name(String value) {
		this.name_ = value;
	}

	public String jsGet_mobile() {
		return mobile_;
	}

	public void jsSet_mobile(String value) {
		this.mobile_ = value;
	}

	public String jsGet_address() {
		return address_;
	}

	public void jsSet_address(String value) {
		this.address_ = value;
	}

	public String jsGet_email() {
		return email_;
	}

	public void jsSet_email(String value) {
		this.email_ = value;
	}

	public String jsGet_birthday() {
		return birthday_;
	}

	public void jsSet_birthday(String value) {
		this.birthday_ = value;
	}

	public String jsGet_company() {
		return company_;
	}

	public void jsSet_company(String value) {
		this.company_ = value;
	}

	public JSVcardGroupInfoValue jsGet_groupInfo() {
		return groupInfo_;
	}

	public void jsSet_groupInfo(JSVcardGroupInfoValue value) {
		this.groupInfo_ = value;
	}

	/** The numbers as a script array. */
	public Object jsGet_phones() {
		return new NativeArray(phones.toArray());
	}

	/** The addresses as a script array. */
	public Object jsGet_emails() {
		return new NativeArray(emails.toArray());
	}

	@Override
	public String getClassName() {
		return "JSVcardValue";
	}
}
