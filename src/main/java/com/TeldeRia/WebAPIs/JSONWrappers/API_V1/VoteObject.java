package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

/**
 * Result of a vote: whether the request succeeded, and whether it added a new vote or changed an
 * earlier one.
 */
public class VoteObject extends BaseGsonEntity {

	boolean success;
	boolean added;
	boolean changed;

	public boolean isSuccess() {
		return success;
	}

	public boolean isAdded() {
		return added;
	}

	public boolean isChanged() {
		return changed;
	}
}
