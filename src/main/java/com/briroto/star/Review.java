/*
 * Starts the Play in-app review flow by asking the review manager for a ReviewInfo and, when that
 * task succeeds, launching the flow on the given activity. Both steps are asynchronous and only
 * log their outcome.
 */
package com.briroto.star;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class Review
{
    public static void review(Context context)
    {
        // Launching the flow needs an Activity, so other contexts only log an error.
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;

            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // Runs when the request task finishes, whether or not it succeeded.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful())
                {
                    Log.i("Review", "Request review flow");
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    // Only logs; flowTask's result is not inspected.
                    flow.addOnCompleteListener(flowTask -> {
                        Log.i("Review", "Review flow complete");
                    });
                }
                else
                {
                    // There was some problem, log or handle the error code.
                    Log.e("Review", "Request review flow failed");
                }
            });
        }
        else
        {
            Log.e("Review", "context not activity ");
        }
    }
}
