/*
 * Holds one convention promo entry, with a static list shared by all code that reads promos.
 * Setters store values unchanged, so nulls pass through.
 */
package com.talbera.dao;

import java.util.ArrayList;

public class ConventionPromoDAO {

	private String mPromoImageURL;
	private String mPromoPageType;
	private String mPromoURLTypeName;
	/**
	 * Boxed, so it can be null; unboxing a null ID into a long throws NullPointerException.
	 */
	private Long mEventID;
	private String mPromoURL;
	
	/**
	 * Created eagerly, so it is not null unless reassigned, and it is shared by every caller.
	 */
	public static ArrayList<ConventionPromoDAO> mConventionPromoDAOArrayList = new ArrayList<ConventionPromoDAO>();

	public String getPromoImageURL() {
		return mPromoImageURL;
	}

	public void setPromoImageURL(String mPromoImageURL) {
		this.mPromoImageURL = mPromoImageURL;
	}

	public String getPromoPageType() {
		return mPromoPageType;
	}

	public void setPromoPageType(String mPromoPageType) {
		this.mPromoPageType = mPromoPageType;
	}

	public String getPromoURLTypeName() {
		return mPromoURLTypeName;
	}

	public void setPromoURLTypeName(String mPromoURLTypeName) {
		this.mPromoURLTypeName = mPromoURLTypeName;
	}

	public Long getEventID() {
		return mEventID;
	}

	public void setEventID(Long mEventID) {
		this.mEventID = mEventID;
	}

	public String getPromoURL() {
		return mPromoURL;
	}

	public void setPromoURL(String mPromoURL) {
		this.mPromoURL = mPromoURL;
	}

}
