/*
 * Signals that the user aborted an action, carrying the theme bundle's text under key
 * UserActionAbort.
 */
package zenraro.application.user;

import zenraro.NetException;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

/**
 * This class represents an exception caused by a user action.
 */
public final class UserActionAbortException
	extends AbortException {

    public
    UserActionAbortException() {
        super( ThemeManager.getInstance().getResourceBundle().getString(
		"UserActionAbort" ));
    }



    public String
    getMessage() {
        // The text is looked up again on every call, so it follows the bundle in use at that
        // moment.
        return ThemeManager.getInstance().getResourceBundle().getString(
		"UserActionAbort" );
    }


}
