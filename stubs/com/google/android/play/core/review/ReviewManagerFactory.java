package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play In-App Review (an app-store service). */
public class ReviewManagerFactory
{
    public static ReviewManager create(Context context)
    {
        return new ReviewManager();
    }
}
