/*
 * Holds one Instagram photo: image URLs at three sizes, caption text, like and comment data, and
 * static fields shared by every instance. Comments are stored as three parallel lists (text,
 * commenter name and commenter picture URL), which InstagramCommentsListAdapter reads by one
 * common index. The static list of all photos feeds ImageGridAdapter.
 */
package com.talbera.dao;

import java.util.ArrayList;

public class InstagramDAO {

	private String mId;
	private String mStandResolutionImageURL;
	private String mLowResolutionImageURL;
	private String mThumbnailImageURL;
	private String mText;
	/**
	 * The list getters return these fields themselves, not copies, so changes made through them
	 * alter this object.
	 */
	private ArrayList<String> mCommentsArrayList = new ArrayList<String>();
	private ArrayList<String> mLikesArrayList = new ArrayList<String>();
	private boolean mUserLiked;
	private String mCreatedTime;
	/**
	 * The two counts are set independently and are not kept equal to the sizes of the like and
	 * comment lists.
	 */
	private int mLikesCount;
	private int mCommentsCount;

	/**
	 * Parallel to mCommentsArrayList: addComment, addUserProfileName and addUserProfilePicURL must
	 * be called together for each comment, or a lookup at one index returns another comment's data
	 * or throws IndexOutOfBoundsException.
	 */
	private ArrayList<String> mUserProfileNameArrayList = new ArrayList<String>();
	private ArrayList<String> mUserProfilePicURLArrayList = new ArrayList<String>();

	/**
	 * Static, so one value is shared by all photos rather than stored per photo.
	 */
	public static String mUserName = null;
	public static String mUserProfileImageURL = null;

	/**
	 * Null until assigned; ImageGridAdapter.getCount replaces a null with an empty list.
	 */
	public static ArrayList<InstagramDAO> mInstagramDAOArrayList;

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getStandResolutionImageURL() {
		return mStandResolutionImageURL;
	}

	public void setStandResolutionImageURL(String mStandResolutionImageURL) {
		this.mStandResolutionImageURL = mStandResolutionImageURL;
	}

	public String getLowResolutionImageURL() {
		return mLowResolutionImageURL;
	}

	public void setLowResolutionImageURL(String mLowResolutionImageURL) {
		this.mLowResolutionImageURL = mLowResolutionImageURL;
	}

	public String getThumbnailImageURL() {
		return mThumbnailImageURL;
	}

	public void setThumbnailImageURL(String mThumbnailImageURL) {
		this.mThumbnailImageURL = mThumbnailImageURL;
	}

	public String getText() {
		return mText;
	}

	public void setText(String mText) {
		this.mText = mText;
	}

	public ArrayList<String> getCommentsArrayList() {
		return mCommentsArrayList;
	}

	public void addComment(String mComment) {
		this.mCommentsArrayList.add(mComment);
	}

	public ArrayList<String> getLikesArrayList() {
		return mLikesArrayList;
	}

	/**
	 * Appends one like, the same way addComment appends a comment.
	 */
	public void addLike(String mLike) {
		this.mLikesArrayList.add(mLike);
	}

	public boolean getUserLiked() {
		return mUserLiked;
	}

	public void setUserLiked(boolean mUserLiked) {
		this.mUserLiked = mUserLiked;
	}

	public String getCreatedTime() {
		return mCreatedTime;
	}

	public void setCreatedTime(String mCreatedTime) {
		this.mCreatedTime = mCreatedTime;
	}

	public int getLikesCount() {
		return mLikesCount;
	}

	public void setLikesCount(int mLikesCount) {
		this.mLikesCount = mLikesCount;
	}

	public int getCommentsCount() {
		return mCommentsCount;
	}

	public void setCommentsCount(int mCommentsCount) {
		this.mCommentsCount = mCommentsCount;
	}

	public ArrayList<String> getUserProfilePicURLArrayList() {
		return mUserProfilePicURLArrayList;
	}

	public void addUserProfilePicURL(String mUserProfilePicURL) {
		this.mUserProfilePicURLArrayList.add(mUserProfilePicURL);
	}

	public ArrayList<String> getUserProfileNameArrayList() {
		return mUserProfileNameArrayList;
	}

	public void addUserProfileName(String mUserProfileName) {
		this.mUserProfileNameArrayList.add(mUserProfileName);
	}
}
