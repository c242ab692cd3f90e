/*
 * Forwards each activity lifecycle call, activity result and permission result to AppPlatform's
 * static entry points, once init(this) in onCreate has handed it the activity. Each callback runs
 * the base class first and AppPlatform second, except onDestroy.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import jp.lannero.lib.AppPlatform;

/**
 * The host's part: the game's activity, which starts AppPlatform and hands on its lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the engine's own activity setup is done before AppPlatform
        // receives the activity.
        AppPlatform.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppPlatform.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppPlatform.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPlatform.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppPlatform.onStop();
    }

    @Override
    protected void onDestroy() {
        // The order is reversed here, so the platform tears down before the activity runs its own
        // destroy.
        AppPlatform.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppPlatform.OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
