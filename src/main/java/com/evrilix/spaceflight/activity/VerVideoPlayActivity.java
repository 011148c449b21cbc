package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.constant.Constants;

import java.io.File;

/**
 * Plays a course's video, online or from its download:
 * <ul>
 * <li>{@link #start(Context, CourseWareBean, int, String)}: chapter {@code pos} of the course; flag
 * "playUrl" streams the chapter's play_url, otherwise the chapter's download
 * (CourseDownLoadTask1's {@code <base>/<course_id>/<resource_id>.mp4}).</li>
 * <li>extra "course" (CourseWareBean): the whole course; with the extra "playUrl" its first
 * chapter streams, otherwise CourseDownLoadTask's {@code <base>/<course_id>/book.mp4} plays.</li>
 * <li>extra "pulication" (Book, a video): BookDownLoadTask's {@code <base>/<bookid>/book.mp4}.</li>
 * </ul>
 */
public class VerVideoPlayActivity extends AutoLayoutActivity {
	private VideoView videoView;

	public static void start(Context context, CourseWareBean course, int pos, String flag) {
		Intent intent = new Intent(context, VerVideoPlayActivity.class);
		intent.putExtra("course", course);
		intent.putExtra("pos", pos);
		if ("playUrl".equals(flag)) {
			intent.putExtra("playUrl", "playUrl");
		}
		intent.putExtra("chapter", true);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vervideoplay_layout);
		videoView = (VideoView) findViewById(R.id.vervideo_view);
		videoView.setMediaController(new MediaController(this));

		String path = videoPath(getIntent());
		if (path == null) {
			Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		videoView.setVideoURI(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path));
		videoView.start();
	}

	/** The stream's URL or the downloaded file's path; null when there is nothing to play. */
	private String videoPath(Intent intent) {
		if (intent.hasExtra("pulication")) {
			Book book = (Book) intent.getSerializableExtra("pulication");
			return book == null ? null : Constants.localbookbasepath + "/" + book.bookid + "/book.mp4";
		}
		CourseWareBean course = (CourseWareBean) intent.getSerializableExtra("course");
		if (course == null || course.course == null) {
			return null;
		}
		boolean online = intent.hasExtra("playUrl");
		if (!intent.getBooleanExtra("chapter", false)) {
			if (online) {
				return course.chapters == null || course.chapters.isEmpty() ? null
						: course.chapters.get(0).getPlay_url();
			}
			return Constants.localbookbasepath + "/" + course.course.course_id + "/book.mp4";
		}
		int pos = intent.getIntExtra("pos", 0);
		if (course.chapters == null || pos < 0 || pos >= course.chapters.size()) {
			return null;
		}
		if (online) {
			return course.chapters.get(pos).getPlay_url();
		}
		return Constants.localbookbasepath + "/" + course.course.course_id + "/"
				+ course.chapters.get(pos).getResource_id() + ".mp4";
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
