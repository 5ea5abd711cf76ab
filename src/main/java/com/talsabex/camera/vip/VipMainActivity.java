/*
 * Sells and restores premium unlocks: it offers three purchasable items plus an upgrade entry,
 * loads their store prices and disables or hides items the user already owns. Buy and recover
 * actions first collect the device's accounts by reading each one's "name" field through
 * reflection. In startBuyFlow a single account continues at once, while several open a picker that
 * sets mSelectedSku. Purchases go through InappPurchaser callbacks, and server checks go through
 * CommunityApi and come back on finishHandler keyed by request code. Results end in
 * refreshBuyState, which rereads the CameraPaths entitlement flags; an accepted activation code
 * leads to a share flow that renders an image on a background task.
 */
package com.talsabex.camera.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DialogTitle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.jb.zcamera.image.shareimage.ShareImageRenderer;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.background.util.AccountProvider;
import com.talsabex.camera.background.util.NetworkChecker;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.common.ConfigUtils;
import com.talsabex.camera.share.ExitHandler;
import com.talsabex.camera.facebooksdk.FacebookHelper;
import com.talsabex.camera.filterstore.imageloade.ImageFileUtils;
import com.talsabex.camera.filterstore.utils.CommunityApi;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.log.Logger;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.ActivityHelper;
import com.talsabex.camera.utils.FlavorUtils;
import com.talsabex.camera.utils.KeyboardUtils;
import com.talsabex.camera.vip.subscription.SVipActivity;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class VipMainActivity extends CustomThemeActivity {

    /**
     * Intent extra key shared by startVipAcitivity and onCreate; its boolean decides whether back
     * finishes this screen or opens MainActivity instead.
     */
    public static final String IS_MAIN_ENTER = "";

    /**
     * Item types stored in pendingType and handed to PurchaseParams. startBuyFlow also takes 2 for
     * recover and 3 for restore, which have no named constants.
     */
    public static final int TYPE_BUY_VIP_FLAG = 1;
    public static final int TYPE_BUY_ADS_FLAG = 4;
    public static final int TYPE_BUY_FILTER_FLAG = 5;
    /**
     * Set only by recoverFromGoogleAccount, just before it calls startPurchaseRequest.
     */
    public static final int TYPE_BUY_TEST_FLAG = 999;

    /**
     * Static, so it outlives the instance; each onCreate overwrites it from the "enter_name"
     * extra, which gives -1 when the extra is missing, and selectSku acts only when it is not -1.
     */
    public static int mBuyEnterType = -1;

    private ImageView backButton;
    private TextView titleView;
    private ImageView recoverButton;
    private ExitHandler exitHandler;
    private RelativeLayout comboLayout;
    private RelativeLayout filterLayout;
    private RelativeLayout adsLayout;
    private RelativeLayout googleAccountLayout;
    private View svipLayout;
    private TextView mNormalVipPrice;
    private TextView mFtVipPrice;
    private TextView mAdVipPrice;
    private ImageView mNormalVipLabel;
    private ImageView mFtVipLabel;
    private ImageView mAdVipLabel;
    private ImageView topLogo;
    private ImageView mSelectedIcon;
    private ImageView mSaleTag;
    private Activity activity;
    private View topPanel;
    private boolean finishOnBack;
    /**
     * Item being bought, set by startBuy or recoverFromGoogleAccount; onPurchaseSuccess reads it
     * to decide on a follow-up purchase, and startPurchaseRequest passes it to PurchaseParams.
     */
    private int pendingType = -1;
    private boolean destroyed = false;
    /**
     * Last code sent for verification, appended to the share text in the dialog, Facebook and
     * local share paths.
     */
    private String mActivationCode = "";
    /**
     * Set when back dismisses the recover waiting dialog; finishRecover then skips its refresh.
     */
    private boolean waitingCancelled = false;
    /**
     * Counts recover answers from two sources: the 1002 server message and the owned-purchase
     * query in launchPurchase. finishRecover runs on the first success or once the count reaches
     * 2, and resets it to 0.
     */
    private int recoverAttempts = 0;
    /**
     * Buy-path counter shared by the 1004 server answer and the free-purchase query; at 2 without
     * success the flow falls back to a real purchase. dismissActivatingDialog resets it to 0.
     */
    private int failCount = 0;
    /**
     * Set at the end of onPurchaseSuccess so that a 1004 answer arriving later is ignored;
     * startBuy clears it.
     */
    private boolean purchaseDone = false;
    /**
     * Read by finishRecover together with waitingCancelled; showRecoverDialog resets it.
     */
    private boolean restoreInProgress = false;
    private Dialog waitingDialog;
    /**
     * Rendered share image, cached for the activity's lifetime; once set, ShareImageTask skips
     * rendering and writing and returns the same path.
     */
    private Bitmap bitmap;
    private CallbackManager callbackManager;
    private AlertDialog facebookDialog;
    private FacebookHelper facebookHelper;

    // message.what carries the request code that was handed to CommunityApi
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // message.arg1 == 1 means success. 1002 is the recover check, 1004 the buy-path status
            // check, 1005 the restore and 1001 the activation-code verification.
            if (message.what == 1002) {
                // Undoes the setClickable(false) done when recover was tapped.
                recoverButton.setClickable(true);
                onRecoverResult(message);
            } else if (message.what == 1004) {
                // adsLayout is made clickable again whichever item started the buy.
                adsLayout.setClickable(true);
                // After a purchase has succeeded, a late status answer must not run
                // onPurchaseSuccess a second time.
                if (!purchaseDone) {
                    onActivationResult(message);
                }
            } else if (message.what == 1005) {
                onQueryResult(message);
            } else if (message.what == 1001) {
                // 1001 only follows startActivationRequest, which runs from the activation dialog,
                // so mActivateBtn has been found by then; the button was disabled when the code
                // was submitted.
                mActivateBtn.setClickable(true);
                if (message.arg1 == 1) {
                    onActivateCompleted();
                } else {
                    showActivationError();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ke);
        topPanel = findViewById(R.id.acg);

        // Defaults to false, so without the extra, back leads to MainActivity.
        finishOnBack = getIntent().getBooleanExtra(IS_MAIN_ENTER, false);
        mBuyEnterType = getIntent().getIntExtra("enter_name", -1);
        exitHandler = new ExitHandler(this);
        EventTracker.trackEvent("vip_main");

        facebookHelper = new FacebookHelper(this);
        // This manager must get every activity result, which onActivityResult forwards first.
        callbackManager = facebookHelper.getCallbackManager();
        activity = this;

        mUaTv = (TextView) findViewById(R.id.acj);
        mAgreeTagCk = (CheckBox) findViewById(R.id.aci);

        googleAccountLayout = (RelativeLayout) findViewById(R.id.ag2);
        comboLayout = (RelativeLayout) findViewById(R.id.ag8);
        filterLayout = (RelativeLayout) findViewById(R.id.agh);
        adsLayout = (RelativeLayout) findViewById(R.id.agd);
        svipLayout = (RelativeLayout) findViewById(R.id.agl);
        mNormalVipPrice = (TextView) findViewById(R.id.agb);
        mFtVipPrice = (TextView) findViewById(R.id.agj);
        mAdVipPrice = (TextView) findViewById(R.id.agf);
        mNormalVipLabel = (ImageView) findViewById(R.id.agc);
        mFtVipLabel = (ImageView) findViewById(R.id.agk);
        mAdVipLabel = (ImageView) findViewById(R.id.agg);
        mSelectedIcon = (ImageView) findViewById(R.id.agi);
        mSaleTag = (ImageView) findViewById(R.id.aga);
        backButton = (ImageView) findViewById(R.id.ah0);
        topLogo = (ImageView) findViewById(R.id.ag0);
        // Same choice as onKeyDown, except that the back button never gives exitHandler a chance
        // to handle it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finishOnBack) {
                    backToMain();
                } else {
                    finish();
                }
            }
        });
        titleView = (TextView) findViewById(R.id.ah1);
        recoverButton = (ImageView) findViewById(R.id.ah2);

        // Skips the agreement and network checks and goes straight to a purchase named by the
        // first account.
        googleAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                recoverFromGoogleAccount();
            }
        });

        comboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startBuy(TYPE_BUY_VIP_FLAG);
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startBuy(TYPE_BUY_FILTER_FLAG);
            }
        });

        adsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startBuy(TYPE_BUY_ADS_FLAG);
            }
        });

        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Recover needs the network and the agreement checkbox. The button stays disabled
                // until a 1002 answer, a failed owned-purchase query, the picker opening or
                // onResume turns it back on.
                if (!NetworkChecker.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, getResources().getString(R.string.uf), Toast.LENGTH_LONG).show();
                } else {
                    EventTracker.trackEvent("vip_click_recover");
                    if (mAgreeTagCk.isChecked()) {
                        recoverButton.setClickable(false);
                        recoverAttempts = 0;
                        startBuyFlow(2);
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.tu), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // The upgrade entry goes to SVipActivity with the same arguments startVipAcitivity uses
        // for users without any entitlement.
        svipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SVipActivity.startSVipActivity(VipMainActivity.this, 1, false);
            }
        });

        initAgreementText();

        if (FlavorUtils.isSaleEnabled()) {
            topLogo.setImageResource(R.drawable.vip_main_ad5);
        }

        // Marks owned items first, then asks whether billing is supported; prices load only if it
        // is.
        refreshBuyState();
        checkStoreAvailable();

        // Runs last because it styles views that are only found above.
        onThemeChanged();
    }

    /**
     * Only hides views, disables items and shows owned labels; it never turns an item back on.
     * With full VIP all three items are disabled and recover is hidden. Otherwise each item is
     * handled on its own flag, and filter counts as owned through either isFilterVip or
     * hasFilterAccess.
     */
    private void refreshBuyState() {
        if (CameraPaths.isVip()) {
            mNormalVipPrice.setVisibility(View.GONE);
            mNormalVipLabel.setVisibility(View.VISIBLE);
            comboLayout.setClickable(false);
            comboLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
            filterLayout.setClickable(false);
            filterLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
            adsLayout.setClickable(false);
            adsLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
            recoverButton.setVisibility(View.GONE);

        } else {
            // The sale tag is shown only to users who do not have full VIP.
            if (FlavorUtils.isSaleEnabled()) {
                mSaleTag.setVisibility(View.VISIBLE);
            }
            if (CameraPaths.isFilterVip() || CameraPaths.hasFilterAccess()) {
                mFtVipPrice.setVisibility(View.GONE);
                filterLayout.setClickable(false);
                filterLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
                mFtVipLabel.setVisibility(View.VISIBLE);
            }
            if (CameraPaths.isAdsVip()) {
                mAdVipLabel.setVisibility(View.VISIBLE);
                mAdVipPrice.setVisibility(View.GONE);
                adsLayout.setClickable(false);
                adsLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
            }
            if (CameraPaths.isVip() && (CameraPaths.isFilterVip() || CameraPaths.hasFilterAccess())) {
                recoverButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen, such as the billing UI, unlocks recover even if no answer
        // has arrived.
        recoverButton.setClickable(true);
    }

    private TextView mUaTv;
    private CheckBox mAgreeTagCk;

    /**
     * Resets the per-purchase state before each attempt. Clearing activating lets
     * startPurchaseRequest run again even if an earlier purchase listener never answered.
     */
    private void startBuy(int whichType) {
        pendingType = whichType;
        failCount = 0;
        purchaseDone = false;
        activating = false;

        if (mAgreeTagCk.isChecked()) {
            startBuyFlow(pendingType);
        } else {
            Toast.makeText(activity, getResources().getString(R.string.tu), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The show and dismiss dialog helpers check this flag so that no dialog is opened on a
        // finished activity.
        destroyed = true;
        if(purchaser != null) {
            purchaser.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // The billing result is forwarded only when it is RESULT_OK.
        if (requestCode == 1009 && Activity.RESULT_OK == resultCode) {
            if (null != purchaser) {
                purchaser.handleActivityResult(requestCode, resultCode, data);
            }
        } else if(requestCode == 1003 && resultCode ==1001){
            if(data.getBooleanExtra("vip_result", false)) {
                onVipGranted();
            }
        } else {
            // Requests not matched above land here, including 1009 when it is not RESULT_OK. Both
            // share methods do nothing unless the activation code field holds text.
            if (resultCode == RESULT_OK) {
                showFacebookShareDialog();
            } else if (resultCode == RESULT_CANCELED) {
                shareLocally();
            }
        }


    }

    private void onVipGranted() {
        refreshBuyState();
    }

    private ProgressDialog mActivatingDialog;

    /**
     * Each call creates a new dialog and overwrites the field, so dismissActivatingDialog can
     * reach only the most recent one.
     */
    private void showActivatingDialog() {
        if (!destroyed) {
            mActivatingDialog = new ProgressDialog(this);
            mActivatingDialog.setMessage(getString(R.string.ts));
            mActivatingDialog.show();
        }
    }

    private void dismissActivatingDialog() {
        if (!destroyed) {
            // Resetting here gives the buy-path fallback a fresh count of two, but only while the
            // activity is alive.
            failCount = 0;
            if(mActivatingDialog != null) {
                mActivatingDialog.dismiss();
            }
        }
    }

    /**
     * Resets the recover flags and starts the 1002 server check and the owned-purchase query
     * together, then shows a waiting dialog that cannot be cancelled. Only finishRecover or the
     * back key through setDialogKeyListener type 3 closes it.
     */
    private void showRecoverDialog(String selectedSku) {
        recoverAttempts = 0;
        restoreInProgress = false;
        waitingCancelled = false;
        startRecoverRequest();
        launchPurchase(selectedSku);

        waitingDialog = new Dialog(this, R.style.mf);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.kf, null);
        waitingDialog.setContentView(view);
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        setDialogKeyListener(3, waitingDialog);

    }

    private void initAgreementText() {
        String first = getString(R.string.ua);
        String second = getString(R.string.ub);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                openAgreement();
            }
        };

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(first).append(second);
        // The link span covers only the second string; the first stays plain text.
        ssb.setSpan(clickableSpan, first.length(), ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mUaTv.setText(ssb);
        mUaTv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void openAgreement() {
        Intent intent = new Intent(this, VipAgreeActivity.class);
        intent.putExtra("show_loading", true);
        intent.putExtra("request_focus", false);
        this.startActivity(intent);
    }

    /**
     * Queries owned purchases rather than starting a purchase, with type -1 and the sale flag off.
     * A failure re-enables recover and counts toward recoverAttempts; the second failed answer
     * from either source ends recovery.
     */
    private void launchPurchase(String sku) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.setPurchaseParams(PurchaseParams.create(-1, false, sku));
        purchaser.queryOwnedPurchases(true, new InappPurchaser.ResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    finishRecover();
                } else {
                    recoverButton.setClickable(true);
                    recoverAttempts++;
                    if (recoverAttempts >= 2) {
                        finishRecover();
                    }
                }
            }
        });
    }

    /**
     * Same owned-purchase query, with the first flag false and the sale flag true. Example: the
     * 1004 answer fails, so failCount is 1; this query then fails, making 2, and
     * dismissActivatingDialog resets it to 0 before startPurchaseRequest runs.
     */
    private void launchFreePurchase(String sku) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.setPurchaseParams(PurchaseParams.create(-1, true, sku));
        purchaser.queryOwnedPurchases(false, new InappPurchaser.ResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    onPurchaseSuccess();
                } else {
                    failCount++;
                    adsLayout.setClickable(true);
                    if (failCount >= 2) {
                        dismissActivatingDialog();
                        startPurchaseRequest(mSelectedSku);
                    }
                }
            }
        });
    }

    /**
     * Refreshes first so the checks below see current flags. While full VIP is still missing, it
     * buys the pending item only if that item is still not owned; example: pendingType 4 with
     * isAdsVip now true starts nothing. TYPE_BUY_VIP_FLAG always buys, because isVip is already
     * known to be false.
     */
    private void onPurchaseSuccess() {
        dismissActivatingDialog();
        onVipGranted();
        if (!CameraPaths.isVip()) {
            if (pendingType == TYPE_BUY_ADS_FLAG) {
                if (!CameraPaths.isAdsVip()) {
                    startPurchaseRequest(mSelectedSku);
                }
            } else if (pendingType == TYPE_BUY_FILTER_FLAG) {
                if (!CameraPaths.isFilterVip()) {
                    startPurchaseRequest(mSelectedSku);
                }
            } else if (pendingType == TYPE_BUY_VIP_FLAG) {
                startPurchaseRequest(mSelectedSku);
            }
        }
        purchaseDone = true;
    }

    private void onActivationResult(Message message) {
        // Counts every answer, successes too, before checking arg1.
        failCount++;
        if (message.arg1 == 1) {
            onPurchaseSuccess();
        } else {
            if (failCount >= 2) {
                dismissActivatingDialog();
                startPurchaseRequest(mSelectedSku);
            }
        }
    }

    /**
     * Answer to the restore request. On failure the user can enter an activation code, and the
     * selected account name is used to verify it.
     */
    private void onQueryResult(Message message) {
        dismissVerifyingDialog();
        if (message.arg1 == 1) {
            refreshBuyState();
        } else {
            showActivationDialog(mSelectedSku);
        }
    }

    private void onRecoverResult(Message message) {
        // Counted on every answer; on success finishRecover resets it anyway.
        recoverAttempts++;
        if (message.arg1 == 1) {
            finishRecover();
        } else {
            if (recoverAttempts >= 2) {
                finishRecover();
            }
        }
    }

    private void finishRecover() {
        recoverAttempts = 0;
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        // The refresh is skipped when the user backed out of the waiting dialog.
        if (!restoreInProgress && !waitingCancelled) {
            refreshBuyState();
        }
    }

    /**
     * An accepted code closes the dialog, refreshes and offers a share, on Facebook when its app
     * is installed and locally otherwise.
     */
    private void onActivateCompleted() {
        if (mActivationDialog != null) {
            mActivationDialog.dismiss();
        }
        onVipGranted();
        if (ShareImageTools.isFacebookInstalled(this)) {
            showFacebookShareDialog();
        } else {
            shareLocally();
        }
    }

    private void showFacebookShareDialog() {
        // Needs the activation dialog to exist and hold text. The dialog is built once and reused,
        // so its message keeps the code from the first build.
        if (mActivationCodeEt != null && !TextUtils.isEmpty(mActivationCodeEt.getText().toString().trim())) {
            EventTracker.trackEvent("vip_free_fb");
            if (facebookDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(com.retipuj.R.style.ThemeOverlay_AppCompat);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.kb, null, false);
                ImageView img = (ImageView) view.findViewById(R.id.afp);
                TextView message = (TextView) view.findViewById(R.id.afq);

                String desc = getResources().getString(R.string.um);
                String toShare = getResources().getString(R.string.un);
                img.setImageResource(R.drawable.facebook_sdk_share_imgo);
                message.setText(desc + "\n" + toShare + mActivationCode);

                builder.setView(view);
                builder.setPositiveButton(R.string.nc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EventTracker.trackEvent("vip_free_fb_cfm");
                        facebookDialog.dismiss();
                        shareOnFacebook();
                    }
                });
                builder.setNegativeButton(R.string.nb, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EventTracker.trackEvent("vip_free_fb_can");
                        facebookDialog.dismiss();
                        shareLocally();
                    }
                });

                facebookDialog = builder.create();
                facebookDialog.setCancelable(true);
                facebookDialog.setCanceledOnTouchOutside(false);
                facebookDialog.show();
            } else {
                facebookDialog.show();
            }
        }
    }

    /**
     * The share text puts the code string first, then the description.
     */
    private void shareOnFacebook() {
        String desc = getResources().getString(R.string.um);
        String toShare = getResources().getString(R.string.un);
        toShare += mActivationCode;
        facebookHelper.shareLink("", "http://photoapp.example/#fb_activation_code", toShare + ". " + desc, null);
    }

    /**
     * Runs only with a non-empty code field; the task takes output path, description and share
     * text as params 0, 1 and 2.
     */
    private void shareLocally() {
        if (mActivationCodeEt != null && !TextUtils.isEmpty(mActivationCodeEt.getText().toString().trim())) {
            EventTracker.trackEvent("vip_free_local");
            String desc = getResources().getString(R.string.um);
            String toShare = getResources().getString(R.string.un);
            toShare = toShare + mActivationCode;
            String outPath = ImageFileUtils.getShareImagePath();
            new ShareImageTask().execute(outPath, desc, toShare);
        }
    }

    /**
     * Created on the first run of ShareImageTask and reused for later runs.
     */
    ProgressDialog shareImageProgress;

    class ShareImageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On the first run a custom layout replaces the dialog's content after show(); the
            // params make it full width, wrap height and centred.
            if(shareImageProgress == null) {
                LayoutInflater i = getLayoutInflater();
                View v = i.inflate(R.layout.hr, null, false);
                shareImageProgress = new ProgressDialog(activity, ProgressDialog.THEME_TRADITIONAL);
                shareImageProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                shareImageProgress.setCancelable(false);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER;
                shareImageProgress.show();
                shareImageProgress.setContentView(v, layoutParams);

            } else {
                shareImageProgress.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Renders and writes the file only once per activity. An exception is printed and
                // the path is still returned, so onPostExecute shares that path even if writing
                // failed.
                if(bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.facebook_sdk_share_imgo);
                    String logoText = activity.getResources().getString(R.string.q_);
                    String logoName = activity.getResources().getString(com.retipuj.R.style.Theme_AppCompat_Light);
                    bitmap = ShareImageRenderer.render(activity, bitmap, params[1], params[2], R.drawable.ic_camera_main, logoText, logoName);
                    File file = new File(params[0]);
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            final Uri uri = Uri.fromFile(new File(result));
            // Opens the share panel on the root view with a file Uri for the written image.
            exitHandler.showSharePanel(recoverButton.getRootView(), uri, null);
            if(shareImageProgress != null) {
                shareImageProgress.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

    }

    private View mActivationDialogRoot;
    /**
     * Holds account names, not product ids; CommunityApi and the picker adapter both take it.
     */
    private String[] mSkuSet = null;
    private InappPurchaser purchaser = null;
    /**
     * Guards startPurchaseRequest against a second purchase while one is outstanding; cleared by
     * its listener or by startBuy.
     */
    private boolean activating = false;
    /**
     * Account name picked in the picker or set by the single-account restore path; used by the
     * fallback purchases, onQueryResult and restore.
     */
    private String mSelectedSku = "";
    /**
     * Store price strings filled by loadSkuPrices; they stay empty if no details arrive.
     */
    String mNormalSkuPrice = "";
    String mAdsSkuPrice = "";
    String mFtSkuPrice = "";

    private void recoverFromGoogleAccount() {
        try {
            // Uses only the first account's name and starts a purchase at once under
            // TYPE_BUY_TEST_FLAG. Any reflection failure is printed and nothing else happens.
            Object[] accts = AccountProvider.getAccounts(this);
            if (accts != null && accts.length > 0) {
                mSkuSet = new String[accts.length];
                if (mSkuSet.length >= 1) {

                    Class accountType = accts[0].getClass();
                    Field e = accountType.getDeclaredField("name");
                    String accName = (String) e.get(accts[0]);
                    pendingType = TYPE_BUY_TEST_FLAG;
                    startPurchaseRequest(accName);

                } else {
                    // Shown with a long toast when the account list is empty or missing.
                    Toast.makeText(this, "没有google帐号", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "没有google帐号", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 1, 4 and 5 buy, 2 recovers and 3 restores. Any exception, including one from reading
     * the "name" field by reflection, is printed and the flow stops without telling the user.
     */
    private void startBuyFlow(int whichType) {
        try {
            Object[] accts = AccountProvider.getAccounts(this);
            if (accts != null && accts.length > 0) {
                mSkuSet = new String[accts.length];
                // One account continues without a picker. Buy types pass the name straight to
                // purchaseSku, recover passes it to showRecoverDialog, and restore stores it in
                // mSelectedSku because onQueryResult reads it from there.
                if (mSkuSet.length == 1) {

                    Class accountType = accts[0].getClass();
                    Field e = accountType.getDeclaredField("name");
                    String accName = (String) e.get(accts[0]);
                    mSkuSet[0] = accName;
                    if (whichType == TYPE_BUY_ADS_FLAG || whichType == TYPE_BUY_FILTER_FLAG || whichType == TYPE_BUY_VIP_FLAG) {
                        selectSku(whichType, accName);
                        purchaseSku(accName);
                    } else if (whichType == 2) {
                        showRecoverDialog(accName);
                    } else if (whichType == 3) {
                        mSelectedSku = accName;
                        startRestoreRequest();
                    }
                } else {
                    // Several accounts: every name is collected so the picker can list them, and
                    // the chosen action waits for its OK button.
                    for (int i = 0; i < accts.length; i++) {
                        Class accountType = accts[i].getClass();
                        Field e = accountType.getDeclaredField("name");
                        String accName = (String) e.get(accts[i]);
                        mSkuSet[i] = accName;
                    }
                    selectSku(whichType, mSkuSet[0]);
                    showSkuPickerDialog(whichType);
                }
            } else {
                Toast.makeText(activity, getResources().getString(R.string.ue), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Views of the activation dialog; they are null until showActivationDialog has run.
     */
    private AlertDialog mActivationDialog;
    private EditText mActivationCodeEt;
    private TextView mActivationErrorTv;
    private TextView mUserAgreement;
    private Button mOkBtn;
    private Button mActivateBtn;
    private ProgressBar mVerifyProgressBar;

    private void startActivationRequest(String code, String accountName) {
        // The verification result comes back on finishHandler as message 1001.
        CommunityApi.verifyActivationCode(activity, code, accountName, finishHandler,
                1001);
    }

    private void startPurchaseRequest(String skuName) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        // A call made while another purchase is outstanding is dropped silently.
        if (!activating) {
            activating = true;
            // The saved flag is cleared before each purchase; sale mode is stored in VipState from
            // FlavorUtils and then read back into the params. Example: pendingType 4 gives
            // PurchaseParams with type 4 and the account name as the last argument.
            ConfigUtils.putValue("pref_save_vip_flag", (boolean) false);
            VipState.setSaleMode(FlavorUtils.isSaleEnabled());
            purchaser.setPurchaseParams(PurchaseParams.create(pendingType,
                    VipState.isSaleMode(), skuName));
            purchaser.purchase(new InappPurchaser.ResultListener() {

                @Override
                public void onResult(boolean isSuccess) {
                    activating = false;
                    if (isSuccess) {
                        Toast.makeText(activity, getString(R.string.tv), Toast.LENGTH_SHORT).show();
                        onVipGranted();
                    } else {
                        Toast.makeText(activity, getString(R.string.tt), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void startRecoverRequest() {
        // Same check as startQueryRequest; only the request code differs, and finishHandler routes
        // 1002 to the recover path.
        CommunityApi.checkVipStatus(activity, mSkuSet, finishHandler, 1002);
    }

    private void startQueryRequest() {
        // Request code 1004 routes the answer to onActivationResult on the buy path.
        CommunityApi.checkVipStatus(activity, mSkuSet, finishHandler, 1004);
    }

    private void startRestoreRequest() {
        // The verifying dialog is dismissed in onQueryResult when the 1005 answer arrives.
        showVerifyingDialog();
        CommunityApi.restoreVipStatus(activity, mSkuSet, finishHandler, 1005);
    }

    private ProgressDialog mVerifyingDialog;

    private void showVerifyingDialog() {
        if (!destroyed) {
            mVerifyingDialog = new ProgressDialog(this);
            mVerifyingDialog.setMessage(getString(R.string.ty));
            mVerifyingDialog.show();
        }
    }

    /**
     * Unlike dismissActivatingDialog, this runs even after onDestroy.
     */
    private void dismissVerifyingDialog() {

        if(mVerifyingDialog != null) {
            mVerifyingDialog.dismiss();
        }

    }

    private Dialog skuSetDialog;
    /**
     * Recover is unlocked as the picker opens, because cancelling only dismisses it. The panel
     * width is the screen width minus 20dp. OK runs the chosen action with mSelectedSku, which the
     * spinner updates on each selection.
     */
    private void showSkuPickerDialog(final int whichType) {
        recoverButton.setClickable(true);
        skuSetDialog = new Dialog(this, R.style.mf);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.kh, null);
        skuSetDialog.setContentView(view);
        skuSetDialog.setCancelable(false);
        skuSetDialog.show();

        LinearLayout panel = (LinearLayout) view.findViewById(R.id.agm);
        Spinner skuPicker = (Spinner) view.findViewById(R.id.agv);
        Button cancelBtn = (Button) view.findViewById(R.id.agw);
        Button okBtn = (Button) view.findViewById(R.id.agx);

        int dialogWidth = activity.getResources().getDisplayMetrics().widthPixels - dpToPx(20);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.setLayoutParams(lp);

        skuPicker.setAdapter(new ComboAdapter(activity, mSkuSet));
        skuPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedSku = mSkuSet[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skuSetDialog.dismiss();

            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skuSetDialog.dismiss();
                if (whichType == TYPE_BUY_ADS_FLAG || whichType == TYPE_BUY_FILTER_FLAG || whichType == TYPE_BUY_VIP_FLAG) {
                    purchaseSku(mSelectedSku);
                } else if (whichType == 2) {
                    showRecoverDialog(mSelectedSku);
                } else if (whichType == 3) {
                    startRestoreRequest();
                }

            }
        });

        // Type 2 means the back key only dismisses the picker.
        setDialogKeyListener(2, skuSetDialog);

    }

    private void selectSku(int whichType, String accName) {
        if (mBuyEnterType != -1) {
            String key = "";
            if (whichType == TYPE_BUY_VIP_FLAG) {
                key = FlavorUtils.isSaleEnabled() ? "com.talsabex.camera.combo.sale"
                        : "com.talsabex.camera.combo.normal";
            } else if (whichType == TYPE_BUY_ADS_FLAG) {
                key = "com.talsabex.camera.combo.ads";
            } else if (whichType == TYPE_BUY_FILTER_FLAG) {
                key = "com.talsabex.camera.combo.filter";
            }
            // The resolved sku is not used any further.
            if (!TextUtils.isEmpty(key)) {

            }
        }
    }

    /**
     * Once billing is supported, it shows the activating dialog and starts the 1004 status check
     * and the free-purchase query together; both feed failCount.
     */
    private void purchaseSku(final String sku) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.checkBillingSupported(new InappPurchaser.SupportListener() {

            @Override
            public void onSupportChecked(boolean isSupported) {
                if (isSupported) {
                    showActivatingDialog();
                    startQueryRequest();
                    launchFreePurchase(sku);
                } else {
                    String msg = getString(R.string.o3);
                    Toast.makeText(activity, msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs once from onCreate; a negative answer only shows a short toast and prices stay empty.
     */
    private void checkStoreAvailable() {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.checkBillingSupported(new InappPurchaser.SupportListener() {

            @Override
            public void onSupportChecked(boolean isSupported) {
                if (isSupported) {
                    loadSkuPrices();
                } else {
                    String msg = getString(R.string.o3);
                    Toast.makeText(activity, msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks for all four products. The normal and, when sale is enabled, the sale entry both write
     * mNormalSkuPrice, so whichever comes later in the returned list wins. A Throwable, such as a
     * missing price, skips only that entry, and an empty or null list leaves the text views
     * untouched.
     */
    private void loadSkuPrices() {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        ArrayList<String> skuSet = new ArrayList<String>();
        skuSet.add("com.talsabex.camera.combo.normal");
        skuSet.add("com.talsabex.camera.combo.sale");
        skuSet.add("com.talsabex.camera.combo.ads");
        skuSet.add("com.talsabex.camera.combo.filter");
        purchaser.setSkuList(skuSet);
        purchaser.querySkuDetails(new InappPurchaser.SkuDetailsListener() {

            @Override
            public void onSkuDetailsLoaded(ArrayList<SkuInfo> skuSet) {
                if (skuSet != null && !skuSet.isEmpty()) {
                    for (SkuInfo sku : skuSet) {
                        if (sku != null) {
                            try {
                                if ("com.talsabex.camera.combo.normal".equals(sku.getSku())) {
                                    mNormalSkuPrice = sku.getPrice().trim();
                                } else if ("com.talsabex.camera.combo.filter".equals(sku
                                        .getSku())) {
                                    mFtSkuPrice = sku.getPrice().trim();
                                } else if ("com.talsabex.camera.combo.ads".equals(sku
                                        .getSku())) {
                                    mAdsSkuPrice = sku.getPrice().trim();
                                } else if ("com.talsabex.camera.combo.sale".equals(sku
                                        .getSku()) && FlavorUtils.isSaleEnabled()) {
                                    mNormalSkuPrice = sku.getPrice().trim();
                                }
                            } catch (Throwable e) {
                            }

                        }
                    }
                    mNormalVipPrice.setText(mNormalSkuPrice);
                    mAdVipPrice.setText(mAdsSkuPrice);
                    mFtVipPrice.setText(mFtSkuPrice);
                }
            }
        });

    }

    /**
     * The dialog is shown before its window content is replaced. Clearing the two flags lets the
     * soft keyboard reach the EditText, since AlertDialog blocks input focus otherwise.
     * selectedSku is sent as the account name when the code is verified. Any exception is logged
     * only when Logger is enabled.
     */
    private void showActivationDialog(final String selectedSku) {
        try {
            mActivationDialog = new AlertDialog.Builder(this, R.style.d3).create();
            mActivationDialog.setCancelable(true);
            mActivationDialog.setCanceledOnTouchOutside(false);
            mActivationDialog.show();
            Window window = mActivationDialog.getWindow();
            window.setContentView(R.layout.kd);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mActivationDialogRoot = window.findViewById(R.id.g5);
            DialogTitle title = (DialogTitle) window
                    .findViewById(com.hp.mss.hpprint.R.id.title);
            mActivationCodeEt = (EditText) window.findViewById(R.id.afv);
            mActivationErrorTv = (TextView) window.findViewById(R.id.afw);
            mUserAgreement = (TextView) window.findViewById(R.id.afx);
            mOkBtn = (Button) window.findViewById(R.id.i1);
            mActivateBtn = (Button) window.findViewById(R.id.rl);
            mVerifyProgressBar = (ProgressBar) window.findViewById(R.id.afy);
            title.setText(R.string.tw);
            mOkBtn.setText(R.string.tx);
            mActivateBtn.setText(R.string.u5);
            mActivationCodeEt.setText("");
            String uaFirst = getString(R.string.u0) + " ";
            String uaSecond = getString(R.string.u1);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    ActivityHelper.openActivationHelp(activity);
                }
            };

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(uaFirst).append(uaSecond);
            ssb.setSpan(clickableSpan, uaFirst.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mUserAgreement.setText(ssb);
            mUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivationDialog.dismiss();
                    KeyboardUtils.hideKeyboard(VipMainActivity.this, mActivationCodeEt);
                }
            });
            mActivateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or all-space code only shows the error text and sends no request.
                    String code = mActivationCodeEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        EventTracker.trackEvent("vip_click_activation");
                        mActivationErrorTv.setVisibility(View.GONE);
                        mVerifyProgressBar.setVisibility(View.VISIBLE);
                        mActivateBtn.setClickable(false);
                        mActivationCode = code;
                        startActivationRequest(code, selectedSku);
                    } else {
                        mActivationErrorTv.setVisibility(View.VISIBLE);
                    }
                }
            });

            mActivationCodeEt.setFocusable(true);
            mActivationCodeEt.setFocusableInTouchMode(true);
            mActivationCodeEt.requestFocus();

            KeyboardUtils.showKeyboard(this, mActivationCodeEt);

        } catch (Exception e) {
            if(Logger.isEnabled()) {
                Logger.error("vipmain", "vip main showActivationCodeDialog : ", e);
            }
        }
    }

    /**
     * Hides the spinner and shows the error; the handler has already re-enabled the activate
     * button.
     */
    private void showActivationError() {
        if (mActivationDialogRoot != null) {
            mActivationErrorTv.setVisibility(View.VISIBLE);
            mVerifyProgressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Returning false lets the dialog's own key handling run as well. Type 3 marks the recover
     * wait as cancelled so finishRecover skips its refresh.
     */
    private void setDialogKeyListener(final int type, Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (type == 3) {
                        waitingCancelled = true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Converts using the screen density; example: 20dp at density 3.0 gives 60 pixels.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics()));
    }

    /**
     * Spinner rows for the account names; rows are reused through a ViewHolder kept in the view
     * tag.
     */
    private class ComboAdapter extends BaseAdapter {

        private String[] mData;
        private LayoutInflater mInflater;

        public ComboAdapter(Context c, String[] data) {
            mData = data;
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int i) {
            return mData[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            ViewHolder holder;
            if (v == null) {
                v = mInflater.inflate(R.layout.ki, null);
                holder = new ViewHolder();
                holder.rowLayout = (LinearLayout) v.findViewById(R.id.agy);
                holder.labelView = (TextView) v.findViewById(R.id.agz);
                // setTextSize with one argument uses sp units.
                holder.labelView.setTextSize(18);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();

            }
            holder.labelView.setText(mData[i]);
            // The white background is set again on each bind, so reused rows look the same.
            holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            return v;
        }

        private class ViewHolder {
            private LinearLayout rowLayout;
            private TextView labelView;
        }

    }

    private void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only back is handled here; other keys get the default handling. Returning false after
        // finish() reports the key as not handled.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if(!finishOnBack) {
            backToMain();
            return false;
        }else {
            // When handleBack reports the key as handled it is consumed; otherwise the default
            // back handling finishes the activity.
            if(exitHandler.handleBack()) {
                return true;
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onColorChanged () {
        super.onColorChanged();
        // The primary colour replaces the themed drawable that onThemeChanged set on the top
        // panel.
        topPanel.setBackgroundColor(getPrimaryColor());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));

        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
        recoverButton.setImageDrawable(getThemeDrawable(R.drawable.vip_recover));
        recoverButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));

    }

    /**
     * Users who own any entitlement (ads, filter, filter access or full VIP) open this screen with
     * the back mode and entry type as extras; all others go to SVipActivity with the same
     * arguments the upgrade entry uses.
     */
    public static void startVipAcitivity(Context c, boolean showCamera, int buyEnterType) {
        if (CameraPaths.isAdsVip() || CameraPaths.isFilterVip()
                || CameraPaths.hasFilterAccess() || CameraPaths.isVip()) {
            Intent intent = new Intent(c, VipMainActivity.class);
            intent.putExtra(IS_MAIN_ENTER, showCamera);
            intent.putExtra("enter_name", buyEnterType);
            c.startActivity(intent);
        } else {
            SVipActivity.startSVipActivity(c, 1,
                    false);
        }
    }

}
