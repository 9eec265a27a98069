package com.telraria.magicbox.common.validation;

import android.util.Patterns;

/**
 * Checks of user input.
 */
public class ValidationUtil {

	/** True for a well-formed e-mail address. */
	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
