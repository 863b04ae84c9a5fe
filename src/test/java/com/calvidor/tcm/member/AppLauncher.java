/*
 * Starts the app as a launcher would and reports the screen reached after loading. The launcher
 * activity comes from the manifest's MAIN/LAUNCHER entry and runs until it starts its next
 * activity. That activity is built and the looper drained. Its visible texts are then printed to
 * the console and its decor view is drawn into target/screen.png. Native graphics mode makes the
 * drawing produce real pixels.
 */
package com.calvidor.tcm.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the stand-in backend, points the app at it, starts the
 * launcher activity named by the manifest, and shows the screen that follows loading: its name and
 * visible texts on the console, its picture in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in backend: " + Backend.pointAppAt(RuntimeEnvironment.getApplication()).url());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// The class is loaded by the name in the resolved entry, so the run follows whatever the
		// manifest declares.
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity loading = Robolectric.buildActivity(cls, main).setup().get();
		final Intent[] next = new Intent[1];
		// Polls until loading starts another activity, keeping the intent it found.
		Backend.await("the page after loading", () -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		Activity shown = Robolectric.buildActivity(
				Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = shown.getWindow().getDecorView();
		System.out.println("Shown: " + shown.getClass().getName());
		printTexts(root);
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with all its children. Any TextView subclass
		// with non-empty text, such as a button or an edit field, is printed with a two-space
		// indent.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
