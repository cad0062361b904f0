package com.zalvitec.mobile.database;

/**
 * Result status of a create/update operation.
 */
public enum OperationStatus {
	SUCCESS(0),
	FAIL(1),
	DELETE(2);

	private final int code;

	OperationStatus(int code) {
		this.code = code;
	}

	/**
	 * Codes are explicit, so reordering the constants leaves getCode values unchanged, unlike
	 * ordinal().
	 */
	public int getCode() {
		return code;
	}

}
