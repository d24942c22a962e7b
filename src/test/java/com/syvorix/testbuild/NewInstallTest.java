package com.syvorix.testbuild;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNLoad;
import com.syvorix.testbuild.activities.FNRegistration;
import com.syvorix.testbuild.activities.FNSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewInstallTest extends AppTest {

    @Test
    public void newInstallReachesRegistration() {
        FNSplashActivity splash = Robolectric.buildActivity(FNSplashActivity.class).setup().get();
        FNLoad load = next(splash, FNLoad.class);
        FNRegistration registration = next(load, FNRegistration.class);
        assertShown(registration, R.id.FBLogin);
    }
}
