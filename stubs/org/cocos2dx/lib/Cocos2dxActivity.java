// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which the game's own activity
// extends. It adds nothing to Activity: the engine's GL view and JNI start are not rebuilt here.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
