/*
 * Mutable holder for an id, a name, a running count and a first-image string, read and written
 * through plain getters and setters.
 */
package com.zalvitec.mobile.bizbean.messenger;

public class BucketInfo {
	private int buckeId;
	private String name;
	private int total;
	private String firstImage;

	public int getBuckeId() {
		return buckeId;
	}

	public String getFirstImage() {
		return firstImage;
	}

	public String getName() {
		return name;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Adds to the current count instead of replacing it: a total of 3 after increaseTotal(2)
	 * becomes 5.
	 */
	public void increaseTotal(int total) {
		this.total += total;
	}

	public void setBuckeId(int buckeId) {
		this.buckeId = buckeId;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
