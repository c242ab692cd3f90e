// Stand-in for Play In-App Review (com.google.android.play.core.review): the token of a granted
// review request.
package com.google.android.play.core.review;

public class ReviewInfo {
}
