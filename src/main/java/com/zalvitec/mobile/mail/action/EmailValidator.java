package com.zalvitec.mobile.mail.action;

import android.widget.AutoCompleteTextView;

import com.zalvitec.mobile.utils.email.EmailAddress;
import com.zalvitec.mobile.utils.email.InvalidEmailException;

import java.util.regex.Pattern;

/**
 * isValid(String) checks a bare e-mail address (local part @ domain; the domain may be a single
 * label such as "localhost"). As a recipient field's validator, isValid(CharSequence) also takes
 * the "Name <addr>" form of a recipient token, and fixText drops tokens that are not addresses.
 */
public class EmailValidator implements AutoCompleteTextView.Validator {

	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*");

	public static boolean isValid(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	@Override
	public boolean isValid(CharSequence text) {
		try {
			return text != null && isValid(new EmailAddress(text.toString()).getAddress());
		} catch (InvalidEmailException e) {
			return false;
		}
	}

	@Override
	public CharSequence fixText(CharSequence invalidText) {
		return "";
	}
}
