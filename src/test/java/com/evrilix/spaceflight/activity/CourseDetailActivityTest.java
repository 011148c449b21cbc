/*
 * Tests the course screens. CourseDetailActivity loads a course's chapters, a tapped chapter
 * starts CourseDetailActivity2, and that screen's download button fetches the chapter video under
 * localbookbasepath, records progress in the download tables and later starts the player. Each
 * test sets the active network type first: on Wi-Fi the download starts at once, on mobile a
 * dialog asks first. The third test plants part-downloaded files and rows, then checks that
 * opening either screen resumes them to full length without showing more than 100%.
 */
package com.evrilix.spaceflight.activity;

import static com.evrilix.spaceflight.AppRun.nextStarted;
import static com.evrilix.spaceflight.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Chapters;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.CourseDataManager;
import com.evrilix.spaceflight.data.ShenJiDataBase;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A course's detail and chapters, a chapter's video download, and playing it. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {
	/** The stand-in's chapter videos are this long. */
	private static final int VIDEO = 48 * 1024;

	/**
	 * Serves only as the Context for the table setup and the CourseDataManager lookups, and is
	 * rebuilt before each test.
	 */
	private Activity host;

	@Before
	public void openTheAppsTables() {
		// MainActivity sets up the download tables before any screen opens
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Every CourseDataManager call in the tests below relies on this having run first.
		ShenJiDataBase.initDataBase(host);
		// a device with its storage card mounted (Robolectric reports none by default)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void chapterDownloadsOnWifiThenPlaysFromTheLocalFile() {
		onNetwork(ConnectivityManager.TYPE_WIFI);
		// Deleting any earlier file makes the download start from zero.
		File video = fresh("501/9002.mp4");
		CourseDetailActivity course = course("501", "火箭发射入门");
		assertEquals("主讲人：张明", text(course, R.id.tv_detail_bookAuthor));
		assertEquals("文件格式：MP4", text(course, R.id.tv_detail_style));

		CourseDetailActivity2 chapter = chapter(course, 1);
		assertEquals("第二讲 倒计时与点火", text(chapter, R.id.tv_title));
		// The watcher goes on before the tap so that every label of this download is recorded.
		List<String> shown = watch(chapter);
		chapter.findViewById(R.id.relative_download).performClick();
		waitUntil("the chapter's download", () -> "观看".equals(text(chapter, R.id.tv_dowbload)));
		assertTrue(shown.toString(), shown.contains("100.00%"));
		assertEquals(VIDEO, video.length());
		// A finished download is the row for "9102" under course "501" with state 1 and progress
		// 1.0.
		Chapters stored = CourseDataManager.getVideoByID(host, "9102", "501");
		assertEquals(1, stored.getState());
		assertEquals(1.0, stored.getDownLoadProgress(), 0);

		chapter.findViewById(R.id.relative_download).performClick();
		// After the download, the second tap starts the player instead.
		VerVideoPlayActivity player = Robolectric.buildActivity(VerVideoPlayActivity.class, nextStarted(chapter))
				.setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.vervideo_view);
		assertEquals("file://" + video.getPath(), shadowOf(view).getVideoURIString());
	}

	@Test
	public void offWifiTheDownloadWaitsForTheUsersYes() {
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		File video = fresh("503/9005.mp4");
		CourseDetailActivity2 chapter = chapter(course("503", "夜空观测技巧"), 0);
		chapter.findViewById(R.id.relative_download).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("当前非wifi环境，是否继续下载", ((TextView) ask.findViewById(R.id.content_tv)).getText().toString());
		// Declining must start nothing: no file and no row, so getVideoByID returns null.
		ask.findViewById(R.id.right_btn).performClick(); // 否
		assertFalse(ask.isShowing());
		assertFalse(video.exists());
		assertNull(CourseDataManager.getVideoByID(host, "9105", "503"));
	}

	@Test
	public void interruptedDownloadsResumeToTheWholeFileAndStayWatchable() throws Exception {
		onNetwork(ConnectivityManager.TYPE_WIFI);
		// a chapter and a whole course, each left part-downloaded (state 0) by an earlier run
		File part = fresh("502/9003.mp4");
		// Only the Intent is taken here, without building the chapter screen, so the rows and the
		// partial file can be planted before it opens.
		Intent open502 = opening(course("502", "卫星是怎样工作的"), 0);
		CourseWareBean c502 = (CourseWareBean) open502.getSerializableExtra("mCourse");
		CourseDataManager.createNewCourseWare(host, c502);
		CourseDataManager.createNewVideo(host, c502.chapters.get(0), "502");
		// 10000 of VIDEO's 49152 bytes, which leaves 39152 for the resume to fetch.
		cut(part, 10000);
		File whole = fresh("503/book.mp4");
		// For 503 only a course row is made, and its file is book.mp4 rather than a chapter file.
		CourseWareBean c503 = (CourseWareBean) opening(course("503", "夜空观测技巧"), 0).getSerializableExtra("mCourse");
		CourseDataManager.createNewCourseWare(host, c503);
		cut(whole, 10000);

		// opening the chapter resumes it
		CourseDetailActivity2 chapter = Robolectric.buildActivity(CourseDetailActivity2.class, open502).setup().get();
		List<String> chapterShown = watch(chapter);
		waitUntil("the chapter's download", () -> "观看".equals(text(chapter, R.id.tv_dowbload)));
		// Exactly VIDEO bytes: a resume that stopped short or ran past the end fails here.
		assertEquals(VIDEO, part.length());
		assertEquals(1.0, CourseDataManager.getVideoByID(host, "9103", "502").getDownLoadProgress(), 0);
		assertAtMostWhole(chapterShown);
		// A fresh screen reads the finished row and shows 观看 without waiting.
		CourseDetailActivity2 again = Robolectric.buildActivity(CourseDetailActivity2.class, open502).setup().get();
		assertEquals("观看", text(again, R.id.tv_dowbload));

		// opening the course resumes its video
		CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, detailIntent("503", "夜空观测技巧"))
				.setup().get();
		List<String> courseShown = watch(course);
		waitUntil("the course's download", () -> "观看".equals(text(course, R.id.tv_dowbload)));
		assertEquals(VIDEO, whole.length());
		assertAtMostWhole(courseShown);
		// A course screen opened the usual way also sees the finished download.
		assertEquals("观看", text(course("503", "夜空观测技巧"), R.id.tv_dowbload));
	}

	// ---------------------------------------------------------------- the app's way in

	/** A course opened as TrainClassDetialActivity and the lists do, its chapters loaded. */
	private static CourseDetailActivity course(String id, String title) {
		CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, detailIntent(id, title))
				.setup().get();
		ListView chapters = (ListView) course.findViewById(R.id.coursedetail_lv);
		waitUntil("the chapters of " + id, () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() > 0);
		return course;
	}

	private static Intent detailIntent(String id, String title) {
		// Only an id and a title are passed; the screen loads the rest itself.
		return new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("id", id)
				.putExtra("title", title);
	}

	/** Taps chapter pos; the Intent the course screen starts. */
	private static Intent opening(CourseDetailActivity course, int pos) {
		((ListView) course.findViewById(R.id.coursedetail_lv)).performItemClick(null, pos, pos);
		// nextStarted waits until the tap has started an activity and returns its Intent.
		return nextStarted(course);
	}

	private static CourseDetailActivity2 chapter(CourseDetailActivity course, int pos) {
		return Robolectric.buildActivity(CourseDetailActivity2.class, opening(course, pos)).setup().get();
	}

	// ---------------------------------------------------------------- helpers

	private static void onNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a connected one of the given type, which the app's
		// Wi-Fi check then reads.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** The download's file, none yet. */
	private static File fresh(String path) {
		File f = new File(Constants.localbookbasepath + "/" + path);
		// The result of delete is ignored, so a missing file is fine.
		f.delete();
		return f;
	}

	private static void cut(File f, int length) throws Exception {
		f.getParentFile().mkdirs();
		// The file ends up exactly length bytes long, whatever it held before.
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(length);
		}
	}

	/** Every label the download button shows. */
	private static List<String> watch(Activity a) {
		// The list fills as labels change, so a check after a wait sees every label shown up to
		// then, in order.
		List<String> shown = new ArrayList<String>();
		((TextView) a.findViewById(R.id.tv_dowbload)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		return shown;
	}

	/** Shown progress never passes the whole file. */
	private static void assertAtMostWhole(List<String> shown) {
		for (String s : shown) {
			// Only labels ending in % are progress; labels such as 观看 are skipped.
			if (s.endsWith("%")) {
				// A label with ∞ fails here, before Double.parseDouble would throw on it;
				// "100.00%" parses to 100.0 and passes, "101.30%" fails.
				assertFalse(shown.toString(), s.contains("∞"));
				assertTrue(shown.toString(), Double.parseDouble(s.substring(0, s.length() - 1)) <= 100);
			}
		}
	}

	private static String text(Activity a, int id) {
		// The view with this id is expected to be a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
