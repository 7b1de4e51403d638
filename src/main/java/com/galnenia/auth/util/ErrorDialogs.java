/*
 * Builds and shows the error and confirmation dialogs of the auth flow. Most public methods switch
 * on a result enum to pick a string-table key and the buttons for that case, then pass the builder
 * to createDialog, which splits off an optional bracketed title, makes the dialog non-cancelable,
 * shows it and returns it. Each button is a small DialogInterface listener that calls back into
 * the AuthViewController or the GalneniaAuthManager singleton, so the buttons a case picks decide
 * what state the controller is left in.
 */
package com.galnenia.auth.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.view.Window;

import com.galnenia.auth.GalneniaAuthManager;
import com.galnenia.auth.GoogleAuthError;
import com.galnenia.auth.LoginResult;
import com.galnenia.auth.MailRevisionResult;
import com.galnenia.auth.PasswordResetResult;
import com.galnenia.auth.RegistrationResult;
import com.galnenia.auth.view.AuthViewController;
import com.galnenia.auth.view.MessageKey;
import com.galnenia.auth.view.StringTable;

/**
 * Message keys are numbered per flow: Google 001–003, login error 004–010, login result 011–016,
 * registration 017–024 and 039, mail revision 025–034 and 040, password reset 035–038 and 041.
 */
public final class ErrorDialogs {

	/**
	 * A message of the form "[title]body" is shown with a title; otherwise only as a message.
	 */
	private static AlertDialog createDialog(final Builder builder, final String message) {
		// Any '[' turns on title mode: every '[' is removed and the rest split on ']', so
		// "[Oops]Try later" becomes "Oops]Try later", giving title "Oops" and message "Try later";
		// "a[b]c" gives title "ab" and message "c".
		if (message.contains("[")) {
			// split drops trailing empty strings, so t[1] exists only when some text follows the
			// first ']'; text after a second ']' is not shown, e.g. "[A]b]c" shows only "b".
			String[] t = message.replace("[", "").split("]");
			builder.setTitle(t[0]);
			builder.setMessage(t[1]);
		} else {
			builder.setMessage(message);
		}
		final AlertDialog alertDialog = builder.create();
		// Window features can only be requested before the dialog's content is installed on first
		// show, so this call must stay ahead of show().
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside touches cannot close it, so the user leaves only through a button,
		// whose listener sets the controller's next state.
		alertDialog.setCancelable(false);
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * SUCCESS shows nothing and returns null after telling the manager the login started, so
	 * callers must accept null. NETWORK and MAINTENANCE offer Retry, which restarts the cached
	 * login; the other listed errors get an OK that moves the controller to dialog 7 instead of
	 * clearing busy, which is what separates this method from loginResultDialog.
	 */
	public static AlertDialog loginErrorDialog(LoginResult result, AuthViewController controller, Activity activity) {
		AlertDialog d = null;
		if (result == LoginResult.SUCCESS) {
			GalneniaAuthManager.getInstance().onLoginStarted();
		} else {
			final Builder builder = new AlertDialog.Builder(activity);
			String message = "";
			switch (result) {
			case ERROR_NETWORK:
				message = controller.getStringTable().getString("MSG_ERROR_004");
				addRetryButton(controller.getStringTable(), builder);
				addOfficialSiteButton(controller.getStringTable(), controller, builder);
				break;

			case ERROR_MAINTENANCE:
				message = controller.getStringTable().getString("MSG_ERROR_005");
				addRetryButton(controller.getStringTable(), builder);
				addOfficialSiteButton(controller.getStringTable(), controller, builder);
				break;

			case ERROR_NOACCOUNT:
				message = controller.getStringTable().getString("MSG_ERROR_006");
				addErrorStateButton(controller, builder);
				break;

			case ERROR_BAN:
				message = controller.getStringTable().getString("MSG_ERROR_007");
				addErrorStateButton(controller, builder);
				// Contact is added only when the controller has a contact URL; its listener also
				// shows dialog 7, matching the OK beside it.
				addContactErrorButton(controller.getStringTable(), controller, builder);
				break;

			case ERROR_CANNOT_OTHERLOGIN:
				message = controller.getStringTable().getString("MSG_ERROR_008");
				addErrorStateButton(controller, builder);
				addQaCancelButton(controller.getStringTable(), controller, builder);
				break;

			case ERROR_MAILADRESS:
				message = controller.getStringTable().getString("MSG_ERROR_009");
				addErrorStateButton(controller, builder);
				break;

			case ERROR_OTHER:
				message = controller.getStringTable().getString("MSG_ERROR_010");
				addErrorStateButton(controller, builder);
				addContactErrorButton(controller.getStringTable(), controller, builder);
				break;

			// Unlisted results reach createDialog with the empty message and no buttons.
			default:
				break;
			}
			d = createDialog(builder, message);
		}
		return d;
	}

	/**
	 * Every case gets the OK that only clears busy; NETWORK_ERROR adds the official-site button,
	 * and ERROR_NOPARAM_10001 and ERROR_NOASSOBIMOID_40004 add Contact when a contact URL exists.
	 * The result must be non-null, since toString and the switch both dereference it.
	 */
	public static AlertDialog mailRevisionDialog(MailRevisionResult mailRevisionResult, AuthViewController controller, Activity activity) {

		// The same prefix is logged by passwordResetDialog and registrationDialog, so only the
		// enum name tells the lines apart.
		HttpHelper.log("createRegisterAlertDialog:" + mailRevisionResult.toString());

		final Builder builder = new AlertDialog.Builder(activity);
		String message = "";
		switch (mailRevisionResult) {
		case ERROR_NOLOGIN:
			message = controller.getStringTable().getString("MSG_ERROR_025");
			addDismissButton(controller, builder);
			break;

		case ERROR_REGISTERED_40001:
			message = controller.getStringTable().getString("MSG_ERROR_026");
			addDismissButton(controller, builder);
			break;
		case ERROR_SAME_ID_40002:
			message = controller.getStringTable().getString("MSG_ERROR_027");
			addDismissButton(controller, builder);
			break;
		case NETWORK_ERROR:
			message = controller.getStringTable().getString("MSG_ERROR_028");
			addDismissButton(controller, builder);
			addOfficialSiteButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_NOPARAM_10001:
			message = controller.getStringTable().getString("MSG_ERROR_029");
			addDismissButton(controller, builder);
			addContactButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_NOACCOUNT_20001:
			message = controller.getStringTable().getString("MSG_ERROR_030");
			addDismissButton(controller, builder);
			break;
		case ERROR_SENDMAIL_20002:
			message = controller.getStringTable().getString("MSG_ERROR_031");
			addDismissButton(controller, builder);
			break;
		case ERROR_SENDMAIL4_40003:
			message = controller.getStringTable().getString("MSG_ERROR_032");
			addDismissButton(controller, builder);
			break;
		case ERROR_NOASSOBIMOID_40004:
			message = controller.getStringTable().getString("MSG_ERROR_033");
			addDismissButton(controller, builder);
			addContactButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_PASSWORD_40005:
			message = controller.getStringTable().getString("MSG_ERROR_034");
			addDismissButton(controller, builder);
			break;
		case ERROR_MAIL:
			message = controller.getStringTable().getString("MSG_ERROR_040");
			addDismissButton(controller, builder);
			break;

		default:
			break;
		}
		return createDialog(builder, message);
	}

	/**
	 * Keys are paired out of order: ERROR_MAILSERVERTIMEOUT_20001 shows MSG_ERROR_037 and
	 * ERROR_NOACCOUNT_20002 shows MSG_ERROR_036. NETWORK_ERROR adds official site, and the timeout
	 * adds Contact when a URL exists.
	 */
	public static AlertDialog passwordResetDialog(PasswordResetResult result, AuthViewController controller, Activity activity) {

		HttpHelper.log("createRegisterAlertDialog:" + result.toString());

		final Builder builder = new AlertDialog.Builder(activity);
		String message = "";

		switch (result) {

		case NETWORK_ERROR:
			message = controller.getStringTable().getString("MSG_ERROR_035");
			addDismissButton(controller, builder);
			addOfficialSiteButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_MAILSERVERTIMEOUT_20001:
			message = controller.getStringTable().getString("MSG_ERROR_037");
			addDismissButton(controller, builder);
			addContactButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_NOACCOUNT_20002:
			message = controller.getStringTable().getString("MSG_ERROR_036");
			addDismissButton(controller, builder);
			break;
		case ERROR_MAIL_COUNT_40003:
			message = controller.getStringTable().getString("MSG_ERROR_038");
			addDismissButton(controller, builder);
			break;
		case ERROR_MAIL:
			message = controller.getStringTable().getString("MSG_ERROR_041");
			addDismissButton(controller, builder);
			break;

		default:
			break;
		}
		return createDialog(builder, message);
	}

	/**
	 * Every case clears busy through OK; ERROR_REGISTERED_40001 and ERROR_SAME_ID_40002 add the
	 * Q&A button that also shows dialog 7, and NETWORK_ERROR adds official site.
	 * ERROR_PASSWORD_NOSAME uses MSG_ERROR_039, outside the 017–024 run.
	 */
	public static AlertDialog registrationDialog(RegistrationResult result, AuthViewController controller, Activity activity) {

		HttpHelper.log("createRegisterAlertDialog:" + result.toString());

		final Builder builder = new AlertDialog.Builder(activity);
		String message = "";

		switch (result) {
		case ERROR_CHECKMAILERROR:
			message = controller.getStringTable().getString("MSG_ERROR_017");
			addDismissButton(controller, builder);
			break;
		case ERROR_PASSWORD_CHARS:
			message = controller.getStringTable().getString("MSG_ERROR_018");
			addDismissButton(controller, builder);
			break;
		case ERROR_PASSWORD_CHARCOUNT:
			message = controller.getStringTable().getString("MSG_ERROR_019");
			addDismissButton(controller, builder);
			break;
		case NETWORK_ERROR:
			message = controller.getStringTable().getString("MSG_ERROR_020");
			addDismissButton(controller, builder);
			addOfficialSiteButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_PARAM_10001:
			message = controller.getStringTable().getString("MSG_ERROR_021");
			addDismissButton(controller, builder);
			break;
		case ERROR_REGISTERED_40001:
			message = controller.getStringTable().getString("MSG_ERROR_022");
			addDismissButton(controller, builder);
			addQaCancelButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_SAME_ID_40002:
			message = controller.getStringTable().getString("MSG_ERROR_023");
			addDismissButton(controller, builder);
			addQaCancelButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_MAIL_40003:
			message = controller.getStringTable().getString("MSG_ERROR_024");
			addDismissButton(controller, builder);
			break;
		case ERROR_PASSWORD_NOSAME:
			message = controller.getStringTable().getString("MSG_ERROR_039");
			addDismissButton(controller, builder);
			break;
		default:
			break;
		}
		return createDialog(builder, message);
	}

	/**
	 * ERROR_CANT_FIND_GOOGLE_ACCOUNT gets an OK that reports that same error to the manager's
	 * listener; ERROR_NETWORK, ERROR_GALNENIA_ID and ERROR_GALNENIA_TOKEN share MSG_ERROR_001 with
	 * retry and official site, and MAINTENANCE has its own key with the same two buttons.
	 */
	public static AlertDialog googleAuthDialog(GoogleAuthError authError, AuthViewController controller, Activity activity) {
		final Builder builder = new AlertDialog.Builder(activity);
		String message = "";
		switch (authError) {
		case ERROR_CANT_FIND_GOOGLE_ACCOUNT:
			message = controller.getStringTable().getString("MSG_ERROR_003");
			builder.setPositiveButton("OK", new FindGoogleAccountListener());
			break;

		case ERROR_NETWORK:
			message = commonErrorMessage(controller, builder);
			break;
		case ERROR_GALNENIA_ID:
			message = commonErrorMessage(controller, builder);
			break;
		case ERROR_GALNENIA_TOKEN:
			message = commonErrorMessage(controller, builder);
			break;

		case MAINTENANCE:
			message = controller.getStringTable().getString("MSG_ERROR_002");
			addRetryButton(controller.getStringTable(), builder);
			addOfficialSiteButton(controller.getStringTable(), controller, builder);
			break;

		default:
			break;
		}
		return createDialog(builder, message);
	}

	/**
	 * Confirmation with no result enum: the MSG_CONFIRM_UPDATE_MAIL text and one OK that clears
	 * busy.
	 */
	public static AlertDialog updateMailDialog(AuthViewController controller, Activity activity) {
		final Builder builder = new AlertDialog.Builder(activity);
		addDismissButton(controller, builder);
		return createDialog(builder, controller.getStringTable().getString(MessageKey.MSG_CONFIRM_UPDATE_MAIL));
	}

	public static AlertDialog passwordResetConfirmDialog(String email, AuthViewController controller, Activity activity) {
		// The email fills the template's format specifier; String.format ignores surplus
		// arguments, so a template without one shows no address. Formatting runs before
		// createDialog, so an email containing '[' or ']' takes part in the title split.
		final String message = String.format(controller.getStringTable().getString(MessageKey.MSG_RESET_CONFIRM), email);
		final Builder builder = new AlertDialog.Builder(activity);
		addDismissButton(controller, builder);
		return createDialog(builder, message);
	}

	/**
	 * Adds retry and official-site buttons to the builder as a side effect and returns
	 * MSG_ERROR_001, so the caller must keep the returned text as its message.
	 */
	private static String commonErrorMessage(AuthViewController controller, Builder builder) {
		final String message;
		message = controller.getStringTable().getString("MSG_ERROR_001");
		addRetryButton(controller.getStringTable(), builder);
		addOfficialSiteButton(controller.getStringTable(), controller, builder);
		return message;
	}

	/**
	 * The builder holds one positive and one negative button and a later set call replaces the
	 * earlier one; retry, dismiss and error-state OK always take the positive slot, official site,
	 * contact and Q&A the negative one, so each case ends with at most one of each.
	 */
	private static void addRetryButton(StringTable stringTable, Builder builder) {
		builder.setPositiveButton(stringTable.getString(MessageKey.MSG_NETWORK_RETRY), new RetryListener());
	}

	private static void addOfficialSiteButton(StringTable stringTable, AuthViewController controller, Builder builder) {
		builder.setNegativeButton(stringTable.getString(MessageKey.MSG_OFFICIALSITE), new OfficialSiteListener(controller));
	}

	/**
	 * Errors here get the OK that only clears busy, unlike loginErrorDialog's move to dialog 7,
	 * and SUCCESS gets its own dialog instead of null.
	 */
	public static AlertDialog loginResultDialog(LoginResult result, AuthViewController controller, Activity activity) {

		final Builder builder = new AlertDialog.Builder(activity);
		String message = "";
		switch (result) {
		case SUCCESS:
			// The controller's dialog is dismissed first; starting the login waits for the OK
			// press in LoginSuccessListener, whereas loginErrorDialog calls onLoginStarted at
			// once.
			controller.dismissDialog();
			message = controller.getStringTable().getString("MSG_LOGIN_SUCCESS");
			builder.setPositiveButton("OK", new LoginSuccessListener(controller));
			break;
		case ERROR_BAN:
			message = controller.getStringTable().getString("MSG_ERROR_013");
			addDismissButton(controller, builder);
			addContactButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_CANNOT_OTHERLOGIN:
			message = controller.getStringTable().getString("MSG_ERROR_014");
			addDismissButton(controller, builder);
			// Plain Q&A button: it clears busy and opens Q&A, unlike addQaCancelButton, which also
			// shows state 7.
			builder.setNegativeButton(controller.getStringTable().getString(MessageKey.MSG_QA), new QaListener(controller));
			break;
		case ERROR_MAILADRESS:
			message = controller.getStringTable().getString("MSG_ERROR_015");
			addDismissButton(controller, builder);
			break;
		case ERROR_NETWORK:
			message = controller.getStringTable().getString("MSG_ERROR_011");
			addDismissButton(controller, builder);
			addOfficialSiteButton(controller.getStringTable(), controller, builder);
			break;
		case ERROR_NOACCOUNT:
			message = controller.getStringTable().getString("MSG_ERROR_012");
			addDismissButton(controller, builder);
			break;
		case ERROR_OTHER:
			message = controller.getStringTable().getString("MSG_ERROR_016");
			addDismissButton(controller, builder);
			addContactButton(controller.getStringTable(), controller, builder);
			break;
		default:
			// 対応してないエラーはセットしない
			break;
		}
		return createDialog(builder, message);
	}

	/**
	 * Like QaListener it clears busy, and it shows controller dialog 7 under the Q&A.
	 */
	private static void addQaCancelButton(StringTable stringTable, AuthViewController controller, Builder builder) {
		builder.setNegativeButton(stringTable.getString(MessageKey.MSG_QA), new QaCancelListener(controller));
	}

	/**
	 * Every OK button in this class uses the literal "OK" label rather than a string-table entry;
	 * this one only clears busy.
	 */
	private static void addDismissButton(AuthViewController controller, Builder builder) {
		builder.setPositiveButton("OK", new DismissListener(controller));
	}

	private static void addContactButton(StringTable stringTable, AuthViewController controller, Builder builder) {
		// Contact is optional: without a contact URL the case keeps only its positive button.
		if (controller.hasContactUrl()) {
			builder.setNegativeButton(stringTable.getString(MessageKey.MSG_CONTACT), new ContactListener(controller));
		}
	}

	/**
	 * OK that moves to dialog 7 without clearing busy; only loginErrorDialog uses it.
	 */
	private static void addErrorStateButton(AuthViewController controller, Builder builder) {
		builder.setPositiveButton("OK", new ErrorStateListener(controller));
	}

	private static void addContactErrorButton(StringTable stringTable, AuthViewController controller, Builder builder) {
		// Same URL check as addContactButton, but this listener shows dialog 7 before the contact
		// view and does not clear busy.
		if (controller.hasContactUrl()) {
			builder.setNegativeButton(stringTable.getString(MessageKey.MSG_CONTACT), new ContactErrorListener(controller));
		}
	}

}
