/*
 * A dialog fragment that keeps its POI data in the arguments Bundle, filled by newInstance, and
 * reads it back in onCreateDialog to build an AlertDialog around the poi_info layout.
 */
package de.rallenia.androidutils.map.renderer.TypeOverlay.PoiOverlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.rallenia.androidutils.R;

/**
 * Shows a POI's name as the title with its icon, its image and its description, and an OK button.
 */
public class PoiDescriptionFragment extends DialogFragment {

	/**
	 * Bundle keys shared by newInstance and onCreateDialog; both must use the same keys.
	 */
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String IMAGE = "image";
	private static final String ICON = "icon";

	public static PoiDescriptionFragment newInstance(String name, String description, int imageResId, int iconResId) {
		PoiDescriptionFragment fragment = new PoiDescriptionFragment();
		// Arguments, unlike constructor parameters, survive when the system recreates the
		// fragment.
		Bundle args = new Bundle();
		args.putString(NAME, name);
		args.putString(DESCRIPTION, description);
		args.putInt(IMAGE, imageResId);
		args.putInt(ICON, iconResId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Inflated with a null parent because the AlertDialog supplies the container through
		// setView.
		View view = getActivity().getLayoutInflater().inflate(R.layout.poi_info, null);
		// image and description may be absent, as for the POIs of a PoiManager
		((ImageView) view.findViewById(R.id.poiImage)).setImageResource(args.getInt(IMAGE));
		((TextView) view.findViewById(R.id.poiDescription)).setText(args.getString(DESCRIPTION));

		// A null listener on the positive button still dismisses the dialog when the button is
		// pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(NAME))
				.setView(view)
				.setPositiveButton(R.string.ok, null)
				.setIcon(args.getInt(ICON));
		return builder.create();
	}
}
