/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener: called on the
 * main thread with the exception of a Task that failed.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {

    void onFailure(@NonNull Exception e);
}
