/*
 * A horizontal LinearLayout, set up in code to fill its parent in both directions and to centre
 * its children. The constructor adds no children, so content must be added by the caller.
 */
package com.prirolia.custom_view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ItemDeviceView extends LinearLayout {

    private View mainView;  //主界面View
    private View replaceView;   //替换主界面的View
    public ItemDeviceView(Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);


    }


}
