/*
 * A round label pinned to a RelativeLayout's top-right corner that counts 3s, 2s, 1s, 0s a second
 * apart. It then reads the activity class named by the manifest meta-data key "PSTART", starts it
 * in a new task and finishes the hosting activity. A tap cancels the pending tick and takes the
 * same exit at once. The context must be an Activity, because finish casts it to one.
 */
package com.cydevan.angrybirdsstella.o4.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydevan.angrybirdsstella.o4.utils.DisplayUtils;

public class CountDownView extends TextView {
    private Paint mPaint = new Paint();
    private int mIndex;
    // The countdown's next tick, removed by a tap
    private Runnable mTimer;
    public CountDownView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
        setTextSize(14f);
        setTextColor(getResources().getColor(android.R.color.white));
        setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap stops the countdown and leaves early through the same path as the
				// countdown reaching zero.
				removeCallbacks(mTimer);
				finish();
			}
		});
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The circle is centred with a radius of half the width and is drawn before super.onDraw
        // so the text appears on top.
        canvas.drawCircle(getWidth()/2, getHeight()/2, (getWidth()/2), mPaint);
        canvas.restore();
        super.onDraw(canvas);
    }
    public static final CountDownView add2Layout(Context context,android.view.ViewGroup parent){
        CountDownView view = new CountDownView(context);
        view.mIndex = 3;
        // The first tick is posted with no delay; from index 3 the ticks show 3s at once, then 2s,
        // 1s, and 0s after about 3000 ms, which calls finish.
        view.runTimer(view.mIndex,0);
        android.widget.RelativeLayout.LayoutParams p = new android.widget.RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(context, 35f),DisplayUtils.dip2px(context, 35f));
        p.rightMargin = DisplayUtils.dip2px(context, 25f);
        p.topMargin = DisplayUtils.dip2px(context, 25f);
        p.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
        parent.addView(view, p);
        return view;
    }
    private void runTimer(final int index, long delay) {
        // Each tick builds a fresh Runnable and stores it in mTimer before posting, so mTimer
        // always names the pending tick that the tap listener removes.
        mTimer = new Runnable() {
            @Override
            public void run() {
                mIndex = index;
                setText(index+"s");
                if(index>0){
                    runTimer(index-1, 1000);
                } else {
                    finish();
                }
                
            }
        };
        postDelayed(mTimer, delay);
    }
    
    private void finish(){
    	String activityName = "";
    	try {
			ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(),
					PackageManager.GET_META_DATA);
			
			activityName = info.metaData.getString("PSTART"); 
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        
        Intent next = new Intent();
        next.setClassName(getContext(), activityName);
        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(next);
        ((Activity)getContext()).finish();
    }
}
