/*
 * Offers the yearly VIP subscription. The entrance arrives as an int extra, is sent with each
 * tracking event, and is handed to SubscriptionHelper. Subscribe makes a fresh helper whose show()
 * reports whether the user is already subscribed. When not subscribed, the callback starts the
 * yearly purchase. When already subscribed, or after a purchase succeeds, the screen finishes, and
 * a failure leaves it open with a message. onDestroy disposes the helper, so no late answer
 * reaches a finished screen.
 */
package com.talsabex.camera.vip.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.ygy.mini.two.photo.R;

/**
 * The subscription offer: Subscribe buys the yearly VIP subscription through SubscriptionHelper.
 * The entrance (where it was opened from) goes with the tracking and the purchase.
 */
public class SVipActivity extends CustomThemeActivity {

    /**
     * Key of the int extra that carries the entrance. A missing extra reads as 0.
     */
    public static final String EXTRA_ENTRANCE = "svip_entrance";

    private SubscriptionHelper helper;
    private int entrance;

    public static void startSVipActivity(Context context, int entrance, boolean unused) {
        Intent intent = new Intent(context, SVipActivity.class);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        // Starting an activity from a non-Activity context needs a new task. From an Activity it
        // joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.svip_activity);
        entrance = getIntent().getIntExtra(EXTRA_ENTRANCE, 0);
        ((TextView) findViewById(com.hp.mss.hpprint.R.id.title)).setText(R.string.subscription_title);
        findViewById(R.id.k6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.svip_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe();
            }
        });
        // Sent on every create, so a recreated screen tracks its entry again.
        EventTracker.trackWithValue("svip_enter", String.valueOf(entrance));
    }

    private void subscribe() {
        EventTracker.trackWithValue("svip_click", String.valueOf(entrance));
        // Disposing the previous helper drops its late answers. A second tap on Subscribe then
        // cannot produce two purchases or two finishes.
        if (helper != null) {
            helper.dispose();
        }
        helper = new SubscriptionHelper(this, new SubscriptionHelper.Callback(this) {
            @Override
            public void onSubscribed(boolean shouldShowSubscribeDialog) {
                if (shouldShowSubscribeDialog) {
                    // Reads the helper field when the answer arrives, which is this same helper,
                    // because any earlier one was disposed and stays silent.
                    helper.startPurchase(SubscriptionHelper.SKU_YEARLY, true);
                } else {
                    // An already-subscribed user just leaves the screen without buying.
                    finish();
                }
            }

            @Override
            public void onPurchased(String sku, boolean isYearly) {
                EventTracker.trackWithValue("svip_purchase", String.valueOf(entrance));
                Toast.makeText(activity, R.string.purchase_done, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                // The screen stays open after a failed purchase, so the user can tap Subscribe
                // again.
                Toast.makeText(activity, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
            }
        }, entrance);
        helper.show();
    }

    @Override
    protected void onDestroy() {
        // Answers still on their way are dropped after this.
        if (helper != null) {
            helper.dispose();
        }
        super.onDestroy();
    }
}
