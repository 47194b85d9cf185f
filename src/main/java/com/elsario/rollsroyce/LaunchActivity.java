package com.elsario.rollsroyce;

import android.app.Activity;
import android.os.Bundle;

import com.elsario.rollsroyce.data.Configuration;
import com.elsario.rollsroyce.data.sync.SyncService;
import com.elsario.rollsroyce.ui.BaseSectionActivity;
import com.elsario.rollsroyce.util.NotificationUtils;

import javax.inject.Inject;

/**
 * Launcher, also opened by the reminder notification: sets the end-of-show alarm, asks for a
 * content sync and opens the first section.
 */
public class LaunchActivity extends Activity {

    @Inject Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RRApp.get(this).inject(this);

        NotificationUtils.setEndOfShowAlarm(this, configuration.eventEndTime());
        SyncService.requestSync(this);

        startActivity(BaseSectionActivity.newInstance(this, 0, 0));
        finish();
    }
}
