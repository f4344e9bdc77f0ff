/*
 * Holds a banner's name and two URL strings as plain get/set properties, plus one static list that
 * any code can fill with these holders.
 */
package com.talbera.dao;

import java.util.ArrayList;

public class WCBHBannerDataDAO {

	/**
	 * One list shared across the whole process. This class never fills or clears it, so it holds
	 * whatever other code last put there.
	 */
	public static ArrayList<WCBHBannerDataDAO> mWCBHBannerDataDAOArrayList = new ArrayList<WCBHBannerDataDAO>();

	private String mWCBHBannerName, mWCBHBannerURL, mWCBHBannersLinkURl;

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

	public String getWCBHBannersLinkURl() {
		return mWCBHBannersLinkURl;
	}

	public void setWCBHBannersLinkURl(String mWCBHBannersLinkURl) {
		this.mWCBHBannersLinkURl = mWCBHBannersLinkURl;
	}

}
