/*
 * Holds one buzz feed entry as plain fields, with a static list meant to hold all loaded entries.
 * Each String setter stores null as an empty string, so a getter returns non-null once its field
 * is set, but a field never set stays null.
 */
package com.talbera.dao;

import java.util.ArrayList;

public class AllBuzzDAO {

	private String mTitle;
	private String mDescription;
	private String mLink;
	private String mCreatorName;
	private String mThumbnailURL;
	private String mFeedLink;
	private String mFeedID;
	private int mType;
	private String mPublishedTime;

	/**
	 * Not initialized here, so it is null until some code assigns a list.
	 */
	public static ArrayList<AllBuzzDAO> allBuzzDAOArrayList;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		// For example, setTitle(null) makes getTitle return "" rather than null.
		this.mTitle = mTitle == null ? "" : mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription == null ? "" : mDescription;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String mLink) {
		this.mLink = mLink == null ? "" : mLink;
	}

	public String getCreatorName() {
		return mCreatorName;
	}

	public void setCreatorName(String mCreatorName) {
		this.mCreatorName = mCreatorName == null ? "" : mCreatorName;
	}

	public String getThumbnailURL() {
		return mThumbnailURL;
	}

	public void setThumbnailURL(String mThumbnailURL) {
		this.mThumbnailURL = mThumbnailURL == null ? "" : mThumbnailURL;
	}

	public String getFeedLink() {
		return mFeedLink;
	}

	public void setFeedLink(String mFeedLink) {
		this.mFeedLink = mFeedLink == null ? "" : mFeedLink;
	}

	public String getFeedID() {
		return mFeedID;
	}

	public void setFeedID(String mFeedID) {
		this.mFeedID = mFeedID == null ? "" : mFeedID;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		// The int type has no null case and defaults to 0 when unset.
		this.mType = mType;
	}

	public String getPublishedTime() {
		return mPublishedTime;
	}

	public void setPublishedTime(String mPublishedTime) {
		this.mPublishedTime = mPublishedTime == null ? "" : mPublishedTime;
	}

}
