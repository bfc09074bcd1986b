package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play In-App Review (an app-store service): every flow is granted and completes at once. */
public class ReviewManager
{
    public Task<ReviewInfo> requestReviewFlow()
    {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
    {
        Log.i("PlayReview", "review flow shown over " + activity.getClass().getName());
        return Tasks.forResult(null);
    }
}
