/*
 * Shows the community screen as a ViewPager with up to three pages: a hot list that mixes topics
 * with feed items, a latest feed list, and, for a signed-in user, a profile page whose photo list
 * and feed list are switched by two tabs. Entering with enter type 2 (a share link) leaves only
 * the latest feed page. Every page load goes through CommunityRequestUtils with the shared handler
 * and a tab key. The handler routes each reply by that key to the matching show method, which
 * records a PageState under the same key in pageStates. Paging reads that state: the next request
 * asks for one past the recorded page, and stops once the recorded page reaches the total.
 * EventBus events and a head portrait broadcast are registered in onCreate and released in
 * onDestroy; they update the profile data, the red icons and the set of tabs.
 */
package com.talsabex.camera.community.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jb.zcamera.image.shareimage.ShareImageHelper;
import com.rey.material.widget.ProgressView;
import com.talsabex.camera.background.pro.StatisticsUtils;
import com.talsabex.camera.community.adapter.FeedAdapter;
import com.talsabex.camera.community.adapter.MixedFeedAdapter;
import com.talsabex.camera.community.adapter.WorkListAdapter;
import com.talsabex.camera.community.bean.CommunityEvent;
import com.talsabex.camera.community.bean.CountItem;
import com.talsabex.camera.community.bean.FeedItem;
import com.talsabex.camera.community.bean.FollowingResponse;
import com.talsabex.camera.community.bean.HotPage;
import com.talsabex.camera.community.bean.PageState;
import com.talsabex.camera.community.bean.PhotoItem;
import com.talsabex.camera.community.bean.PicturesResponse;
import com.talsabex.camera.community.bean.TopicItem;
import com.talsabex.camera.community.bean.UserInfo;
import com.talsabex.camera.community.baserecyclerview.XRecyclerView;
import com.talsabex.camera.community.message.MessageManager;
import com.talsabex.camera.community.utils.AsyncImageLoader;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.community.utils.ImageRequestHelper;
import com.talsabex.camera.community.utils.LoginManager;
import com.talsabex.camera.community.utils.PhotoListUtils;
import com.talsabex.camera.community.view.CircleImageView;
import com.talsabex.camera.community.view.PlayTabContainer;
import com.talsabex.camera.community.view.ScrollLoadListener;
import com.talsabex.camera.common.ConfigUtils;
import com.talsabex.camera.filterstore.adapter.ViewPagerAdapter;
import com.talsabex.camera.filterstore.utils.CommunityRequestUtils;
import com.talsabex.camera.log.LogUtils;
import com.talsabex.camera.ui.RedIconView;
import com.talsabex.camera.utils.ActivityHelper;
import com.ygy.mini.two.photo.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for the back, login and more buttons and for the items of the
 * more popup.
 */
public class CommunityMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tab titles in pager order. setupTabs and addProfileTab keep its size equal to the number of
     * pages, and addProfileTab treats a size of 2 as the signed-out normal layout.
     */
    private List<String> tabTitles = new ArrayList<>();

    /**
     * Key and pager position of the feed shown in latestRecycler. It is 1 normally and 0 in a share
     * entry, where that feed is the only page and shares key 0 with HOT_TAB_INDEX.
     */
    private int latestTabIndex = 1;

    private TextView loginButton;
    private ImageView moreButton;
    private ViewPager viewPager;
    private PopupWindow morePopup;
    /**
     * Last selected pager position. PageChangeListener writes it, and setupPager uses it as the
     * first item shown.
     */
    private int currentPage;
    private ImageView backButton;
    private RecyclerView profileRecycler;
    private WorkListAdapter profileAdapter;
    private TextView titleView;
    private ArrayList<View> pageViews;
    private XRecyclerView latestRecycler;
    private ViewPagerAdapter pagerAdapter;
    private FeedAdapter feedAdapter;

    private ProgressView progressView;

    /**
     * Receives every request reply on the thread that created the activity. arg1 carries the tab
     * key the request was issued with. A what of 1 marks a reply whose obj holds the parsed page;
     * any other value leads to the empty-state check. The page spinner and the loading flag are
     * reset first, so they clear whether the reply succeeded or not.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopRefresh();
            int tabKey = msg.arg1;
            setPageLoading(tabKey, false);
            if (LogUtils.isEnabled()) {
                LogUtils.d(TAG, "currentIndex = " + tabKey + "  >>  mViewPager.getCurrentItem() = "
                        + viewPager.getCurrentItem());
            }
            // The profile page sits at position 2, but its two lists use keys 2001 and 2002. So on
            // that page the central spinner is matched by key, and on the other pages by position.
            if (viewPager.getCurrentItem() == 2) {
                if (tabKey == PROFILE_TAB_INDEX || tabKey == FOLLOWING_TAB_INDEX) {
                    hideProgress();
                }
            } else if (viewPager.getCurrentItem() == tabKey) {
                hideProgress();
            }
            if (msg.what == 1) {
                handleResponse(msg);
            } else {
                updateEmptyState();
            }
        }
    };
    private static final String TAG = "CommunityMainActivity";

    private void showProgress() {
        if (progressView != null) {
            progressView.start();
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.stop();
        }
    }

    private LinearLayout emptyLayout;

    private void showEmptyView() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after a reply without data. It shows the empty view only while the visible page's
     * recorded page is 0. The hot page also needs hotPage to be null, so once any hot page has
     * arrived, a failed request for a later page keeps the existing list.
     */
    private void updateEmptyState() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == latestTabIndex) {
            PageState pageState = getPageState(latestTabIndex);
            if (pageState.getCurrentPage() == 0) {
                showEmptyView();
            }
        } else if (currentItem == HOT_TAB_INDEX) {
            PageState pageState = getPageState(HOT_TAB_INDEX);
            if (pageState.getCurrentPage() == 0) {
                if (hotPage == null) {
                    showEmptyView();
                }
            }
        } else if (currentItem == 2) {

            // On the profile page, either list lacking a recorded page shows the empty view,
            // whichever list is currently visible.
            if (getPageState(PROFILE_TAB_INDEX).getCurrentPage() == 0) {
                showEmptyView();
            } else if (getPageState(FOLLOWING_TAB_INDEX).getCurrentPage() == 0) {
                showEmptyView();
            }
        }
    }

    /**
     * Casts msg.obj according to the key. latestTabIndex is tested before HOT_TAB_INDEX because in
     * a share entry both are 0, and that reply must go to the latest feed list.
     */
    private void handleResponse(Message msg) {
        int tabKey = msg.arg1;
        if (tabKey == latestTabIndex) {
            FollowingResponse latestPage = (FollowingResponse) msg.obj;
            showLatestPage(latestPage, false);
        } else if (tabKey == HOT_TAB_INDEX) {
            // Kept so that updateEmptyState can tell the hot list already has content.
            hotPage = (HotPage) msg.obj;
            showHotPage(hotPage, tabKey);
        } else if (tabKey == PROFILE_TAB_INDEX) {
            PicturesResponse profilePage = (PicturesResponse) msg.obj;
            showProfile(profilePage);
        } else if (tabKey == FOLLOWING_TAB_INDEX) {
            FollowingResponse followingPage = (FollowingResponse) msg.obj;
            showPostPage(followingPage);
        }
    }

    private RedIconView moreRedIcon;
    private RedIconView noticeRedIcon;
    private TextView nameView;
    private CircleImageView avatarView;
    private InfiniteScrollListener profileScrollListener;
    private InfiniteScrollListener followingScrollListener;
    private RecyclerView followingRecycler;
    private FeedAdapter followingAdapter;
    private LinearLayoutManager profileLayoutManager;
    private LinearLayoutManager followingLayoutManager;
    private NestedScrollView scrollView;
    private Activity activity;
    /**
     * Feed items of hot page 1. mergeTopics keeps drawing from this list for every later hot page.
     */
    private ArrayList<FeedItem> firstPageFeeds;
    private MixedFeedAdapter mixedAdapter;

    public static final String UPDATE_HEAD_PORTRAIT_ACTION = "update_head_portrait_action";
    /**
     * Decodes the image file named by the "fileName" extra straight into the profile avatar. It is
     * registered in onCreate through registerHeadPortraitBroadcast and unregistered in onDestroy.
     */
    private BroadcastReceiver updateHeadPortraitBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_HEAD_PORTRAIT_ACTION)) {
                String fileName = intent.getStringExtra("fileName");
                Bitmap bitmapHead = BitmapFactory.decodeFile(fileName);
                avatarView.setImageBitmap(bitmapHead);
            }
        }
    };
    private HotPage hotPage;
    private ImageRequestHelper imageRequestHelper;
    private ShareImageHelper shareHelper;

    public static String CACHE_TOPIC_ROOT = "cache_topic_root";
    public static String CACHE_HOT_ROOT = "cache_hot_root";
    /**
     * Pager position of the hot topic page, and also its key in pageStates and in request
     * messages.
     */
    private static final int HOT_TAB_INDEX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.bk);

        activity = this;

        // Enter type 2 marks a share entry (see isShareEntry); any other value, 1 by default,
        // gives the normal layout. The value is also appended to the statistics event name.
        enterType = getIntent().getIntExtra("community_enter_type", 1);
        StatisticsUtils.uploadEvent("commu_main_enter_" + enterType);

        imageRequestHelper = new ImageRequestHelper(this);

        shareHelper = new ShareImageHelper(this);

        backButton = (ImageView) findViewById(R.id.q5);
        backButton.setOnClickListener(this);

        loginButton = (TextView) findViewById(R.id.q7);
        loginButton.setOnClickListener(this);

        moreButton = (ImageView) findViewById(R.id.q8);
        // Header view handed to the mixed hot adapter when the hot list is first filled.
        headerView = findViewById(R.id.ma);

        progressView = (ProgressView) findViewById(R.id.of);

        emptyLayout = (LinearLayout) findViewById(R.id.n1);

        titleView = (TextView) findViewById(R.id.q6);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(com.retipuj.R.style.Base_TextAppearance_AppCompat_SearchResult));

        moreRedIcon = (RedIconView) findViewById(R.id.q9);

        moreButton.setOnClickListener(this);

        // 注册eventbus
        EventBus.getDefault().register(this);
        // 注册头像修改广播
        registerHeadPortraitBroadcast();

        shareUrl = getIntent().getStringExtra("community_enter_share_url");

        // An empty token means signed out: the login button shows and no profile page is built.
        userToken = CommunityAccount.getToken();

        if (isShareEntry()) {
            loginButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(userToken)) {
            loginButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            refreshMoreRedIcon();
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }

        // tabContainer and viewPager must be looked up before setupTabs, which binds the titles to
        // both.
        tabContainer = (PlayTabContainer) findViewById(R.id.ng);

        // 翻页滑动的viewPager
        viewPager = (ViewPager) findViewById(R.id.nh);
        // A limit of 2 keeps all three pages alive, so each list and its adapter survive page
        // switches.
        viewPager.setOffscreenPageLimit(2);

        setupTabs();

        // The pages are built from isShareEntry alone, so latestTabIndex can be set after
        // setupTabs. It must be set before loadLatestTab, because the request key and the
        // handler's routing both read it. In a share entry the network request goes out first, and
        // any cached page is shown while it is pending.
        if (isShareEntry()) {
            latestTabIndex = 0;
            loadLatestTab();
            loadCachedLatestPage();
        } else {
            latestTabIndex = 1;
            // The handler hides this spinner when the reply for key 0 arrives while position 0 is
            // visible.
            showProgress();
            loadHotTab();
        }
    }

    /**
     * Only ever shows the icon; hiding it and clearing the stored flag happen in showMoreMenu.
     */
    private void refreshMoreRedIcon() {
        if (moreRedIcon != null) {
            boolean showRedIcon = ConfigUtils
                    .getBoolean("community_red_icon_more");
            if (showRedIcon) {
                moreRedIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The cached page is shown with isFirst true, which records page 0. So refreshCurrentTab still
     * treats the list as unloaded, and the next load asks for page 1.
     */
    private void loadCachedLatestPage() {
        FollowingResponse latestPage = CommunityAccount.getCachedLatest();
        if (latestPage != null) {
            showLatestPage(latestPage, true);
        } else {
            showProgress();
        }
    }

    /**
     * EventBus 2 calls onEvent on the posting thread. Type 2001 runs addProfileTab, 2003 rechecks
     * the more red icon, 2002 and 2006 edit the profile photo list, and 2005 closes the screen
     * only in a share entry.
     */
    public void onEvent(CommunityEvent event) {

        PhotoItem eventItem = event.getPhoto();
        int subType = event.getSubType();
        int eventType = event.getType();
        if (eventType == 2001) {
            addProfileTab();
        } else if (eventType == 2003) {
            refreshMoreRedIcon();
        } else if (eventType == 2002) {
            // profileAdapter exists only once the profile page has been built, so photo events
            // that come earlier are dropped.
            if (profileAdapter == null) {
                return;
            }
            // Sub type 1002 is ignored. Other sub types patch the matching photo through
            // PhotoListUtils.updatePhoto and redraw the list.
            if (subType != 1002) {
                ArrayList<PhotoItem> dataList = profileAdapter.getData();
                PhotoListUtils.updatePhoto(dataList, eventItem);
                profileAdapter.notifyDataSetChanged();
            }
        } else if (eventType == 2006) {
            if (profileAdapter == null) {
                return;
            }
            // The result of refreshList becomes the adapter's data.
            ArrayList<PhotoItem> dataList = profileAdapter.getData();
            ArrayList<PhotoItem> localList = PhotoListUtils
                    .refreshList(dataList, eventItem);
            profileAdapter.setData(localList);
        } else if (eventType == 2005) {
            if (isShareEntry()) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases what onCreate acquired: the share helper, the EventBus subscription and the
     * portrait receiver. It then clears the Glide memory cache and the AsyncImageLoader cache, and
     * resets CommunityAccount.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            shareHelper.release();
        }
        EventBus.getDefault().unregister(this);
        if (updateHeadPortraitBroadcast != null) {
            unregisterReceiver(updateHeadPortraitBroadcast);
        }
        Glide.get(this).clearMemory();
        AsyncImageLoader.getInstance().clearCache();
        CommunityAccount.reset();
    }

    /**
     * Each load asks for one page past the recorded one and tags the request with the tab key,
     * which comes back as msg.arg1. A key with no stored state reads from a fresh PageState.
     */
    private void loadLatestTab() {
        int page = getPageState(latestTabIndex).getCurrentPage() + 1;
        CommunityRequestUtils.loadLatest(handler, latestTabIndex, page);
    }

    private void loadHotTab() {
        // userToken may be empty here, because the hot page is also loaded for signed-out users.
        int page = getPageState(HOT_TAB_INDEX).getCurrentPage() + 1;
        CommunityRequestUtils.loadHot(handler, userToken, HOT_TAB_INDEX, page);
    }

    private void loadCollectionTab() {
        int page = getPageState(PROFILE_TAB_INDEX).getCurrentPage() + 1;
        CommunityRequestUtils.loadCollection(handler, userToken, userToken, PROFILE_TAB_INDEX,
                page);
    }

    private void loadFollowingTab() {
        int page = getPageState(FOLLOWING_TAB_INDEX).getCurrentPage() + 1;
        CommunityRequestUtils.loadFollowing(handler, userToken, FOLLOWING_TAB_INDEX, page);
    }

    /**
     * Title order must follow the page order of setupPager: hot, then latest, then profile when a
     * token exists. A share entry has only the latest title, and a zero-height layout hides its
     * tab strip.
     */
    private void setupTabs() {
        if (!isShareEntry()) {
            tabTitles.add(getResources().getString(R.string.wh));
        }
        tabTitles.add(getResources().getString(R.string.wk));
        if (isShareEntry()) {
            moreButton.setVisibility(View.GONE);
            titleView.setText(getResources().getString(
                    R.string.wi));
            AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            tabContainer.setLayoutParams(params);
        }
        if (!isShareEntry() && !TextUtils.isEmpty(userToken)) {
            tabTitles.add(getResources().getString(
                    R.string.wf));
        }
        setupPager();
        bindTabs();
    }

    private String userToken;

    public static final int LOGIN_REQ_CODE = 2001;

    public static final int UPDATE_ACCOUNT_RESULT_CODE = 4001;

    /**
     * Keys for the two lists on the profile page. They are not pager positions, since both lists
     * share position 2.
     */
    private static final int PROFILE_TAB_INDEX = 2001;
    private static final int FOLLOWING_TAB_INDEX = 2002;

    private boolean isShareEntry() {
        return this.enterType == 2;
    }

    /**
     * Which profile list is shown and paged. The two tabs built in setupProfilePage switch it.
     */
    private int personalTab = PROFILE_TAB_INDEX;

    /**
     * Number of first-page feed items inserted into the hot list since page 1 was last shown.
     * mergeTopics uses it to turn sort indexes into list positions.
     */
    private int topicOffset = 0;

    /**
     * Acts only when exactly two titles exist, which is the signed-out normal layout. A share
     * entry (one title) or an existing profile page (three titles) is left unchanged. The page
     * view is appended before bindTabs and notifyDataSetChanged, so the new title and the new page
     * both sit at position 2.
     */
    private void addProfileTab() {
        if (tabTitles.size() == 2) {
            userToken = CommunityAccount.getToken();
            if (!TextUtils.isEmpty(userToken)) {
                // q7 and q8 are the same login and more buttons held in loginButton and
                // moreButton.
                findViewById(R.id.q7).setVisibility(View.GONE);
                findViewById(R.id.q8).setVisibility(View.VISIBLE);

                refreshMoreRedIcon();
            }

            tabTitles.add(getResources().getString(
                    R.string.wf));

            setupProfilePage();
            bindTabs();

            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds the titles to the pager and marks the page currently shown, so it is rerun whenever
     * a title is added.
     */
    private void bindTabs() {
        tabContainer.setTitles(tabTitles);
        tabContainer.setViewPager(viewPager);
        tabContainer.setVisibility(View.VISIBLE);
        tabContainer.onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Pages are appended in title order. Positions 0, 1 and 2 are what the handler,
     * refreshCurrentTab, loadMoreCurrentTab and showProfile compare against.
     */
    private void setupPager() {
        pageViews = new ArrayList<View>();
        if (!isShareEntry()) {
            setupTopicPage();
        }
        setupLatestPage();
        if (!isShareEntry()) {
            if (!TextUtils.isEmpty(userToken)) {
                setupProfilePage();
            }
        }

        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Paging state per tab key: HOT_TAB_INDEX, latestTabIndex, PROFILE_TAB_INDEX and
     * FOLLOWING_TAB_INDEX. Each show method replaces the entry with a new PageState built from the
     * reply.
     */
    private HashMap<Integer, PageState> pageStates = new HashMap<Integer, PageState>();

    private PlayTabContainer tabContainer;

    private XRecyclerView topicRecycler;

    private int enterType;

    /**
     * The latest list starts without an adapter; showLatestPage attaches one when page 1 arrives.
     */
    private void setupLatestPage() {
        View latestPage = getLayoutInflater().inflate(R.layout.cb, null);
        pageViews.add(latestPage);
        latestRecycler = (XRecyclerView) latestPage.findViewById(R.id.q4);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        latestRecycler.setLayoutManager(layoutManager);
        latestRecycler.setItemAnimator(new DefaultItemAnimator());
        setupLoadMore(latestRecycler);
    }

    /**
     * showHotPage swaps this white background for a dark one once data arrives.
     */
    private void setupTopicPage() {
        View topicPage = getLayoutInflater().inflate(R.layout.c6, null);
        pageViews.add(topicPage);
        RelativeLayout topicLayout = (RelativeLayout) topicPage.findViewById(R.id.pk);
        topicLayout.setBackgroundColor(getResources().getColor(R.color.white));
        topicRecycler = (XRecyclerView) topicPage.findViewById(R.id.pm);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        topicRecycler.setLayoutManager(layoutManager);
        topicRecycler.setItemAnimator(new DefaultItemAnimator());
        setupLoadMore(topicRecycler);
    }

    /**
     * Builds the profile page: a photo list and a feed list inside one NestedScrollView. Nested
     * scrolling is off on both lists, and paging is driven by the scroll view's listener. Any
     * failure is caught and printed, which can leave the page partly built.
     */
    private void setupProfilePage() {
        try {

            View profilePage = getLayoutInflater().inflate(R.layout.c7, null);
            pageViews.add(profilePage);
            profileRecycler = (RecyclerView) profilePage.findViewById(R.id.pp);
            profileAdapter = new WorkListAdapter(this,
                    new ArrayList<PhotoItem>(), true, shareHelper);
            profileAdapter.setImageRequestHelper(imageRequestHelper);

            profileRecycler.setAdapter(profileAdapter);

            profileRecycler.setNestedScrollingEnabled(false);

            profileLayoutManager = new LinearLayoutManager(activity);
            profileLayoutManager.setSmoothScrollbarEnabled(true);
            profileLayoutManager.setAutoMeasureEnabled(true);

            profileRecycler.setLayoutManager(profileLayoutManager);
            profileRecycler.setFocusable(false);
            profileRecycler.setHasFixedSize(true);
            profileRecycler.setNestedScrollingEnabled(false);
            scrollView = (NestedScrollView) profilePage
                    .findViewById(R.id.po);
            profileScrollListener = new InfiniteScrollListener(
                    profileLayoutManager);
            // The photo list is shown first, so its listener is attached first; the following tab
            // swaps in followingScrollListener.
            scrollView.setOnScrollChangeListener(profileScrollListener);

            followingRecycler = (RecyclerView) profilePage
                    .findViewById(R.id.pq);
            followingAdapter = new FeedAdapter(this, new ArrayList<FeedItem>());
            followingLayoutManager = new LinearLayoutManager(activity);
            followingLayoutManager.setSmoothScrollbarEnabled(true);
            followingLayoutManager.setAutoMeasureEnabled(true);
            followingRecycler.setLayoutManager(followingLayoutManager);
            followingRecycler.setItemAnimator(new DefaultItemAnimator());
            followingRecycler.setFocusable(false);
            followingRecycler.setHasFixedSize(true);
            followingRecycler.setNestedScrollingEnabled(false);
            followingRecycler.setAdapter(followingAdapter);

            followingScrollListener = new InfiniteScrollListener(
                    followingLayoutManager);

            nameView = (TextView) profilePage.findViewById(R.id.px);
            avatarView = (CircleImageView) profilePage
                    .findViewById(R.id.pw);

            // A local head image file is preferred. If the path is empty or the file is missing,
            // the head URL is loaded asynchronously, with the URL set as the view tag beforehand.
            UserInfo userInfo = CommunityAccount.getUserInfo();
            if (userInfo != null) {
                nameView.setText(userInfo.getName());
                String filePath = userInfo.getHeadPath();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        Bitmap bitmapHead = BitmapFactory.decodeFile(filePath);
                        avatarView.setImageBitmap(bitmapHead);
                    } else {
                        String headUrl = userInfo.getHeadUrl();
                        avatarView.setTag(headUrl);
                        AsyncImageLoader.getInstance().loadImage(this, headUrl, avatarView);
                    }
                } else {
                    String headUrl = userInfo.getHeadUrl();
                    avatarView.setTag(headUrl);
                    AsyncImageLoader.getInstance().loadImage(this, headUrl, avatarView);
                }
            }

            // onActivityResult matches request code 3001 and copies the returned name into
            // nameView.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommunityMainActivity.this,
                            AccountSettingActivity.class);
                    startActivityForResult(intent,
                            3001);
                }
            });

            // 初始化收藏作品和点赞作品tab的点击事件
            final TextView collectionTab = (TextView) profilePage
                    .findViewById(R.id.q0);
            final ImageView collectionIcon = (ImageView) profilePage
                    .findViewById(R.id.q1);
            final TextView followingTab = (TextView) profilePage
                    .findViewById(R.id.q2);
            final ImageView followingIcon = (ImageView) profilePage
                    .findViewById(R.id.q3);

            // R.id.pp is profileRecycler, the photo list fed by showProfile under
            // PROFILE_TAB_INDEX. R.id.pq is followingRecycler, the feed list fed by showPostPage
            // under FOLLOWING_TAB_INDEX.
            final RecyclerView collectionList = (RecyclerView) profilePage
                    .findViewById(R.id.pp);
            final RecyclerView followingList = (RecyclerView) profilePage
                    .findViewById(R.id.pq);

            collectionTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsUtils
                            .uploadEvent("commu_main_collection");
                    personalTab = PROFILE_TAB_INDEX;
                    followingList.setVisibility(View.GONE);
                    collectionList.setVisibility(View.VISIBLE);
                    collectionTab.setTextColor(getResources().getColor(
                            R.color.community_personal_title_selected));
                    followingTab.setTextColor(getResources().getColor(
                            R.color.community_personal_title_default));
                    followingIcon.setVisibility(View.GONE);
                    collectionIcon.setVisibility(View.VISIBLE);
                    // A list with fewer than one total page has not loaded yet, so the tab click
                    // fetches it. Once it has loaded, switching back only changes visibility.
                    PageState collectionState = getPageState(PROFILE_TAB_INDEX);
                    if (collectionState.getTotalPages() < 1) {
                        collectionState.setCurrentPage(0);
                        progressView.start();
                        loadCollectionTab();
                    }
                    scrollView.setOnScrollChangeListener(profileScrollListener);
                }
            });

            followingTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsUtils
                            .uploadEvent("commu_main_following");
                    personalTab = FOLLOWING_TAB_INDEX;
                    collectionList.setVisibility(View.GONE);
                    followingList.setVisibility(View.VISIBLE);
                    collectionTab.setTextColor(getResources().getColor(
                            R.color.community_personal_title_default));
                    followingTab.setTextColor(getResources().getColor(
                            R.color.community_personal_title_selected));
                    collectionIcon.setVisibility(View.GONE);
                    followingIcon.setVisibility(View.VISIBLE);

                    PageState followingState = getPageState(FOLLOWING_TAB_INDEX);
                    if (followingState.getTotalPages() < 1) {
                        followingState.setCurrentPage(0);
                        progressView.start();
                        loadFollowingTab();
                    }
                    scrollView.setOnScrollChangeListener(followingScrollListener);
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the reply's page, or 0 for a cached page so that refreshCurrentTab still loads it.
     * Exceptions are caught and printed.
     */
    private void showLatestPage(FollowingResponse latestPage,
            boolean isFirst) {
        try {
            progressView.stop();
            PageState pageState = new PageState();
            if (isFirst) {
                pageState.setCurrentPage(0);
            } else {
                pageState.setCurrentPage(latestPage.getPage());
            }
            pageState.setTotalPages(latestPage.getTotalPages());

            putPageState(latestTabIndex, pageState);

            ArrayList<FeedItem> feedList = latestPage.getFeeds();
            // Page 1 replaces the adapter. Later pages are appended, and the list scrolls to the
            // first new row. For example, with 20 rows shown, a page 2 of 20 rows is added and
            // position 20 is scrolled to.
            if (latestPage.getPage() == 1) {
                feedAdapter = new FeedAdapter(this, feedList);
                latestRecycler.setAdapter(feedAdapter);
            } else {
                int itemCount = feedAdapter.getItemCount();
                feedAdapter.addData(feedList);
                latestRecycler.scrollToPosition(itemCount);
            }

            // Set after every page because the adapter may have just been replaced; in a share
            // entry the share URL is passed through.
            feedAdapter.setEnterType(enterType);
            feedAdapter.setShareUrl(shareUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * index is the reply's tab key, which equals the hot page's pager position, 0.
     */
    private void showHotPage(HotPage hotPage, int index) {
        try {
            ArrayList<TopicItem> topics = hotPage.getTopics();

            PageState pageState = new PageState();
            pageState.setCurrentPage(hotPage.getPage());
            pageState.setTotalPages(hotPage.getTotalPages());

            putPageState(HOT_TAB_INDEX, pageState);

            View pager = pageViews.get(index);
            RelativeLayout topicLayout = (RelativeLayout) pager.findViewById(R.id.pk);
            topicLayout.setBackgroundColor(getResources().getColor(
                    R.color.community_bg555555));
            if (pageState.getCurrentPage() == 1) {
                topicOffset = 0;
                // Page 1 resets the insertion count and keeps its feeds in firstPageFeeds. Later pages
                // merge their own topics with that same first-page feed list, not with their own
                // getFeeds().
                firstPageFeeds = hotPage.getFeeds();
                ArrayList<Object> mergeTopics = mergeTopics(topics,
                        firstPageFeeds, 0);
                // The adapter is created only once, with the header view attached; later page-1
                // replies reset its data instead.
                if (mixedAdapter == null) {

                    mixedAdapter = new MixedFeedAdapter(activity, mergeTopics,
                            shareHelper);
                    topicRecycler.setAdapter(mixedAdapter);
                    mixedAdapter.setHeaderView(headerView);
                    mixedAdapter.setImageRequestHelper(imageRequestHelper);
                } else {
                    mixedAdapter.setData(mergeTopics);
                }
            } else {
                // startPosition is the adapter's current item count, which mergeTopics treats as
                // the number of rows already shown.
                int startPosition = mixedAdapter.getItemCount();
                ArrayList<Object> mergeTopics = mergeTopics(topics,
                        firstPageFeeds, startPosition);
                mixedAdapter.addData(mergeTopics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Inserts the feed items into the topic list at their sort index; topicOffset counts the items already inserted.
    private ArrayList<Object> mergeTopics(ArrayList<TopicItem> topics,
            ArrayList<FeedItem> feeds, int startPosition) {
        // Returns an empty list when there are no topics, and only the topics when there are no
        // feeds, so feed items never appear without topics.
        ArrayList<Object> arrayList = new ArrayList<Object>();
        if (topics == null || topics.size() < 1) {
            return arrayList;
        }

        for (TopicItem topicItem : topics) {
            arrayList.add(topicItem);
        }
        if (feeds == null || feeds.size() < 1) {
            return arrayList;
        }

        // listSize is the topic count before any insertion, and it bounds the sort indexes this
        // page accepts.
        int listSize = arrayList.size();
        int sortIndex;
        // On page 1 a feed goes to sortIndex plus the number of feeds already placed, so it ends
        // up with sortIndex topics before it. Example: ten topics and feeds with sort indexes 2
        // and 5 insert at 2 and then at 6, giving T0 T1 F T2 T3 T4 F T5 … T9. A sort index above
        // 10 is skipped.
        if (startPosition == 0) {
            for (FeedItem feedItem : feeds) {
                sortIndex = feedItem.getSortIndex();
                if (sortIndex <= listSize) {
                    arrayList.add(sortIndex + topicOffset,
                            feedItem);
                    topicOffset++;
                }
            }
        } else {
            // For later pages, offsetStart is the number of topics already shown, and it is
            // recomputed after each insert. Example: 12 rows are shown (10 topics, 2 feeds,
            // topicOffset 2) and ten new topics arrive. A feed with index 13 gets offsetStart 10
            // and goes to 3, and topicOffset becomes 3. A feed with index 15 then gets offsetStart
            // 9 and goes to 6, after five new topics. Indexes of 10 or less belong to earlier
            // pages and are skipped.
            for (FeedItem feedItem : feeds) {
                sortIndex = feedItem.getSortIndex();
                int offsetStart = startPosition - topicOffset;
                if (sortIndex > offsetStart
                        && sortIndex <= listSize + offsetStart) {
                    arrayList.add(sortIndex - offsetStart,
                            feedItem);
                    topicOffset++;
                }
            }
        }

        return arrayList;
    }

    /**
     * Pull-to-refresh is off. Only reaching the end of a list triggers loading, and the load is
     * for whichever page is visible.
     */
    private void setupLoadMore(XRecyclerView recyclerView) {

        if (recyclerView != null) {
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    loadMoreCurrentTab();
                }
            });
        }
    }

    /**
     * Pages the two profile lists and is attached to the profile page's NestedScrollView. When
     * onScrolled is called, it requests the next page of the list named by personalTab while the
     * recorded page is below the total. It neither reads nor sets the loading flag that
     * loadMoreCurrentTab uses.
     */
    private class InfiniteScrollListener extends ScrollLoadListener {
        public InfiniteScrollListener(RecyclerView.LayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onScrolled(int dx, int dy) {
            if (personalTab == PROFILE_TAB_INDEX) {
                PageState pageState = getPageState(PROFILE_TAB_INDEX);
                if (pageState.getCurrentPage() < pageState.getTotalPages()) {
                    startRefreshAnimation();
                    loadCollectionTab();
                }
            } else if (personalTab == FOLLOWING_TAB_INDEX) {
                PageState pageState = getPageState(FOLLOWING_TAB_INDEX);
                if (pageState.getCurrentPage() < pageState.getTotalPages()) {
                    startRefreshAnimation();
                    loadFollowingTab();
                }
            }
        }
    }

    /**
     * pageViews.get(2) is the profile page, which every caller of loadCollectionTab has already
     * built. Count items of type 1001 and 1002 set the two counters, and photos are appended,
     * never replaced.
     */
    private void showProfile(PicturesResponse profilePage) {
        try {
            PageState pageState = new PageState();
            pageState.setCurrentPage(profilePage.getPage());
            pageState.setTotalPages(profilePage.getTotalPages());

            putPageState(PROFILE_TAB_INDEX, pageState);

            View view = pageViews.get(2);
            ArrayList<PhotoItem> collections = profilePage.getPhotos();
            profilePage.getPage();
            ArrayList<CountItem> countList = profilePage.getCounts();
            TextView collectionCount = (TextView) view
                    .findViewById(R.id.mn);
            TextView followingCount = (TextView) view
                    .findViewById(R.id.py);

            for (CountItem countItem : countList) {
                if (countItem.getType() == 1001L) {
                    collectionCount.setText(String.valueOf(countItem.getCount()));
                } else if (countItem.getType() == 1002L) {
                    followingCount.setText(String.valueOf(countItem.getCount()));
                }
            }

            if (collections != null && collections.size() > 0) {
                profileAdapter.addData(collections);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds for the following key are appended to followingAdapter; an empty page only updates the
     * paging state.
     */
    private void showPostPage(FollowingResponse postPage) {
        try {
            PageState pageState = new PageState();
            pageState.setCurrentPage(postPage.getPage());
            pageState.setTotalPages(postPage.getTotalPages());

            putPageState(FOLLOWING_TAB_INDEX, pageState);

            ArrayList<FeedItem> data = postPage.getFeeds();
            if (data != null && data.size() > 0) {
                followingAdapter.addData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id. The popup items dismiss morePopup, which showMoreMenu created, so
     * they only arrive while the popup exists. Any other view wired to this listener refreshes the
     * visible tab.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.q5) {
            finish();
        } else if (id == R.id.q7) {
            StatisticsUtils
                    .uploadEvent("commu_main_log_in");
            Intent loginIntent = new Intent(this, CommunityLoginActivity.class);
            startActivityForResult(loginIntent, LOGIN_REQ_CODE);
        } else if (id == R.id.q8) {
            StatisticsUtils.uploadEvent("commu_main_more");
            showMoreMenu();
        } else if (id == R.id.og) {
            StatisticsUtils
                    .uploadEvent("commu_main_notices");
            openNotices();
            morePopup.dismiss();
        } else if (id == R.id.oj) {
            StatisticsUtils.uploadEvent("commu_main_facebook");
            ActivityHelper.openFacebookPage(this);
            morePopup.dismiss();
        } else if (id == R.id.ok) {
            StatisticsUtils
                    .uploadEvent("commu_main_log_out");
            morePopup.dismiss();
            LoginManager.getInstance().logout(this);
        } else {
            refreshCurrentTab();
        }
    }

    /**
     * Inflates a new popup on each tap. Opening it clears the stored more red-icon flag and hides
     * that icon. The notice icon shows if its own flag is still set; openNotices clears that flag.
     */
    private void showMoreMenu() {
        try {
            View view = getLayoutInflater().inflate(R.layout.bt,
                    null, false);

            int popupWidth = (int) getResources().getDimension(
                    R.dimen.ed);

            view.findViewById(R.id.og).setOnClickListener(this);
            view.findViewById(R.id.oj).setOnClickListener(this);
            view.findViewById(R.id.ok).setOnClickListener(this);
            noticeRedIcon = (RedIconView) view
                    .findViewById(R.id.oi);
            ConfigUtils.setBoolean("community_red_icon_more", false);
            moreRedIcon.setVisibility(View.GONE);
            boolean showRedIcon = ConfigUtils
                    .getBoolean("community_red_icon_notice");
            if (showRedIcon) {
                noticeRedIcon.setVisibility(View.VISIBLE);
            }

            morePopup = new PopupWindow(view, popupWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setFocusable(true);
            // 设置允许在外点击消失
            morePopup.setOutsideTouchable(true);
            // A background drawable is set so that outside touches dismiss the popup, which
            // PopupWindow needs on older platform versions.
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            int[] location = new int[2];
            moreButton.getLocationOnScreen(location);
            // Placed at the more button's screen coordinates with NO_GRAVITY, so the popup's
            // top-left corner sits on the button.
            morePopup.showAtLocation(moreButton, Gravity.NO_GRAVITY,
                    location[0], location[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads noticeRedIcon, which only showMoreMenu assigns, so this is reached only from the
     * popup. Message mode 0 opens LikeMessageActivity; any other mode opens
     * CommunityMessageActivity.
     */
    private void openNotices() {
        ConfigUtils.setBoolean("community_red_icon_notice", false);
        noticeRedIcon.setVisibility(View.GONE);
        if (MessageManager.getInstance().getMessageMode() == 0) {
            Intent intent = new Intent(this, LikeMessageActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CommunityMessageActivity.class);
            startActivity(intent);
        }
    }

    private String shareUrl = "";

    /**
     * Entry point for a shared link. An empty URL starts nothing; otherwise enter type 2 and the
     * URL go into the intent that onCreate reads.
     */
    public static void startShareActivity(Context context, String shareUrl) {
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        Intent intent = new Intent(context, CommunityMainActivity.class);
        intent.putExtra("community_enter_type", 2);
        intent.putExtra("community_enter_share_url", shareUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3001 is the request started by the avatar click.
        if (requestCode == 3001
                && resultCode == UPDATE_ACCOUNT_RESULT_CODE) {
            String name = data.getStringExtra("name");
            nameView.setText(name);
        }
    }

    private View headerView;

    /**
     * Called on page selection and by unmatched clicks. The visible page is loaded only while its
     * recorded page is 0, so returning to a page that has loaded sends no request. On the profile
     * page, only the photo list is checked and loaded here.
     */
    private void refreshCurrentTab() {
        hideEmptyView();
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == HOT_TAB_INDEX) {
            StatisticsUtils.uploadEvent("commu_hot_click");
        }
        if (currentItem == HOT_TAB_INDEX) {
            PageState pageState = getPageState(HOT_TAB_INDEX);
            if (pageState.getCurrentPage() == 0) {
                // 需要刷新
                if (progressView != null) {
                    progressView.start();
                }
                loadHotTab();
            }
        } else if (currentItem == latestTabIndex) {
            PageState pageState = getPageState(latestTabIndex);
            if (pageState.getCurrentPage() == 0) {
                // 需要刷新
                if (progressView != null) {
                    progressView.start();
                }
                loadLatestTab();
            }
        } else if (currentItem == 2) {
            PageState pageState = getPageState(PROFILE_TAB_INDEX);
            if (pageState.getCurrentPage() == 0) {
                // 需要刷新
                progressView.start();
                loadCollectionTab();
            }
        }
    }

    /**
     * Starts the visible page's small progress view (R.id.m_) if it has one; stopRefresh stops it
     * when a reply arrives.
     */
    private void startRefreshAnimation() {
        int currentItem = viewPager.getCurrentItem();
        final View pager = pageViews.get(currentItem);
        if (pager != null) {
            final ProgressView pageProgress = (ProgressView) pager
                    .findViewById(R.id.m_);
            if (pageProgress != null) {
                pageProgress.start();
            }
        }
    }

    /**
     * Called from a list's load-more callback. The latest and hot pages skip the request while a
     * load is flagged or once the last page is reached; for example, a recorded page 3 of 3 sends
     * nothing. The flag is set right after the request is issued and cleared by the handler.
     */
    private void loadMoreCurrentTab() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == latestTabIndex) {
            PageState pageState = getPageState(latestTabIndex);
            if (!pageState.isLoading() && pageState.getCurrentPage() < pageState.getTotalPages()) {
                startRefreshAnimation();
                loadLatestTab();
                setPageLoading(latestTabIndex, true);
            }
        } else if (currentItem == HOT_TAB_INDEX) {
            PageState pageState = getPageState(HOT_TAB_INDEX);
            if (!pageState.isLoading() && pageState.getCurrentPage() < pageState.getTotalPages()) {
                StatisticsUtils.uploadEvent("commu_hot_page");
                startRefreshAnimation();
                loadHotTab();
                setPageLoading(HOT_TAB_INDEX, true);
            }
        } else if (currentItem == 2) {
            if (personalTab == PROFILE_TAB_INDEX) {
                PageState pageState = getPageState(PROFILE_TAB_INDEX);
                // The profile lists check only the page counts, not the loading flag.
                if (pageState.getCurrentPage() < pageState.getTotalPages()) {
                    startRefreshAnimation();
                    loadCollectionTab();
                    setPageLoading(PROFILE_TAB_INDEX, true);
                }
            } else if (personalTab == FOLLOWING_TAB_INDEX) {
                PageState pageState = getPageState(FOLLOWING_TAB_INDEX);
                if (pageState.getCurrentPage() < pageState.getTotalPages()) {
                    startRefreshAnimation();
                    loadFollowingTab();
                    setPageLoading(FOLLOWING_TAB_INDEX, true);
                }
            }
        }
    }

    /**
     * Acts on the visible page, not on the page the reply was for. The list of the topic page
     * (R.id.pm) or of the latest feed page (R.id.q4) gets loadMoreComplete.
     */
    private void stopRefresh() {
        if (LogUtils.isEnabled()) {
            LogUtils.d(TAG, "stopRefresh()");
        }
        int currentItem = viewPager.getCurrentItem();
        View pager = pageViews.get(currentItem);
        if (pager != null) {
            ProgressView pageProgress = (ProgressView) pager
                    .findViewById(R.id.m_);
            if (pageProgress != null) {
                pageProgress.stop();
            }
        }

        // On the latest page the list is R.id.q4; every other position uses R.id.pm.
        // loadMoreComplete is called only when such a view is found.
        XRecyclerView recyclerView = (XRecyclerView) pager
                .findViewById(currentItem == latestTabIndex ? R.id.q4 : R.id.pm);

        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
        }
    }

    public void registerHeadPortraitBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_HEAD_PORTRAIT_ACTION);
        registerReceiver(updateHeadPortraitBroadcast, intentFilter);
    }

    /**
     * Replaces any earlier state for the key.
     */
    private void putPageState(int key, PageState state) {
        pageStates.put(key, state);
    }

    /**
     * When the key has no stored state, the flag lands on a fresh PageState that is not stored, so
     * it does not persist.
     */
    private void setPageLoading(int key, boolean isLoading) {
        PageState pageState = getPageState(key);
        pageState.setLoading(isLoading);
    }

    /**
     * Never returns null. A missing key gives a new PageState that is not put into pageStates.
     */
    private PageState getPageState(int key) {
        PageState pageState = pageStates.get(key);
        if (pageState == null) {
            pageState = new PageState();
        }
        return pageState;
    }

    /**
     * Forwards pager scroll events to the tab strip. A page selection also records the position
     * and runs refreshCurrentTab, which loads that page the first time it is shown.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            tabContainer.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabContainer.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            if (currentPage != 0) {
            }
            tabContainer.onPageSelected(position);
            refreshCurrentTab();
        }
    }

}
