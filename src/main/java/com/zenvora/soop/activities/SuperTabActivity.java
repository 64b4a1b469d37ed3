/*
 * Hosts tabs in one container view, with each tab holding its own stack of fragments.
 * tabFragmentsArray keeps the fragments for each tab, and tabFragmentIndexArray keeps the visible
 * position in each stack. FragmentTabAdapter holds the selected tab and runs the show and hide
 * transactions. initTabContent must run before any other tab call, because it builds the adapter
 * and fills the index list. Tab switches arrive through selectedTabListener, while push, pop and
 * the back key move within the current tab's stack.
 */
package com.zenvora.soop.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.UIUtility;

import java.util.ArrayList;

public abstract class SuperTabActivity extends SuperActivity {

	public enum TabFragmentAnimation {
		ANIMATION_FROM_RIGHT_IN, ANIMATION_FROM_LEFT_IN, ANIMATION_NONE
	}

	public interface OnSelectedTabListener {
		public void onSelectedTab(int index);

		public void showPage(int parentIndex, int pageIndex);
	}

	/**
	 * Base for the fragments kept in the tab stacks; subclasses call the five-argument
	 * onCreateView with their layout id and finish setup in initFragment.
	 */
	public abstract static class TabFragment extends Fragment {

		// Variables
		public SuperTabActivity parentActivity = null;

		private View rootView = null;

		// Public methods
		public abstract void onFragmentStart();

		public abstract void onFragmentHidden();

		// Inflates the given layout and prepares it for this fragment
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resourceId) {
			super.onCreateView(inflater, container, savedInstanceState);

			// parentActivity is set only here, so before the view exists the progress helpers fall
			// back to the host activity.
			parentActivity = (SuperTabActivity) getActivity();

			View view = getActivity().getLayoutInflater().inflate(resourceId, null);

			rootView = view;

			// The inflated tree is scaled to the screen size first, then the back button and the
			// subclass hooks are wired on the scaled views.
			initResolution(view);
			initSuperFragment(view);

			return view;
		}

		/**
		 * Wires an optional R.id.btn_back view to onClickedBack, then hands the root to the
		 * subclass's initFragment.
		 */
		protected void initSuperFragment(View rootView) {
			View tmpView = rootView.findViewById(R.id.btn_back);
			if (tmpView != null) {
				tmpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickedBack();
					}
				});
			}

			initFragment(rootView);
		}

		protected abstract void initFragment(View rootView);

		private void initResolution(View root) {
			Point size = ResolutionUtility.getScreenSize(getActivity().getApplicationContext());
			ResolutionUtility.instance.iterateChild(root, size.x, size.y);
		}

		/**
		 * By default, back pops the current tab's stack; at the stack's root the activity's own
		 * onClickedBack runs instead.
		 */
		public void onClickedBack() {
			popOverCurrentFragmentAnimated();
		}

		public void pushNewFragmentAnimated(TabFragment fragment) {
			getOwnerActivity().pushNewFragmentAnimated(fragment);
		}

		public void popOverCurrentFragmentAnimated() {
			getOwnerActivity().popOverCurrentFragmentAnimated();
		}

		public void startProgress(String msg) {
			SuperActivity activity = null;
			// Uses parentActivity when set, otherwise the host activity if it is a SuperActivity;
			// with neither, nothing happens.
			if (parentActivity == null) {
				FragmentActivity hostActivity = getActivity();
				if (hostActivity instanceof SuperActivity) {
					activity = (SuperActivity) hostActivity;
				}
			}
			else {
				activity = parentActivity;
			}

			if (activity != null) {
				activity.startProgress(msg);
			}
		}

		public void startProgress() {
			startProgress("");
		}

		@Override
		public void onPause() {
			super.onPause();
			// rootView is null until onCreateView runs, so the keyboard is only hidden once a view
			// exists.
			if (rootView != null) {
				UIUtility.hideKeyboardsInView(getActivity(), rootView);
			}
		}

		public void stopProgress() {
			SuperActivity activity = null;
			if (parentActivity == null) {
				FragmentActivity hostActivity = getActivity();
				if (hostActivity instanceof SuperActivity) {
					activity = (SuperActivity) hostActivity;
				}
			}
			else {
				activity = parentActivity;
			}

			if (activity != null) {
				activity.stopProgress();
			}
		}

		/**
		 * Returns null under a host that is not a SuperTabActivity, so push and pop need such a
		 * host.
		 */
		public SuperTabActivity getOwnerActivity() {
			if (getActivity() instanceof SuperTabActivity) {
				return (SuperTabActivity) (getActivity());
			}

			return null;
		}

	}

	// Variables
	public ArrayList<ArrayList<Fragment>> tabFragmentsArray = new ArrayList<ArrayList<Fragment>>();

	/**
	 * For each tab, the position of the shown fragment in that tab's list; one entry per tab, all
	 * 0 after initTabContent.
	 */
	public ArrayList<Integer> tabFragmentIndexArray = new ArrayList<Integer>();

	/**
	 * Container view id that every tab fragment is added to; 0 until initTabContent.
	 */
	private int tabContentResourceID = 0;

	/**
	 * Null until initTabContent; every tab and stack method reads it.
	 */
	public FragmentTabAdapter tabAdapter = null;

	public OnSelectedTabListener selectedTabListener = new OnSelectedTabListener() {

		@Override
		public void onSelectedTab(int index) {
			// The tab's stored stack position is used, so returning to a tab shows its last page
			// again.
			Fragment selectedFragment = tabFragmentsArray.get(index).get(tabFragmentIndexArray.get(index).intValue());

			FragmentTransaction fragmentTransaction = tabAdapter
					.obtainFragmentTransaction(TabFragmentAnimation.ANIMATION_NONE);

			// Must come before showTab, since getCurrentFragment reads currentTabIndex, which
			// showTab moves to the new tab.
			tabAdapter.getCurrentFragment().onPause();

			if (selectedFragment.isAdded()) {
				selectedFragment.onResume();
				if (selectedFragment instanceof SuperTabActivity.TabFragment) {
					((SuperTabActivity.TabFragment) selectedFragment).onFragmentStart();
				}
			}
			else {
				// Fragments other than the first tab's root are added to the container on their
				// first selection.
				fragmentTransaction.add(tabContentResourceID, selectedFragment);
			}

			tabAdapter.showTab(index);

			fragmentTransaction.commit();

		}

		@Override
		public void showPage(int parentIndex, int pageIndex) {

			// A pageIndex past the end of the tab's list is ignored, with no state changed.
			if (tabFragmentsArray.get(parentIndex).size() <= pageIndex) {
				return;
			}
			Fragment showFragment = tabFragmentsArray.get(parentIndex).get(pageIndex);

			FragmentTransaction fragmentTransaction = tabAdapter
					.obtainFragmentTransaction(TabFragmentAnimation.ANIMATION_NONE);

			tabAdapter.getCurrentFragment().onPause();

			if (showFragment.isAdded()) {
				showFragment.onResume();

				if (showFragment instanceof SuperTabActivity.TabFragment) {
					((SuperTabActivity.TabFragment) showFragment).onFragmentStart();
				}
			}
			else {
				fragmentTransaction.add(tabContentResourceID, showFragment);
			}

			// showTab shows the page at the tab's stored stack index, so pageIndex is stored first.
			tabFragmentIndexArray.set(parentIndex, pageIndex);
			tabAdapter.showTab(parentIndex);

			fragmentTransaction.commit();
		}

	};

	// Public methods
	public void initTabContent(int resourceID, ArrayList<ArrayList<Fragment>> fragments) throws Exception {
		if (resourceID == 0 || fragments == null || fragments.size() == 0) {
			throw new Exception("Init tab contents error");
		}

		tabContentResourceID = resourceID;
		tabFragmentsArray = fragments;

		// One stack position per tab, each starting at 0, the tab's root fragment.
		for (int i = 0; i < fragments.size(); i++) {
			tabFragmentIndexArray.add(Integer.valueOf(0));
		}

		tabAdapter = new FragmentTabAdapter(this, fragments, resourceID);
	}

	public int getCurrentTabIndex() {
		return tabAdapter.getCurrentTabIndex();
	}

	public int getCurrentFragmentIndex() {
		return tabFragmentIndexArray.get(tabAdapter.getCurrentTabIndex()).intValue();
	}

	// Override currentActivity methods
	@Override
	public void checkAvailability() throws Exception {
		if (tabFragmentsArray == null || tabFragmentsArray.size() == 0) {
			throw new Exception(
					"Radio group control or fragments array is not initialized. See <initTabContent> method.");
		}
	}

	/**
	 * Puts newFragment on top of the current tab's stack, sliding in from the right. For example,
	 * tab 1 at position 1 with two fragments becomes position 2 with three, and the new one is
	 * shown.
	 */
	public void pushNewFragmentAnimated(TabFragment newFragment) {

		int parentIndex = getCurrentTabIndex();
		FragmentTransaction fragmentTransaction = tabAdapter
				.obtainFragmentTransaction(TabFragmentAnimation.ANIMATION_FROM_RIGHT_IN);

		tabAdapter.getCurrentFragment().onPause();

		fragmentTransaction.add(tabContentResourceID, newFragment);
		tabAdapter.pushNewTabFragment(parentIndex, newFragment);

		fragmentTransaction.commit();
	}

	public void popOverCurrentFragmentAnimated() {

		int parentIndex = getCurrentTabIndex();
		int currentIndex = tabFragmentIndexArray.get(parentIndex);

		// At the stack's root there is nothing to pop, so the activity's own back handling runs
		// instead.
		if (currentIndex == 0) {
			super.onClickedBack();
			return;
		}

		// Read before popOverCurrentTabFragment lowers the stored position, after which
		// getCurrentFragment would return the page below.
		Fragment poppingFragment = tabAdapter.getCurrentFragment();

		FragmentTransaction fragmentTransaction = tabAdapter
				.obtainFragmentTransaction(TabFragmentAnimation.ANIMATION_FROM_LEFT_IN);

		fragmentTransaction.remove(poppingFragment);
		tabAdapter.popOverCurrentTabFragment(parentIndex);

		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Outside MainTabActivity the back key pops the current tab's stack and skips
			// super.onKeyDown.
			if (!(this instanceof MainTabActivity)) {
				popOverCurrentFragmentAnimated();
				return false;
			}
		}
		return super.onKeyDown(keyCode, evt);
	}

	public class FragmentTabAdapter {

		// Variables
		private int currentTabIndex = 0;

		private SuperTabActivity fragmentActivity;

		// Constructor
		public FragmentTabAdapter(SuperTabActivity activity, ArrayList<ArrayList<Fragment>> fragments, int resourceID) {

			fragmentActivity = activity;
			FragmentManager manager = fragmentActivity.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			// Only the first tab's root fragment is added here; the others are added when first
			// selected or shown.
			transaction.add(resourceID, fragments.get(0).get(0));
			transaction.commit();
		}

		public void showTab(int index) {

			int fragmentIndex = tabFragmentIndexArray.get(index).intValue();

			// One transaction per fragment across all tabs: only the fragment at this tab and its
			// stored position is shown, and every other one is hidden and told through
			// onFragmentHidden. For example, index 1 with stored position 0 shows only
			// tabFragmentsArray[1][0].
			for (int j = 0; j < tabFragmentsArray.size(); j++) {
				ArrayList<Fragment> fragments = tabFragmentsArray.get(j);
				for (int i = 0; i < fragments.size(); i++) {
					Fragment fragment = fragments.get(i);
					FragmentTransaction transaction = obtainFragmentTransaction(TabFragmentAnimation.ANIMATION_NONE);

					if ((index == j) && (fragmentIndex == i)) {
						transaction.show(fragment);
					}
					else {
						if (fragment instanceof TabFragment) {
							((TabFragment) fragment).onFragmentHidden();
						}
						transaction.hide(fragment);
					}

					transaction.commit();
				}
			}

			currentTabIndex = index;
		}

		/**
		 * The list works as a stack whose top is the stored position: the position grows by one
		 * and the fragment is appended, so both match when the position was at the end.
		 */
		public void pushNewTabFragment(int parentIndex, TabFragment newFragment) {
			int indexNumber = tabFragmentIndexArray.get(parentIndex) + 1;
			tabFragmentIndexArray.set(parentIndex, indexNumber);

			tabFragmentsArray.get(parentIndex).add(newFragment);

			ArrayList<Fragment> fragments = tabFragmentsArray.get(parentIndex);
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction transaction = obtainFragmentTransaction(TabFragmentAnimation.ANIMATION_FROM_RIGHT_IN);

				if (i == indexNumber) {
					transaction.show(fragment);
				}
				else {
					transaction.hide(fragment);
				}

				transaction.commit();
			}

			currentTabIndex = parentIndex;
		}

		public void popOverCurrentTabFragment(int parentIndex) {

			int indexNumber = tabFragmentIndexArray.get(parentIndex);
			// Position 0 is the tab's root, which is never removed; onBackPressed runs instead.
			if (indexNumber == 0) {
				fragmentActivity.onBackPressed();
				return;
			}

			indexNumber--;
			tabFragmentIndexArray.set(parentIndex, indexNumber);

			ArrayList<Fragment> fragments = tabFragmentsArray.get(parentIndex);
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction transaction = obtainFragmentTransaction(TabFragmentAnimation.ANIMATION_FROM_LEFT_IN);

				if (i == indexNumber) {
					transaction.show(fragment);
					if (fragment instanceof SuperTabActivity.TabFragment) {
						((SuperTabActivity.TabFragment) fragment).onFragmentStart();
					}
				}
				else {
					if (fragment instanceof TabFragment) {
						((TabFragment) fragment).onFragmentHidden();
					}
					transaction.hide(fragment);
				}

				transaction.commit();
			}

			// Drops the page that was on top, after the one below has been shown. For example,
			// position 2 with three fragments becomes position 1 with two.
			fragments.remove(fragments.size() - 1);

			currentTabIndex = parentIndex;
		}

		/**
		 * ANIMATION_NONE leaves the transaction without custom animations.
		 */
		public FragmentTransaction obtainFragmentTransaction(TabFragmentAnimation animation) {
			FragmentManager manager = fragmentActivity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			if (animation == TabFragmentAnimation.ANIMATION_FROM_RIGHT_IN) {
				fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
			}
			else if (animation == TabFragmentAnimation.ANIMATION_FROM_LEFT_IN) {
				fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
			}
			return fragmentTransaction;
		}

		public int getCurrentTabIndex() {
			return currentTabIndex;
		}

		public Fragment getCurrentFragment() {
			// Needs initTabContent to have filled both lists, or the index lookup fails.
			return tabFragmentsArray.get(currentTabIndex).get(tabFragmentIndexArray.get(currentTabIndex).intValue());
		}
	}
}
