/*
 * Holds the app's theme as static fields and applies parts of it to views. parseInterfaceSettings
 * takes a JSON object of section → property → value, saves each pair through DBController, starts
 * loading every key containing "image", then calls update, which reads two colors back from the
 * database. Stored colors are "r,g,b,a" strings that getColor and parseColor turn into color ints.
 */
package com.syvorix.testbuild.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.model.InterfaceProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FNskin {

	public final static int EMPTY_PHOTO_COLOR = 	Color.argb(255, 200, 200, 200);
	
	/**
	 * Starts as 0 (fully transparent); update replaces it and defaultTextColor from the stored
	 * skin, and no other method here writes these fields.
	 */
	public static int defaultBGColor = 0;
	public static int headerBGColor = 	Color.argb(255, 240, 240, 240);
	public static int tabBGColor = 		Color.argb(255, 240, 240, 240);
	
	public static float listMainTxtSize = 15;
	public static float listSubTxtSize = 13;	
	public static int listMainTxtColor = Color.BLACK;
	public static int listSubTxtColor = Color.GRAY;	
	public static int listTxtDecoration = Typeface.NORMAL;
	public static int listSubDecoration = Typeface.NORMAL;
	
	public static float padMainTxtSize = 25;	
	public static float padSubTxtSize = 12;		
	public static int padMainTxtColor = Color.BLACK;	
	public static int padSubTxtColor = Color.GRAY;
	public static int padTxtDecoration = Typeface.NORMAL;
	public static int padSubDecoration = Typeface.NORMAL;	
	
	public static float hintTxtSize = 		18;
	public static int hintTxtColor = 		Color.DKGRAY;
	
	public static float mainTxtSize = 		20;
	public static int mainTxtColor = 		Color.DKGRAY;	
	
	private static float captionTxtSize = 		25;
	private static int captionTxtColor =			Color.BLACK;
	
	public static int padBGColor = Color.argb(255, 255, 255, 255);
	
	public static int editTextColor =  		Color.argb(255, 255, 255, 255);
	
	public static int callmodeTextColor =  		Color.WHITE;
	
	public static int tabInac =  Color.argb(255, 180, 180, 180);

	public static int defaultTextColor = Color.WHITE;
	
	public static Typeface gFontLight;
	public static Typeface gFontRegular;

	/**
	 * Entries use the same "section property" form that parseInterfaceSettings builds for image
	 * keys; its local list of the same name shadows this array.
	 */
	public static String[] images = new String[]{"support logo-image", "services header-image", "registration background-image", "services topup-logo-image", "services voucher-logo-image", "services paysafe-card-image", "services voucher-card-image" };
	
	public static float screenDensity;
	public static int screenWidth;
	public static int screenHeight;


	public static void setTextDecoration(TextView textView, int decoration) {
		textView.setTypeface(null, decoration);
	}
	
	/**
	 * Searches the activity's content root, so the layout set with setContentView must contain the
	 * header.
	 */
	public static void actionBar(Activity activity){
		actionBar(activity.findViewById(android.R.id.content));		
	}

	/**
	 * The R.id.header view is used without a null check, so it must exist under the given root;
	 * the caption is optional and only styled when found.
	 */
	public static void actionBar(View header){

		header.findViewById(R.id.header).setBackgroundColor(headerBGColor); 

		TextView caption = (TextView) header.findViewById(R.id.caption);

		if(caption != null) {
			caption.setTextSize(captionTxtSize);
			caption.setTextColor(captionTxtColor);		
		}

	}
	
	/**
	 * Reads private TextView and Editor fields by reflection, builds two copies of the cursor
	 * drawable tinted with the color, and stores them as the editor's cursor array. Any failure,
	 * such as a missing field, is swallowed and leaves the cursor unchanged.
	 */
	public static void setCursorDrawableColor(EditText editText, int color) {
	    try {
	        Field fCursorDrawableRes =
	            TextView.class.getDeclaredField("mCursorDrawableRes");
	        fCursorDrawableRes.setAccessible(true);
	        int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
	        Field fEditor = TextView.class.getDeclaredField("mEditor");
	        fEditor.setAccessible(true);
	        Object editor = fEditor.get(editText);
	        Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
	        fCursorDrawable.setAccessible(true);
	        Drawable[] drawables = new Drawable[2];
	        drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
	        drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
	        drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
	        drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
	        fCursorDrawable.set(editor, drawables);
	    } catch (final Throwable ignored) {
	    }
	}




	/**
	 * One-shot listener: the image-load callback calls it once and then clears it, so it must be
	 * set again before each parse.
	 */
	public static Interaction.RequestListener onImagesLoaded;

	public static void parseInterfaceSettings(JSONObject json) {
		Iterator<String> parents = json.keys();

		final ArrayList<String> images = new ArrayList<>();

		while (parents.hasNext()) {
			String eachParent = parents.next();
			try {

				// Only object-valued sections are read; scalar or array values are skipped.
				if (json.get(eachParent) instanceof JSONObject) {

					Iterator<String> childs = ((JSONObject) json.get(eachParent)).keys();

					while (childs.hasNext()) {
						String eachChild = childs.next();
						// A JSONException drops the remaining keys of this section, but the loop
						// carries on with the next section.
						String value = ((JSONObject) json.get(eachParent)).getString(eachChild);

						Logger.d(FNskin.class,"     PARSED  " + eachParent + "  " + eachChild + " = " + value);

						DBController.getInstance().saveSkin(new InterfaceProperty(eachParent, eachChild, value));
						ArrayList<InterfaceProperty> skin = DBController.getInstance().loadSkin();

						if(eachChild.contains("image"))
							images.add(eachParent + " " + eachChild);

						Logger.d(FNskin.class," SKIN = " + skin);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// update below runs right after loading starts, without waiting for this callback.
		FNImageLoader.getInstance().loadAll(images, new Interaction.RequestListener() {
			@Override
			public void onReceived(JSONObject response) {
				Logger.e("images = " + images);

				if(onImagesLoaded != null) {
					onImagesLoaded.onReceived(response);
					onImagesLoaded = null;
				}
			}
		});


		update();
	}

	/**
	 * Channels are integers and alpha is a fraction: "255,0,0,0.5" gives red 255 and alpha
	 * (int)(0.5*255)=127. Fewer than four parts or non-numeric text throws.
	 */
	private static int parseColor(String color) {

		String[] rgb =  color.split(",");

		return Color.argb((int)(Float.parseFloat(rgb[3])*255), Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
	}

	
	public static void update()
	{

		// Reads values saved by parseInterfaceSettings, so it must run after the skin is stored.
		defaultBGColor = getColor("navigationBar", "background-color");

		defaultTextColor = getColor("main", "main-text-color");

	}
	

	public static int getColor(String cls, String property) {
		return parseColor(DBController.getInstance().getSkinProperty(cls, property));
	}
	
	/**
	 * Each channel is |k·hash| mod 140 plus 60, so it falls in 60..199. For example, hash 10 gives
	 * r=120, g=110, b=130, and the same hash always gives the same color.
	 */
	public static int colorByHash(int hash)
	{
		float f = hash;
		int a = 255;
		int r = (int) (Math.abs(6 * f) % 140 + 60);
		int g = (int) (Math.abs(5 * f) % 140 + 60);
		int b = (int) (Math.abs(f * 7) % 140 + 60);
		return Color.argb(a,r,g,b);
	}
	
}
