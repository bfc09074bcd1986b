package com.google.android.play.core.review;

/** Stand-in for Play In-App Review (an app-store service): the token of one review flow. */
public class ReviewInfo
{
}
