package com.zaldario.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsWithFieldsAndButtons() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        for (int id : new int[]{R.id.editTextIPAddress, R.id.editTextPortAddress, R.id.button1,
                R.id.button2, R.id.button3, R.id.buttonConnect}) {
            assertNotNull(activity.findViewById(id));
        }
    }
}
