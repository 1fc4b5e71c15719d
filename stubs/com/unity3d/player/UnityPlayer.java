// Stand-in for the Unity engine's player view: a plain view of one colour where the game would
// render. UnitySendMessage logs each message under the tag "Unity", so a caller can read what the
// game's scripts were told.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {

	public static Activity currentActivity;

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(0xFF2E7D32);
	}

	public static void UnitySendMessage(String object, String method, String arg) {
		Log.i("Unity", object + "." + method + "(" + arg + ")");
	}
}
