// Stand-in for Firebase Authentication's FirebaseAuth (the library is not served). A sign-in service:
// not rebuilt here; no user is ever signed in through it, so getCurrentUser() is null and signOut() has
// nothing to end. Only the members the app calls.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void signOut() {
    }
}
