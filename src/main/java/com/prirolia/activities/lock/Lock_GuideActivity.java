/*
 * Shows a three-page image guide for a lock in a ViewPager. When the user skips or finishes, it
 * opens Safe_StausHistoryActivity with the same sn and device_id and closes itself. The finish
 * button is visible only on the last page. Both extras are required: getStringExtra returns null
 * for a missing extra, and the toString call on it then throws NullPointerException.
 */
package com.prirolia.activities.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.activities.safe_setking.Safe_StausHistoryActivity;
import com.prirolia.adapter.LockGuideViewPagerAdapter;

import java.util.ArrayList;

public class Lock_GuideActivity extends Activity implements View.OnClickListener {
    Context context = this;
    String sn, device_id;
    LockGuideViewPagerAdapter adapter;
    ViewPager viewPager;
    Button btn_finish;
    TextView txt_skip;

    /**
     * Page images in display order; the page listener treats index 2 as the last of the three.
     */
    ArrayList<Drawable> img_array = new ArrayList<Drawable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_guide);
        sn = getIntent().getStringExtra("sn").toString();
        device_id = getIntent().getStringExtra("device_id").toString();
        findView();
    }

    public void findView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        txt_skip = (TextView) findViewById(R.id.txt_skip);
        txt_skip.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        img_array.add(context.getResources().getDrawable(R.drawable.bg_lock_guide_01));
        img_array.add(context.getResources().getDrawable(R.drawable.bg_lock_guide_02));
        img_array.add(context.getResources().getDrawable(R.drawable.bg_lock_guide_03));

        adapter = new LockGuideViewPagerAdapter(context, img_array);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Position 2 is the third and last page. Moving there shows the finish button and
                // moving to any other page hides it, and each change is made only when the
                // visibility actually differs.
                if (position == 2) {
                    if (btn_finish.getVisibility() == View.GONE)
                        btn_finish.setVisibility(View.VISIBLE);
                } else {
                    if (btn_finish.getVisibility() == View.VISIBLE)
                        btn_finish.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_return:
                this.onBackPressed();
                break;
            case R.id.txt_skip:
                // The next screen is started before this one is finished, so the back press closes
                // only the guide.
                Start();
                this.onBackPressed();
                break;
            case R.id.btn_finish:
                Start();
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Passes sn and device_id unchanged to the history screen.
     */
    public void Start() {
        Intent intent = new Intent(context, Safe_StausHistoryActivity.class);
        intent.putExtra("sn", sn);
        intent.putExtra("device_id", device_id);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
