/*
 * Contract for handling an activity's permission request result; RequestPermissionsResultSetApp
 * returns true only when every permission was granted.
 */
package com.velroto.moa.util.permissions.requestresult;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface IRequestPermissionsResult {
    boolean doRequestPermissionsResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults, int requestCode);
}
