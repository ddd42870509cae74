/*
 * Stand-in for Firebase, whose push service can't be had here: the result of an instance-id
 * request.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
