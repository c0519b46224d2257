package com.ixvino.android.lingalabasics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Host steps shared by the tests and the start command: what Android does at process start, and
 * waiting for the loaders and tasks that run on other threads.
 */
public class AppTestSupport {

	/** Android creates the manifest's content provider at process start; Robolectric does not. */
	public static void startProcess() {
		Robolectric.setupContentProvider(DictionaryContentProvider.class, "com.ixvino.android.lingalabasics.contentprovider");
	}

	public static DictionaryEntriesActivity startEntries(Intent intent) {
		return Robolectric.buildActivity(DictionaryEntriesActivity.class, intent).setup().get();
	}

	/** Taps the list row with the given label and opens the details page that it starts. */
	public static EntryDetailsActivity openDetails(DictionaryEntriesActivity activity, String label) throws Exception {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		int position = listLabels(activity).indexOf(label);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent details = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(EntryDetailsActivity.class, details).setup().get();
	}

	/** Taps the item at position in the drawer's bottom list (0 Update, 1 Contact us, 2 Settings, 3 Recommend). */
	public static void tapDrawerBottomItem(FragmentActivity activity, int position) {
		ListView drawerBottom = (ListView) activity.findViewById(R.id.drawer_list_slidermenu_2);
		drawerBottom.performItemClick(drawerBottom.getAdapter().getView(position, null, drawerBottom), position, position);
	}

	/** A finger pressed at fromX and lifted at toX, on one height. */
	public static void swipe(View view, float fromX, float toX) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 50, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("condition not met in time");
	}

	/** The labels that the entries list shows, once its loader has delivered them. */
	public static List<String> listLabels(final FragmentActivity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			labels.add(row.getText().toString());
		}
		return labels;
	}
}
