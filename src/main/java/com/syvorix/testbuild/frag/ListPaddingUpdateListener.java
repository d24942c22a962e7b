/*
 * Animation update listener that applies each Integer frame of a ValueAnimator as the top padding
 * of RecentFragment's listContainer, with the other three sides set to zero.
 */
package com.syvorix.testbuild.frag;

import android.animation.ValueAnimator;

class ListPaddingUpdateListener implements ValueAnimator.AnimatorUpdateListener{
    final RecentFragment fragment;

    ListPaddingUpdateListener(RecentFragment recentfragment)
    {
        fragment = recentfragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator)
    {
        fragment.listContainer.setPadding(0, ((Integer)valueanimator.getAnimatedValue()).intValue(), 0, 0);
    }
}
