/*
 * Rotates one TextView through three slides whose text, colour and target screen sit in parallel
 * arrays indexed by the same position. initBanner must run first to bind the view and show slide
 * 0; startBanner then posts a runnable on the main looper that advances the slide and reschedules
 * itself, and stopBanner or doOnDestroy removes it. A tap starts the current slide's screen for a
 * result.
 */
package com.talsabex.camera.mainbanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talsabex.camera.community.activity.CommunityMainActivity;
import com.talsabex.camera.distribution.AppDistrActivity;
import com.talsabex.camera.filterstore.activity.FilterStoreActivity;
import com.talsabex.camera.gift.LotteryWheelActivity;
import com.ygy.mini.two.photo.R;

/**
 * The home page's banner: one slide at a time (the lucky wheel, the tools, the community), the next
 * every few seconds while started; a tap opens the slide's screen. The wheel's won filter comes
 * back as the store's does (request 1006, "extra_name").
 */
public class MainBanner implements View.OnClickListener {

    /**
     * Milliseconds between slides, and also the first delay after startBanner.
     */
    static final long INTERVAL = 4000;
    /**
     * SCREENS, TEXTS and COLORS must keep the same length and order, since one index picks from
     * all three.
     */
    private static final Class<?>[] SCREENS = {
            LotteryWheelActivity.class, AppDistrActivity.class, CommunityMainActivity.class};
    private static final int[] TEXTS = {
            R.string.home_banner_lottery, R.string.home_banner_tools, R.string.home_banner_community};
    private static final int[] COLORS = {
            R.color.home_banner_lottery, R.color.home_banner_tools, R.color.home_banner_community};

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView slide;
    /**
     * Always within 0..TEXTS.length-1 after show, so it can index all three arrays.
     */
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // show's modulo wraps the position: from index 2, show(3) goes back to slide 0.
            show(index + 1);
            // Reposting itself keeps the cycle going until the callbacks are removed.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public MainBanner(Activity activity) {
        this.activity = activity;
    }

    /** The container is the slide's TextView. */
    public void initBanner(View container) {
        slide = (TextView) container;
        slide.setOnClickListener(this);
        show(0);
    }

    private void show(int position) {
        index = position % TEXTS.length;
        slide.setText(TEXTS[index]);
        slide.setBackgroundColor(activity.getResources().getColor(COLORS[index]));
    }

    public void startBanner() {
        // Removing first keeps repeated starts from queueing a second chain of slide changes.
        handler.removeCallbacks(next);
        handler.postDelayed(next, INTERVAL);
    }

    public void stopBanner() {
        handler.removeCallbacks(next);
    }

    public void doOnDestroy() {
        stopBanner();
    }

    @Override
    public void onClick(View v) {
        // Every slide uses the filter store's request code, so the caller handles a result from
        // any slide the same way it handles the store's.
        activity.startActivityForResult(new Intent(activity, SCREENS[index]),
                FilterStoreActivity.EDIT_FILTER_REQUESTCODE);
    }
}
