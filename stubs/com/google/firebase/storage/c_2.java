// Stand-in for Firebase Storage's storage task (c_2 in the callers), which only name its
// snapshot type c_2.a: what a finished download hands its success listeners.
package com.google.firebase.storage;

public class c_2 {
    public static class a {
    }
}
