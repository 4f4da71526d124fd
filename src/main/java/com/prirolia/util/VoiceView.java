/*
 * Shows a voice-recording indicator inside a caller-supplied RelativeLayout. show() inflates
 * view_voice, keeps its two ImageViews and adds the view to the layout; recording() then makes
 * both images visible with the recorder icon, updateVoiceLevel() swaps the level image, and
 * remove() empties the layout. The image fields are assigned only in show(), so it must run before
 * recording() or updateVoiceLevel().
 */
package com.prirolia.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasavik.smart.R;

public class VoiceView {

	Context context;
	View view;
	RelativeLayout layout;
	
	ImageView img_icon;
	ImageView img_voice;
	int resId;

	public VoiceView(Context context, RelativeLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	public void show() {
		// Inflates only while view is null; remove() clears the layout and resets view, so
		// a later show() inflates and adds it again.
		if (this.layout != null && this.view == null) {
			this.view = LayoutInflater.from(context).inflate(R.layout.view_voice, null);
			this.img_icon = (ImageView) view.findViewById(R.id.img_icon);
			this.img_voice = (ImageView) view.findViewById(R.id.img_voice);
			layout.setVisibility(View.VISIBLE);
			layout.addView(view);
		}
	}

	public void recording() {
		if (this.layout != null) {
			this.img_icon.setVisibility(View.VISIBLE);
			this.img_voice.setVisibility(View.VISIBLE);
			this.img_icon.setImageResource(R.drawable.ic_recorder);
		}
	}

	public void remove() {
		if (this.layout != null) {
			this.layout.removeAllViews();
			this.view = null;
		}
	}

	public void updateVoiceLevel(int level) {
		
		if (this.layout != null) {
			// Looks up a drawable by name built from the level, e.g. level 3 resolves ic_v3 in
			// this app's package.
			resId = context.getResources().getIdentifier("ic_v" + level, "drawable", context.getPackageName());
			System.out.println("------ic_v" + level);
			img_voice.setImageResource(resId); // 切换Image资源
		}
	}

}
