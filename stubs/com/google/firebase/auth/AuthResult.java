// Stand-in for the Firebase Auth sign-in result; the app only names the type.
package com.google.firebase.auth;

public interface AuthResult {
}
