/*
 * Shows three badge tabs above a swipeable pager and keeps the highlighted tab and the visible
 * page in step, whichever one the user changes. onAttach stores the hosting
 * MainActivity_Pedometer, which every color, theme and drawable lookup later reads. onViewCreated
 * binds the views, routes page changes to highlightTab and applies the theme background. The
 * adapter is only created in onResume through initPager, so setCurrentPage ignores requests until
 * then.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import pritedor.herzberg.com.stepcounterpro.R;

public class BadgesContainerFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach; highlightTab and applyBackground use it as the Context for resources and
	 * for theme lookups, so they only work once the fragment is attached.
	 */
	private MainActivity_Pedometer activity;
	private TextView willPowerTab;
	private TextView consistencyTab;
	private TextView eliteTab;
	/**
	 * The three Line views are underline strips: only the selected tab's strip gets a color, and
	 * the other two are cleared to transparent.
	 */
	private TextView willPowerLine;
	private TextView consistencyLine;
	private TextView eliteLine;

	private ViewPagerCusomSwipe pager;
	/**
	 * Stays null until initPager runs, and setCurrentPage checks it before moving the pager.
	 */
	private BadgesPagerAdapter adapter;
	private RelativeLayout badgeContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.badges_container, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager = view.findViewById(R.id.pagerCustom);
		badgeContainer = view.findViewById(R.id.rl_badgeContainer);
		willPowerTab = view.findViewById(R.id.tv_WillPowerBadges);
		willPowerTab.setOnClickListener(this);
		consistencyTab = view.findViewById(R.id.tv_consistencyBadges);
		consistencyTab.setOnClickListener(this);
		eliteTab = view.findViewById(R.id.tv_EliteBadges);
		eliteTab.setOnClickListener(this);
		willPowerLine = view.findViewById(R.id.tv_lineWillPower);
		consistencyLine = view.findViewById(R.id.tv_lineConsistancy);
		eliteLine = view.findViewById(R.id.tv_lineElite);

		// When the page changes, whether by swipe or by setCurrentItem from a tab tap, the new
		// index goes to highlightTab, so a tap can highlight the same tab twice with the same
		// result.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				highlightTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// nothing to do

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// nothing to do

			}
		});
		// Runs after badgeContainer is bound, because it sets that view's background.
		applyBackground();
	}

	/**
	 * Makes the pager visible, gives it a new adapter on the child fragment manager so the badge
	 * pages are nested in this fragment, enables swiping and highlights tab 0 to match the first
	 * page. Any exception is printed and swallowed, and the pager may then be left without an
	 * adapter.
	 */
	protected void initPager() {
		try {
			pager.setVisibility(View.VISIBLE);
			adapter = new BadgesPagerAdapter(getChildFragmentManager());
			pager.setAdapter(adapter);
			pager.setSwipingPages(true);
			highlightTab(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Tab ids map to page indices 0, 1 and 2; clicks from any other view do nothing.
		switch (v.getId()) {

			case R.id.tv_WillPowerBadges:
				setCurrentPage(0);
				highlightTab(0);
				break;

			case R.id.tv_consistencyBadges:
				setCurrentPage(1);
				highlightTab(1);
				break;

			case R.id.tv_EliteBadges:
				setCurrentPage(2);
				highlightTab(2);
				break;
		}

	}

	/**
	 * Each case gives one tab the ghost background and the resolved color on both its text and its
	 * underline. It resets the other tabs to transparent and text_primary_dark. For example, page
	 * 1 highlights consistency and clears willPower and elite; an index outside 0 to 2 changes
	 * nothing.
	 */
	private void highlightTab(int page) {
		switch (page) {
			case 0:
				try {
					willPowerTab.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ghost));
					consistencyTab.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
					eliteTab.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
					consistencyLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
					eliteLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));

					// the theme color wins over the accent color unless it is the -77 marker
					int color = ContextCompat.getColor(activity, R.color.colorAccent);
					// Read from the activity's theme for every highlight, so the color follows the
					// current theme rather than a cached value.
					int themeColor = activity.resolveThemeColor(R.attr.colorPrimaryDark);
					if (themeColor != -77) color = themeColor;

					willPowerLine.setBackgroundColor(color);

					willPowerTab.setTextColor(color);
					consistencyTab.setTextColor(ContextCompat.getColor(activity, R.color.text_primary_dark));
					eliteTab.setTextColor(ContextCompat.getColor(activity, R.color.text_primary_dark));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 1:
				try {
					willPowerTab.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
					consistencyTab.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ghost));
					eliteTab.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
					willPowerLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
					eliteLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));

					int color = ContextCompat.getColor(activity, R.color.colorAccent);
					int themeColor = activity.resolveThemeColor(R.attr.colorPrimaryDark);
					if (themeColor != -77) color = themeColor;

					consistencyLine.setBackgroundColor(color);

					consistencyTab.setTextColor(color);
					willPowerTab.setTextColor(ContextCompat.getColor(activity, R.color.text_primary_dark));
					eliteTab.setTextColor(ContextCompat.getColor(activity, R.color.text_primary_dark));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2:
				try {
					willPowerTab.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
					consistencyTab.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
					eliteTab.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ghost));
					willPowerLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));
					consistencyLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_transparent));

					int color = ContextCompat.getColor(activity, R.color.colorAccent);
					int themeColor = activity.resolveThemeColor(R.attr.colorPrimaryDark);
					if (themeColor != -77) color = themeColor;

					eliteLine.setBackgroundColor(color);

					eliteTab.setTextColor(color);
					willPowerTab.setTextColor(ContextCompat.getColor(activity, R.color.text_primary_dark));
					consistencyTab.setTextColor(ContextCompat.getColor(activity, R.color.text_primary_dark));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

	}

	protected void setCurrentPage(int page) {
		try {
			// Rejects indices such as -1 or 3, which have no tab.
			if (page < 0 || page > 2) return;
			// Before initPager has shown the pager and set an adapter, a request such as
			// setCurrentPage(2) returns without moving the pager.
			if (pager == null || pager.getVisibility() != View.VISIBLE || adapter == null) return;
			pager.setCurrentItem(page);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host is any other activity type.
		activity = (MainActivity_Pedometer) context;
	}

	@Override
	public void onResume() {
		// a resumed page keeps its adapter and the tab the user chose
		if (pager.getAdapter() == null) initPager();
		super.onResume();
	}

	/**
	 * Gets a drawable resource id from the activity and applies it to badgeContainer; lookup
	 * errors are printed and leave the existing background unchanged.
	 */
	private void applyBackground() {
		try {
			// -666 means the theme has no background drawable
			int backgroundImage = activity.getThemeDrawableRes();
			if (backgroundImage == -666) return;
			Drawable background = ContextCompat.getDrawable(activity, backgroundImage);
			badgeContainer.setBackground(background);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
