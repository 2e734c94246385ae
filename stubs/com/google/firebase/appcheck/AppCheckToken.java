// Stand-in for com.google.firebase.appcheck.AppCheckToken.
package com.google.firebase.appcheck;

public abstract class AppCheckToken {
}
