/*
 * Hosts a two-page pager and routes what the activity receives to the page shown. The adapter
 * builds each page by class name and records every page it hands out in pages, indexed by
 * position. The other methods read that array through currentPage, and a slot stays null until the
 * pager has set up that page. The first page comes from firstPage, both at creation and on a new
 * intent, and a guide is posted each time a page is selected. Theme and colour changes, new
 * intents and activity results go to every page; keys, clicks and touches go only to the page
 * shown.
 */
package com.talsabex.camera.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talsabex.camera.camera.fragment.BaseFragment;
import com.talsabex.camera.camera.photostick.PhotoStickManager;
import com.talsabex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.talsabex.camera.camera.photostick.view.StickBarView;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.AppPrefs;
import com.ygy.mini.two.photo.R;

/**
 * The launcher screen: the home page and the camera page in a pager. Clicks from the pages'
 * layouts (android:onClick="clickedButton"), keys, new intents, results and touches go to the
 * page shown.
 */
public class MainActivity extends CustomThemeActivity {

    /**
     * Read by firstPage: PAGE_HOME opens the home page, and any other value opens the camera page.
     */
    public static final String EXTRA_PAGE = "com.jb.zcamera.extra.PAGE";
    public static final int PAGE_HOME = 0;
    public static final int PAGE_CAMERA = 1;

    /**
     * Class names for Fragment.instantiate, in pager order, so PAGE_HOME and PAGE_CAMERA must
     * match their positions here.
     */
    private static final String[] PAGES = {
            "com.talsabex.camera.camera.fragment.HomePageFragment",
            "com.talsabex.camera.camera.fragment.CameraFragment"};

    private ViewPager pager;
    /**
     * Filled by instantiateItem, not getItem, so it also holds pages the fragment manager restored
     * after the activity was recreated.
     */
    private final Fragment[] pages = new Fragment[PAGES.length];
    private StickBarView stickBarView;
    private PhotoStickerCanvasEditEmojiView canvasEditEmojiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        pager = (ViewPager) findViewById(R.id.main_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                try {
                    return Fragment.instantiate(MainActivity.this, PAGES[position]);
                } catch (Fragment.InstantiationException e) {
                    // A page whose class is not in the build shows nothing.
                    return new Fragment();
                }
            }

            // super returns the fragment already in the fragment manager when there is one and
            // calls getItem only otherwise, which is why the array is filled here.
            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                pages[position] = (Fragment) page;
                return page;
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        // No animation, so the screen opens straight on the chosen page. This runs before the
        // listener is added, so the explicit postShowGuide call below covers the first page.
        pager.setCurrentItem(firstPage(getIntent()), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                postShowGuide();
            }
        });
        postShowGuide();
    }

    /** The shown page's guide, once its views are laid out. */
    private void postShowGuide() {
        // Posted so it runs after the pager has made and laid out the page. The view check skips a
        // page whose views are not made yet.
        pager.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment page = currentPage();
                if (page != null && page.getView() != null) {
                    page.showGuide();
                }
            }
        });
    }

    /** A capture request of another app or of the app's own (any action but MAIN) opens the camera. */
    private static boolean isCapture(Intent intent) {
        // A launcher start carries ACTION_MAIN, and a null action counts as no request, so both
        // fall through to the extra and the saved preference.
        return intent.getAction() != null && !Intent.ACTION_MAIN.equals(intent.getAction());
    }

    private int firstPage(Intent intent) {
        if (isCapture(intent)) {
            return PAGE_CAMERA;
        }
        // Any value but PAGE_HOME, 5 for example, gives the camera page. The default is never
        // used, since the extra is known to be present.
        if (intent.hasExtra(EXTRA_PAGE)) {
            return intent.getIntExtra(EXTRA_PAGE, PAGE_CAMERA) == PAGE_HOME ? PAGE_HOME : PAGE_CAMERA;
        }
        // The saved choice: 1 opens the camera, and every other stored value opens the home page.
        return AppPrefs.getHomepageIndex() == PAGE_CAMERA ? PAGE_CAMERA : PAGE_HOME;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages get the host through both calls before they make their views; other fragments are
        // left alone.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setActivity(this);
            ((BaseFragment) fragment).attachActivity(this);
        }
    }

    /** The page shown, or null when it is not a page of the app. */
    private BaseFragment currentPage() {
        // A slot not filled yet is null, which also fails the instanceof test and so gives null.
        Fragment page = pages[pager.getCurrentItem()];
        return page instanceof BaseFragment ? (BaseFragment) page : null;
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    public void showPage(int page) {
        // Animated, unlike the moves made from intents and at start.
        pager.setCurrentItem(page, true);
    }

    /** The android:onClick of the pages' buttons. */
    public void clickedButton(View view) {
        int id = view.getId();
        // These ids switch pages from whichever page they are clicked on. Every other id goes to
        // the page shown, and is dropped when no page of the app is shown.
        if (id == R.id.x6 || id == R.id.xl || id == R.id.x0) {
            showPage(PAGE_HOME);
        } else if (id == R.id.xx) {
            showPage(PAGE_CAMERA);
        } else if (currentPage() != null) {
            currentPage().clickedButton(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment page = currentPage();
        // handleBackKey is asked only when handleKeyDown returns false. A key consumed by either
        // skips the activity's default, such as Back closing it.
        if (page != null && (page.handleKeyDown(keyCode, event) || page.handleBackKey(keyCode, event))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment page = currentPage();
        if (page != null && page.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see this request rather than the one that started the activity.
        setIntent(intent);
        // A plain launcher return carries neither, so the page the user left stays shown.
        if (intent.hasExtra(EXTRA_PAGE) || isCapture(intent)) {
            pager.setCurrentItem(firstPage(intent), false);
        }
        // Every page that has views gets the intent, whether it is shown or not.
        for (Fragment page : pages) {
            if (page instanceof BaseFragment && page.getView() != null) {
                ((BaseFragment) page).handleIntent(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support FragmentActivity puts a fragment's index in the upper 16 bits of the codes
        // its fragments start with. super has already delivered those results, so they are not
        // sent again.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        // After request 1007, the pack list is read again and the selected pack's sticker row is
        // rebuilt, so the strip matches the packs now recorded.
        if (requestCode == 1007) {
            PhotoStickManager.getInstance().refresh();
            if (stickBarView != null && stickBarView.getCurrentselectPackageName() != null) {
                stickBarView.dealSelectEmojiTab(stickBarView.getCurrentselectPackageName(), true);
            }
        }
        // Every page of the app gets the result, shown or not, with the request code unchanged.
        for (Fragment page : pages) {
            if (page instanceof BaseFragment) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BaseFragment page = currentPage();
        // Returning true consumes the event before any view sees it, the pager included.
        if (page != null && page.shouldInterceptTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onThemeChanged() {
        refreshPages();
    }

    @Override
    public void onColorChanged() {
        refreshPages();
    }

    /**
     * Each page skips this while it has no views; see refreshTheme.
     */
    private void refreshPages() {
        for (Fragment page : pages) {
            if (page instanceof BaseFragment) {
                ((BaseFragment) page).refreshTheme();
            }
        }
    }

    /**
     * The camera page hands its bar here so that results can refresh it. Until it does, results
     * skip that step.
     */
    public void setStickBarView(StickBarView view) {
        stickBarView = view;
    }

    public void setCanvasEditEmojiView(PhotoStickerCanvasEditEmojiView view) {
        canvasEditEmojiView = view;
    }
}
