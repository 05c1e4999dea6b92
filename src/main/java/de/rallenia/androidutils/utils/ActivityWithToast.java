/*
 * Lets an Activity subclass show a short toast with one call, using itself as context.
 */
package de.rallenia.androidutils.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * An Activity that can show a short toast.
 */
public class ActivityWithToast extends Activity
{
	public void toast(CharSequence text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
