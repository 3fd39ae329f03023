package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the phone book for scripts: every contact with its phones, mails, address, company,
 * birthday and group, or only names and phone numbers ("basic"), optionally limited to a group.
 */
public class VcardUtil {

	public static ArrayList<VcardEntity> getAllVcards(Activity activity) {
		return read(activity, null, false);
	}

	public static ArrayList<VcardEntity> getBasicVcards(Activity activity) {
		return read(activity, null, true);
	}

	public static ArrayList<VcardEntity> getVcardsByGroup(Activity activity, String groupId, boolean basic) {
		return read(activity, groupId, basic);
	}

	private static ArrayList<VcardEntity> read(Activity activity, String groupId, boolean basic) {
		ContentResolver resolver = activity.getContentResolver();
		LinkedHashMap<String, VcardEntity> contacts = new LinkedHashMap<String, VcardEntity>();
		ArrayList<String> members = groupId == null ? null : groupMembers(resolver, groupId);
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2}, null, null,
				ContactsContract.Data.CONTACT_ID);
		if (cursor == null) {
			return new ArrayList<VcardEntity>();
		}
		try {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				if (members != null && !members.contains(id)) {
					continue;
				}
				VcardEntity entity = contacts.get(id);
				if (entity == null) {
					entity = new VcardEntity();
					entity.id = id;
					contacts.put(id, entity);
				}
				String mime = cursor.getString(1);
				String value = cursor.getString(2) == null ? "" : cursor.getString(2);
				int type = cursor.isNull(3) ? 0 : cursor.getInt(3);
				if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					entity.name = value;
				} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					putPhone(entity, type, value);
				} else if (basic) {
					continue;
				} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
					putEmail(entity, type, value);
				} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
					entity.address = value;
				} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
					entity.company = value;
				} else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime) && type == CommonDataKinds.Event.TYPE_BIRTHDAY) {
					entity.birthday = value;
				} else if (CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
					entity.groupId = value;
					readGroup(resolver, entity);
				}
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<VcardEntity>(contacts.values());
	}

	private static void putPhone(VcardEntity entity, int type, String number) {
		switch (type) {
			case CommonDataKinds.Phone.TYPE_MOBILE:
				entity.mobile = number;
				break;
			case CommonDataKinds.Phone.TYPE_HOME:
				entity.homePhone = number;
				break;
			case CommonDataKinds.Phone.TYPE_WORK:
				entity.workPhone = number;
				break;
			case CommonDataKinds.Phone.TYPE_CAR:
				entity.carPhone = number;
				break;
			case CommonDataKinds.Phone.TYPE_FAX_HOME:
			case CommonDataKinds.Phone.TYPE_FAX_WORK:
			case CommonDataKinds.Phone.TYPE_OTHER_FAX:
				entity.fax = number;
				break;
			case CommonDataKinds.Phone.TYPE_PAGER:
			case CommonDataKinds.Phone.TYPE_WORK_PAGER:
				entity.pager = number;
				break;
			case CommonDataKinds.Phone.TYPE_OTHER:
				entity.otherPhone = number;
				break;
			default:
				entity.telephone = number;
		}
	}

	private static void putEmail(VcardEntity entity, int type, String mail) {
		if (type == CommonDataKinds.Email.TYPE_HOME) {
			entity.homeEmail = mail;
		} else if (type == CommonDataKinds.Email.TYPE_WORK) {
			entity.workEmail = mail;
		} else if (type == CommonDataKinds.Email.TYPE_OTHER) {
			entity.otherEmail = mail;
		} else if (entity.email.length() == 0) {
			entity.email = mail;
		}
	}

	private static void readGroup(ContentResolver resolver, VcardEntity entity) {
		Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {ContactsContract.Groups.TITLE,
				ContactsContract.Groups.SYSTEM_ID}, ContactsContract.Groups._ID + "=?", new String[] {entity.groupId}, null);
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				entity.groupName = cursor.getString(0) == null ? "" : cursor.getString(0);
				entity.groupIsSystem = cursor.isNull(1) ? "false" : "true";
			}
		} finally {
			cursor.close();
		}
	}

	private static ArrayList<String> groupMembers(ContentResolver resolver, String groupId) {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.CONTACT_ID},
				ContactsContract.Data.MIMETYPE + "=? AND " + CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
				new String[] {CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId}, null);
		if (cursor == null) {
			return ids;
		}
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}
}
