package com.syvorix.testbuild;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNLoad;
import com.syvorix.testbuild.activities.FNRegistration;
import com.syvorix.testbuild.activities.FNSplashActivity;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.syvorix.testbuild.activities.FNTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void registeredUserReachesTabScreen() {
        signIn("+447700900555");
        FNSplashActivity splash = Robolectric.buildActivity(FNSplashActivity.class).setup().get();
        FNTabActivity tabs = next(splash, FNTabActivity.class);
        ViewPager pager = tabs.findViewById(R.id.container);
        waitFor("pages", () -> pager.getAdapter() != null && Const.balanceStr != null && !Const.balanceStr.isEmpty());
        assertEquals(4, pager.getAdapter().getCount());
    }

}
