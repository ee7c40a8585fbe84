/*
 * Holds one phone contact: id, display name, number, sort key, photo id and lookup key.
 * ContactHomeAdapter takes the section letter from displayName and shows displayName and phoneNum.
 */
package com.pridavio.rrhl.data;

/**
 * 手机联系人
 */
public class ContactBean {

	private int contactId;
	private String displayName;
	private String phoneNum;
	private String sortKey;
	/**
	 * Boxed, so it can be null, unlike the int contactId, which is 0 when unset.
	 */
	private Long photoId;
	private String lookUpKey;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public String getLookUpKey() {
		return lookUpKey;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}
}
