/*
 * Creates ready-to-start view animations: a fade between two alpha values and slides that move a
 * view into or out of its own position. Each slide is a TranslateAnimation whose values are
 * fractions of the parent's size, so 1.0 is one full parent width or height and the sign sets the
 * direction. All slides use an AccelerateInterpolator, so they start slow and speed up. Nothing is
 * started here; callers attach the returned animation to a view.
 */
package com.velritec.fgsdk.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils2 {
    public static Animation createFadeAnimation(float fromAlpha, float toAlpha, long nDuration) {
        // Alpha runs from fromAlpha to toAlpha over nDuration milliseconds; no interpolator is
        // set, so the platform default applies.
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(nDuration);
        return animation;
    }

    public static Animation slideInFromTopLeft(long nDuration) {
        // Starts one parent width to the left and one parent height above, and ends at the view's
        // own place, so the view comes in diagonally from the top left.
        Animation inFromLowerLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLowerLeft.setDuration(nDuration);
        // Applied to every slide here, so each one starts slowly and speeds up.
        inFromLowerLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLowerLeft;
    }

    public static Animation slideOutToTopLeft(long nDuration) {
        // Moves from the view's own place to one parent width left and one parent height up, so it
        // leaves toward the top left.
        Animation inFromLowerLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        inFromLowerLeft.setDuration(nDuration);
        inFromLowerLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLowerLeft;
    }

    public static Animation slideInFromBottomLeft(long nDuration) {
        // X starts at -1 and Y at +1, meaning one parent height below, so the view comes in
        // diagonally from the bottom left.
        Animation inFromLowerLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLowerLeft.setDuration(nDuration);
        inFromLowerLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLowerLeft;
    }

    public static Animation slideOutToBottomLeft(long nDuration) {
        // Ends at X -1 and Y +1, so the view leaves toward the bottom left.
        Animation inFromLowerLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        inFromLowerLeft.setDuration(nDuration);
        inFromLowerLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLowerLeft;
    }

    public static Animation slideInFromLeft(long nDuration) {
        // Y stays at 0, so this is a purely horizontal slide in from one parent width to the left.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(nDuration);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    public static Animation slideOutToLeft(long nDuration) {
        // Horizontal only, ending one parent width to the left.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(nDuration);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    public static Animation slideInFromRight(long nDuration) {
        // Horizontal only, starting one parent width to the right.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(nDuration);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    public static Animation slideOutToRight(long nDuration) {
        // Horizontal only, ending one parent width to the right.
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(nDuration);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

}
