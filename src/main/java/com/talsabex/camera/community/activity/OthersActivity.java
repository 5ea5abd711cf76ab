/*
 * Shows another user's profile as two paged lists, one of that user's pictures and one of the
 * accounts they follow, which share a single header view holding the name, avatar, counts and tab
 * switches. onCreate reads the target account from the intent and quits if either account id is
 * missing; otherwise it builds the header and requests the first page of pictures. Each request
 * goes through CommunityApi with messageHandler, and the reply arrives with the tab code (2001 or
 * 2002) in arg1 and what == 1 on success. The handler stops the spinners, clears that tab's
 * loading flag and appends the results. Paging for each tab lives in pageStates, which each reply
 * replaces and which onLoadMore reads to decide whether another page exists.
 */
package com.talsabex.camera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.image.shareimage.ShareImageHelper;
import com.rey.material.widget.ProgressView;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.community.adapter.FollowAdapter;
import com.talsabex.camera.community.adapter.PicturesAdapter;
import com.talsabex.camera.community.bean.CommunityEvent;
import com.talsabex.camera.community.bean.CountItem;
import com.talsabex.camera.community.bean.FollowingResponse;
import com.talsabex.camera.community.bean.PageState;
import com.talsabex.camera.community.bean.PhotoItem;
import com.talsabex.camera.community.bean.PicturesResponse;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.talsabex.camera.community.utils.CommunityHelper;
import com.talsabex.camera.community.utils.AsyncImageLoader;
import com.talsabex.camera.community.utils.PhotoListUtils;
import com.talsabex.camera.community.view.CircleImageView;
import com.talsabex.camera.filterstore.utils.CommunityApi;
import com.talsabex.camera.filterstore.xlistview.XListView;
import com.ygy.mini.two.photo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Show others info.
 */
public class OthersActivity extends AppCompatActivity implements XListView.XListViewListener {
	private String accountId;
	private String othersAccountId;
	private TextView userNameView;
	private Activity activity;
	private ShareImageHelper shareImageHelper;
	/**
	 * Tab code, 2001 for pictures and 2002 for following, that onLoadMore uses to decide which
	 * list to page; it starts on pictures to match the first request made in onCreate.
	 */
	private int currentTab = 2001;
	private XListView picturesList;
	private XListView followingList;
	private String userName;
	private String avatarUrl;
	private PicturesAdapter picturesAdapter;
	private FollowAdapter followingAdapter;
	private CommunityHelper communityHelper;
	private CircleImageView avatarView;

	private ProgressView loadMoreProgress, firstLoadProgress;

	/**
	 * Paging state keyed by tab code; only savePageState writes entries, so until a tab gets its
	 * first reply getPageState hands back an unsaved fresh object.
	 */
	private HashMap<Integer, PageState> pageStates = new HashMap<Integer, PageState>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ba);
		activity = this;
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.k5);
		CommunityAccount.initTitleBar(activity, titleLayout,
				getResources().getString(com.retipuj.R.style.Base_ThemeOverlay_AppCompat_Dark));
		// A missing extra yields 0, which becomes "0" and is rejected by the check below, so the
		// screen closes instead of loading an unset account.
		long othersId = getIntent().getLongExtra("othersAccountId", 0);
		othersAccountId = String.valueOf(othersId);
		avatarUrl = getIntent().getStringExtra("imageUrl");
		userName = getIntent().getStringExtra("userName");
		accountId = CommunityAccount.getAccountId();
		if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(othersAccountId) || "0".equals(othersAccountId)) {
			finish();
		} else {
			shareImageHelper = new ShareImageHelper(this);
			communityHelper = new CommunityHelper(this);
			initHeader();
			startFirstLoading();
			loadPictures();
		}
	}

	private void startFirstLoading() {
		// The spinner is looked up once and then reused from the field, and the response handler
		// stops it through that same field.
		if (firstLoadProgress == null) {
			firstLoadProgress = (ProgressView) findViewById(R.id.n2);
		}
		firstLoadProgress.start();
	}

	private void startLoadMoreLoading() {
		if (loadMoreProgress == null) {
			loadMoreProgress = (ProgressView) findViewById(R.id.m_);
		}
		loadMoreProgress.start();
	}

	/**
	 * Inits the headerView
	 */
	private void initHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.community_tab_personal_top, null);
		// Creates both adapters here so they exist before any reply reaches handlePicturesResponse
		// or handleFollowingResponse.
		setupLists(view);

		userNameView = (TextView) view.findViewById(R.id.px);
		avatarView = (CircleImageView) view.findViewById(R.id.pw);
		userNameView.setText(userName);
		// With no url the avatar request is skipped and the view keeps whatever the layout gives
		// it.
		if (!TextUtils.isEmpty(avatarUrl)) {
			avatarView.setTag(avatarUrl);
			AsyncImageLoader.getInstance().loadImage(activity, avatarUrl, avatarView);
		}

		final TextView collectionTab = (TextView) view.findViewById(R.id.q0);
		final ImageView collectionIndicator = (ImageView) view.findViewById(R.id.q1);
		final TextView followingTab = (TextView) view.findViewById(R.id.q2);
		final ImageView followingIndicator = (ImageView) view.findViewById(R.id.q3);
		final RelativeLayout collectionLayout = (RelativeLayout) findViewById(R.id.pr);
		final RelativeLayout followingLayout = (RelativeLayout) findViewById(R.id.pt);

		collectionTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventTracker.trackEvent("commu_others_collection");
				currentTab = 2001;
				collectionLayout.setVisibility(View.VISIBLE);
				followingLayout.setVisibility(View.GONE);
				collectionTab.setTextColor(getResources().getColor(R.color.community_personal_title_selected));
				followingTab.setTextColor(getResources().getColor(R.color.community_personal_title_default));

				collectionIndicator.setVisibility(View.VISIBLE);
				followingIndicator.setVisibility(View.GONE);

				PageState state = getPageState(2001);
				// Loads only when the stored total page count is below 1, meaning this tab has had
				// no reply reporting pages; resetting the current page to 0 makes loadPictures ask
				// for page 1, so returning to an already loaded tab issues no request.
				if (state.getTotalPage() < 1) {
					state.setCurrentPage(0);
					startFirstLoading();
					loadPictures();
				}

			}
		});

		followingTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventTracker.trackEvent("commu_others_following");
				currentTab = 2002;
				collectionLayout.setVisibility(View.GONE);
				followingLayout.setVisibility(View.VISIBLE);
				collectionTab.setTextColor(getResources().getColor(R.color.community_personal_title_default));
				followingTab.setTextColor(getResources().getColor(R.color.community_personal_title_selected));
				collectionIndicator.setVisibility(View.GONE);
				followingIndicator.setVisibility(View.VISIBLE);

				PageState state = getPageState(2002);
				// Same first-load rule as the pictures tab: with current page set to 0,
				// loadFollowing requests page 1.
				if (state.getTotalPage() < 1) {
					state.setCurrentPage(0);
					startFirstLoading();
					loadFollowing();
				}

			}
		});
	}

	/**
	 * Add headerView to listView, and setup the listView.
	 */
	private void setupLists(View headerView) {
		picturesList = (XListView) findViewById(R.id.ps);
		// Guard against attaching the header a second time if this setup runs again on the same
		// lists.
		if (picturesList.getHeaderViewsCount() < 1) {
			picturesList.addHeaderView(headerView);
		}
		picturesList.setPullLoadEnable(true);
		picturesList.setXListViewListener(this);

		picturesList.setDivider(null);
		// Pull-to-refresh is off, which is why onRefresh is empty; the lists grow only through
		// onLoadMore.
		picturesList.setPullRefreshEnable(false);
		picturesAdapter = new PicturesAdapter(this, new ArrayList<PhotoItem>(), false, shareImageHelper);

		picturesAdapter.setCommunityHelper(communityHelper);

		picturesList.setAdapter(picturesAdapter);

		followingList = (XListView) findViewById(R.id.pu);
		if (followingList.getHeaderViewsCount() < 1) {
			followingList.addHeaderView(headerView);
		}
		followingList.setPullLoadEnable(true);
		followingList.setXListViewListener(this);

		followingList.setDivider(null);
		followingList.setPullRefreshEnable(false);
		followingAdapter = new FollowAdapter(this, new ArrayList<>(), followingList);
		followingAdapter.setType(1);

		followingList.setAdapter(followingAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shareImageHelper stays null when onCreate finished early, so the check avoids a null
		// call here.
		if (shareImageHelper != null) {
			shareImageHelper.destroy();
		}
	}

	// ===============
	// Network
	// ===============
	private void loadPictures() {
		PageState state = getPageState(2001);
		// Requests the page after the last one reported, e.g. a reply with current page 2 leads to
		// page 3; the tab code travels with the request and comes back in msg.arg1.
		int page = state.getCurrentPage() + 1;
		CommunityApi.requestPictures(messageHandler, othersAccountId, accountId, 2001, page);
	}

	private void loadFollowing() {
		PageState state = getPageState(2002);
		int page = state.getCurrentPage() + 1;
		// Unlike the pictures request, this one sends only the viewed account, not the viewer's
		// id.
		CommunityApi.requestFollowing(messageHandler, othersAccountId, 2002, page);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handler
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoadingIndicator();
			final int tab = msg.arg1;
			// Only replies tagged with a known tab clear a loading flag and stop the spinners;
			// other tags still reach the success check below.
			if (tab == 2001 || tab == 2002) {
				setPageLoading(tab, false);
				if (firstLoadProgress != null) {
					firstLoadProgress.stop();
				}
				if (loadMoreProgress != null) {
					loadMoreProgress.stop();
				}
			}

			// Any what other than 1 counts as a failure: a long toast is shown, nothing is
			// appended, and since the loading flag was already cleared onLoadMore can try again.
			if (msg.what == 1) {
				handleResponse(msg);
			} else {
				Toast.makeText(activity, getResources().getString(com.retipuj.R.style.Base_V22_Theme_AppCompat),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private void handleResponse(final Message msg) {
		final int tab = msg.arg1;
		if (tab == 2001) {
			PicturesResponse response = (PicturesResponse) msg.obj;
			handlePicturesResponse(response);
		} else if (tab == 2002) {
			FollowingResponse response = (FollowingResponse) msg.obj;
			handleFollowingResponse(response);
		}
	}

	private void handlePicturesResponse(PicturesResponse response) {
		try {
			// A fresh state replaces the stored one, so the saved object holds exactly the page
			// numbers of this reply.
			PageState state = new PageState();
			state.setCurrentPage(response.getCurrentPage());
			state.setTotalPage(response.getTotalPage());
			savePageState(2001, state);
			ArrayList<PhotoItem> photoItems = response.getPhotos();
			ArrayList<CountItem> countItems = response.getCounts();
			TextView followerView = (TextView) findViewById(R.id.mn);
			TextView followingView = (TextView) findViewById(R.id.py);
			// Count type 1001 fills the follower label and 1002 the following label, and any other
			// type is ignored; a null counts list throws here after the page state is saved, and
			// the catch swallows it, so that reply's photos are never appended.
			for (CountItem item : countItems) {
				if (item.getType() == 1001L) {
					followerView.setText(String.valueOf(item.getCount()));
				} else if (item.getType() == 1002L) {
					followingView.setText(String.valueOf(item.getCount()));
				}
			}
			// Photos are appended rather than replacing the list, so pages build up in order; an
			// empty or null page leaves the adapter untouched.
			if (photoItems != null && photoItems.size() > 0) {
				picturesAdapter.addData(photoItems);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleFollowingResponse(FollowingResponse response) {
		try {
			PageState state = new PageState();
			state.setCurrentPage(response.getCurrentPage());
			state.setTotalPage(response.getTotalPage());
			savePageState(2002, state);
			List followItems = response.getItems();

			// Items are passed untyped straight to the adapter; an empty or null page changes
			// nothing.
			if (followItems != null && followItems.size() > 0) {
				followingAdapter.addData(followItems);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopLoadingIndicator() {
		// Looks the view up on every call rather than using the cached field, and tolerates a
		// layout without it.
		final ProgressView progress = (ProgressView) findViewById(R.id.m_);
		if (progress != null) {
			progress.stop();
		}
	}

	public void onEvent(CommunityEvent event) {
		final PhotoItem item = event.getPhoto();
		event.getId();

		// Only events of type 2002 are handled, by updating the matching photo in the current list
		// and redrawing; other types are ignored.
		if (event.getType() == 2002) {
			if (picturesAdapter != null) {
				PhotoListUtils.updateItem(picturesAdapter.getData(), item);
				picturesAdapter.notifyDataSetChanged();
			}
		}
	}

	// =========================
	// States
	// =========================
	private void savePageState(int tab, PageState state) {
		pageStates.put(tab, state);
	}

	private void setPageLoading(final int tab, boolean isLoading) {
		final PageState state = getPageState(tab);
		state.setLoading(isLoading);
	}

	private PageState getPageState(int key) {
		// For a tab with no saved state the fresh object is not stored, so changes made to it,
		// such as a loading flag, are lost.
		PageState state = pageStates.get(key);
		if (state == null) {
			state = new PageState();
		}
		return state;
	}

	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (currentTab == 2001) {
			PageState state = getPageState(2001);
			// For example, current 2 of total 5 means more pages exist, while 5 of 5 means none;
			// the loading flag blocks a second request until the handler clears it on reply.
			boolean hasMore = (state.getCurrentPage() < state.getTotalPage());
			if (!state.isLoading() && hasMore) {
				startLoadMoreLoading();
				loadPictures();
				setPageLoading(2001, true);
			}
		} else if (currentTab == 2002) {
			PageState state = getPageState(2002);
			boolean hasMore = (state.getCurrentPage() < state.getTotalPage());
			if (!state.isLoading() && hasMore) {
				startLoadMoreLoading();
				loadFollowing();
				setPageLoading(2002, true);
			}
		}
	}

}
