package com.ixlero.ownsdk.UI.auth;

import com.ixlero.ownsdk.UI.Register.LoginFragment;

/** The login screen for the other auth_design; it is LoginFragment's screen (the tab index is the callers' and not used). */
public class AuthFragment extends LoginFragment {

    public AuthFragment(boolean isSignUp, boolean isFromDashboard, boolean isFromTabs, int tab) {
        super(isSignUp, isFromDashboard, isFromTabs);
    }

    public AuthFragment(boolean isSignUp, boolean isFromDashboard, boolean isFromTabs, String activationUrl, int tab) {
        super(isSignUp, isFromDashboard, isFromTabs, activationUrl);
    }
}
