// Stand-in for the Unity engine's activity: it shows the engine's player view as its content and
// makes itself the activity that the game's scripts talk to.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		UnityPlayer.currentActivity = this;
	}
}
