/*
 * Pages through four fixed intro fragments for a ViewPager, creating a new fragment for each
 * position from 0 to 3.
 */
package com.syvorix.testbuild.adapters;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.syvorix.testbuild.frag.FNIntroFragment0;
import com.syvorix.testbuild.frag.FNIntroFragment1;
import com.syvorix.testbuild.frag.FNIntroFragment2;
import com.syvorix.testbuild.frag.FNIntroFragment3;

public class FNIntroAdapter extends FragmentStatePagerAdapter {


    public FNIntroAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        // Positions beyond 3 return null; getCount keeps the pager within 0–3.
        if (position == 0) return new FNIntroFragment0();
        else if (position == 1) return new FNIntroFragment1();
        else if (position == 2) return new FNIntroFragment2();
        else if (position == 3) return new FNIntroFragment3();
        else return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Tags the tested view with the page's index counted from the end, so page 0 gets 3 and
        // page 3 gets 0, before the superclass's normal match check. The tag is written whether or
        // not the view belongs to the fragment.
        if (object instanceof FNIntroFragment0) {
            view.setTag(3);
        }
        if (object instanceof FNIntroFragment1) {
            view.setTag(2);
        }
        if (object instanceof FNIntroFragment2) {
            view.setTag(1);
        }
        if (object instanceof FNIntroFragment3) {
            view.setTag(0);
        }
        return super.isViewFromObject(view, object);

    }

    @Override
    public int getCount() {
        return 4;
    }
}
