package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.CourseDataManager;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.evrilix.spaceflight.fragment.ShelfBookFragment;
import com.evrilix.spaceflight.fragment.ShelfMagazineFragment;
import com.evrilix.spaceflight.fragment.ShelfVideoFragment;

import com.mouee.common.FileUtils;

import java.io.File;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabResShelfActivityTest {

	/** The shelf lists the downloads per kind, opens one, and manage mode deletes the chosen ones. */
	@Test
	public void shelfListsDownloadsPerKindAndDeletesTheChosenOnes() {
		// a device with its storage card mounted (Robolectric reports none by default)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.signIn("reader001", "secret001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// as from the favourites list: BookDetailActivity.start(ctx, type, objId)
		download("book", "2");
		download("book", "3");
		download("magazine", "101");
		download("magazine", "102");
		// as from a course list: CourseDetailActivity.start(ctx, course_id, course_title)
		downloadCourse("501");
		downloadCourse("502");

		main.getTabHost().setCurrentTabByTag("bookshelf");
		TabResShelfActivity shelf = (TabResShelfActivity) main.getLocalActivityManager().getActivity("bookshelf");
		RecyclerView books = grid(shelf, ShelfBookFragment.class, 2);

		// a long press enters manage mode; choose the first book and delete it
		String gone = ShenJiDataManager.initCataBookList(shelf, "1").get(0).bookid;
		String kept = "2".equals(gone) ? "3" : "2";
		item(books, 0, R.id.framelayout_bookshelf).performLongClick();
		View bar = ((View) books.getParent()).findViewById(R.id.linear_delete);
		assertEquals(View.VISIBLE, bar.getVisibility());
		AppRun.waitUntil("the check boxes", () -> item(books, 0, R.id.checkBox_bookshelf).getVisibility() == View.VISIBLE);
		bar.findViewById(R.id.relative_delete).performClick();
		assertEquals("未选中资源", ShadowToast.getTextOfLatestToast());
		AppRun.waitUntil("the books redrawn", () -> books.findViewHolderForAdapterPosition(0) != null);
		item(books, 0, R.id.framelayout_bookshelf).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		bar.findViewById(R.id.relative_delete).performClick();
		AppRun.waitUntil("the shelf after deleting", () -> books.getAdapter().getItemCount() == 1);
		assertEquals(1, ShenJiDataManager.initCataBookList(shelf, "1").size());
		assertEquals(kept, ShenJiDataManager.initCataBookList(shelf, "1").get(0).bookid);
		assertFalse(new File(Constants.localbookbasepath + "/" + gone + "/book").exists());
		assertTrue(new File(Constants.localbookbasepath + "/" + kept + "/book/" + kept + ".epub").isFile());
		// and the deleted one downloads again from its detail
		download("book", gone);
		assertTrue(new File(Constants.localbookbasepath + "/" + gone + "/book/" + gone + ".epub").isFile());

		// the magazines' tab, and a tap opens one in the reader
		shelf.findViewById(R.id.img_magazine_shef).performClick();
		RecyclerView magazines = grid(shelf, ShelfMagazineFragment.class, 2);
		String first = ShenJiDataManager.initCataBookList(shelf, "2").get(0).bookid;
		item(magazines, 0, R.id.framelayout_bookshelf).performClick();
		Intent reader = AppRun.nextStarted(shelf);
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		assertEquals(Constants.localbookbasepath + "/" + first + "/book/" + first + ".epub", FBReader.bookPath);
		assertTrue(new File(FBReader.bookPath).isFile());
		// one whose unpacked file is gone from the disk does not open
		String second = ShenJiDataManager.initCataBookList(shelf, "2").get(1).bookid;
		FileUtils.delFolder(Constants.localbookbasepath + "/" + second + "/book");
		item(magazines, 1, R.id.framelayout_bookshelf).performClick();
		assertEquals("打开出错，请删除后重新下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(shelf).getNextStartedActivity());

		// the videos' tab: delete one, and it downloads again from its detail
		shelf.findViewById(R.id.img_video_shef).performClick();
		RecyclerView videos = grid(shelf, ShelfVideoFragment.class, 2);
		String course = CourseDataManager.initCourseWareList(shelf).get(0).course.course_id;
		item(videos, 0, R.id.framelayout_bookshelf).performLongClick();
		AppRun.waitUntil("the videos' check boxes", () -> videos.findViewHolderForAdapterPosition(0) != null
				&& item(videos, 0, R.id.checkBox_bookshelf).getVisibility() == View.VISIBLE);
		item(videos, 0, R.id.framelayout_bookshelf).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((View) videos.getParent()).findViewById(R.id.relative_delete).performClick();
		AppRun.waitUntil("the videos after deleting", () -> videos.getAdapter().getItemCount() == 1);
		assertFalse(new File(Constants.localbookbasepath + "/" + course).exists());
		downloadCourse(course);
		grid(shelf, ShelfVideoFragment.class, 2);
	}

	/** Downloads one book or magazine on its detail screen, as a user does. */
	private static void download(String type, String id) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
				.putExtra("type", type).putExtra("id", id);
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
		TextView name = detail.findViewById(R.id.tv_item_bookName);
		TextView button = detail.findViewById(R.id.tv_dowbload);
		AppRun.waitUntil("the detail of " + id, () -> name.getText().length() > 0);
		detail.findViewById(R.id.relative_download).performClick();
		AppRun.waitUntil("the download of " + id, () -> "阅读".equals(button.getText().toString()));
	}

	/** Downloads one course on its detail screen. */
	private static void downloadCourse(String id) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
				.putExtra("id", id).putExtra("title", "");
		CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, open).setup().get();
		View download = detail.findViewById(R.id.relative_download);
		TextView button = detail.findViewById(R.id.tv_dowbload);
		// the download needs the course of the detail's answer, which brings its chapters too
		AppRun.waitUntil("the course " + id, () -> ((ListView) detail.findViewById(R.id.coursedetail_lv)).getAdapter() != null);
		download.performClick();
		// not on wifi: the screen asks first, and the user goes on ("是")
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		AppRun.waitUntil("the download of course " + id, () -> "观看".equals(button.getText().toString()));
	}

	/** The grid of the shelf's fragment of this kind, once it shows count items. */
	private static RecyclerView grid(TabResShelfActivity shelf, Class<? extends Fragment> kind, int count) {
		RecyclerView[] grid = new RecyclerView[1];
		AppRun.waitUntil(kind.getSimpleName() + " with " + count + " items", () -> {
			for (Fragment f : shelf.getSupportFragmentManager().getFragments()) {
				if (kind.isInstance(f) && f.getView() != null) {
					grid[0] = f.getView().findViewById(R.id.id_shelf_recyclerview);
				}
			}
			return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() == count
					&& grid[0].getChildCount() == count;
		});
		return grid[0];
	}

	private static View item(RecyclerView grid, int position, int id) {
		return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}
}
