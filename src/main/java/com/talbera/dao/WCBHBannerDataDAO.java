package com.talbera.dao;

import java.util.ArrayList;

public class WCBHBannerDataDAO {

	/**
	 * One list held statically and shared by every caller in the process; nothing in this class
	 * clears it.
	 */
	public static ArrayList<WCBHBannerDataDAO> mWCBHBannerDataDAOArrayList = new ArrayList<WCBHBannerDataDAO>();

	private String mWCBHBannerName, mWCBHBannerURL, mWCBHBannersDirectURl;

	public String getWCBHBannerName() {
		return mWCBHBannerName;
	}

	public void setWCBHBannerName(String mWCBHBannerName) {
		this.mWCBHBannerName = mWCBHBannerName;
	}

	public String getWCBHBannerURL() {
		return mWCBHBannerURL;
	}

	public void setWCBHBannerURL(String mWCBHBannerURL) {
		this.mWCBHBannerURL = mWCBHBannerURL;
	}

	/**
	 * The LinkURl getter and setter read and write mWCBHBannersDirectURl.
	 */
	public String getWCBHBannersLinkURl() {
		return mWCBHBannersDirectURl;
	}

	public void setWCBHBannersLinkURl(String mWCBHBannersDirectURl) {
		this.mWCBHBannersDirectURl = mWCBHBannersDirectURl;
	}

}
