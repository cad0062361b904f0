package com.zalvitec.mobile.utils.email;

/**
 * An address written as "addr", "Name <addr>" or "\"Name\" <addr>".
 */
public class EmailAddress {

	private final String personalName;
	private final String address;

	public EmailAddress(String text) throws InvalidEmailException {
		String s = text == null ? "" : text.trim();
		int lt = s.lastIndexOf('<');
		if (lt >= 0 && s.endsWith(">")) {
			String name = s.substring(0, lt).trim();
			if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
				name = name.substring(1, name.length() - 1).trim();
			}
			personalName = name.length() > 0 ? name : null;
			address = s.substring(lt + 1, s.length() - 1).trim();
		} else {
			personalName = null;
			address = s;
		}
		int at = address.indexOf('@');
		if (at <= 0 || at == address.length() - 1) {
			throw new InvalidEmailException(text);
		}
	}

	/** The display name, or null when there is none. */
	public String getPersonalName() {
		return personalName;
	}

	public String getAddress() {
		return address;
	}
}
