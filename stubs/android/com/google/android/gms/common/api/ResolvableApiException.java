// Stand-in for com.google.android.gms.common.api.ResolvableApiException (Google Play services): a failure the user can fix on a screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;

public class ResolvableApiException extends ApiException {
    private final Intent resolution;

    /** The resolution is the screen that lets the user fix the cause, e.g. the location settings. */
    public ResolvableApiException(Status status, Intent resolution) {
        super(status);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }
}
