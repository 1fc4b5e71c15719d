package com.welsatra.rollingball;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: plays the host's part, Android's and Unity's. It sets the clock to the real time,
 * launches RollingBallActivity, then makes the calls in -Dcalls, separated by ';'. "method arg ..."
 * calls that method of the activity by reflection, as JNI does (an argument with spaces goes in
 * double quotes), and prints what it returns; "relaunch" ends the activity and starts a new one in
 * the same app; "wait seconds" lets that much time pass, so alarms that come due fire. The main
 * looper is idled after each call. Last, a screenshot of the window goes to target/rollingball.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RollingBallLaunch {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		ShadowAlarmManager.setAutoSchedule(true);
		ActivityController<RollingBallActivity> controller = Robolectric
				.buildActivity(RollingBallActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		for (String call : System.getProperty("calls", "").split(";")) {
			List<String> words = new ArrayList<String>();
			Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(call);
			while (matcher.find()) {
				words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
			}
			if (words.isEmpty()) {
				continue;
			}
			String name = words.remove(0);
			if (name.equals("relaunch")) {
				controller.pause().stop().destroy();
				controller = Robolectric.buildActivity(RollingBallActivity.class).setup();
				shadowOf(Looper.getMainLooper()).idle();
			} else if (name.equals("wait")) {
				shadowOf(Looper.getMainLooper()).idleFor(
						Duration.ofSeconds(Long.parseLong(words.get(0))));
			} else {
				Object result = invoke(controller.get(), name, words);
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println(name + " " + words + " -> " + result);
			}
		}
		View decor = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/rollingball.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/rollingball.png");
	}

	private static Object invoke(Object activity, String name, List<String> args) throws Exception {
		for (Method method : activity.getClass().getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.size()) {
				continue;
			}
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String arg = args.get(i);
				values[i] = types[i] == int.class ? Integer.valueOf(arg)
						: types[i] == long.class ? (Object) Long.valueOf(arg) : arg;
			}
			method.setAccessible(true);
			return method.invoke(activity, values);
		}
		throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
	}
}
