// Stand-in for Firebase Authentication's FirebaseUser (the library is not served). The app only holds a
// reference to it; no user is signed in through the stand-in FirebaseAuth, so none is ever made.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
