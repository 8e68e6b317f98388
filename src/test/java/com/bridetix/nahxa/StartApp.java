/*
 * Starts the app and waits until the first entry of ElanHelper's list has an img value. It then
 * walks the decor view to print its visible texts, and renders the view into a bitmap saved as a
 * PNG.
 */
package com.bridetix.nahxa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetix.helper.ElanHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (not part of the default test run): launches the app on the stub server,
 * prints what the main screen shows and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		startApp();
		// img is compared with the text "null", not with a null reference, and get(0) needs the
		// list to be non-empty.
		waitFor(() -> !ElanHelper.GetElanList().get(0).img.equals("null"));
		idle();
		View root = main.getWindow().getDecorView();
		System.out.println("Main screen shows:");
		print(root);
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/main-screen.png");
	}

	private void print(View v) {
		// Returning here skips an invisible or gone view together with all of its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
