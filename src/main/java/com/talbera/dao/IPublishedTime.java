/*
 * Gives implementing types mutual ordering and a String publish-date accessor.
 */
package com.talbera.dao;

public interface IPublishedTime extends Comparable<IPublishedTime> {
	
	public String getPublishDateInMillis();
	
}
