/*
 * Stores a course with one chapter through CourseDataManager after ShenJiDataBase.initDataBase,
 * reads both back, then deletes the course. createNewCourseWare sets the course's mPath under
 * Constants.localbookbasepath. Chapter rows are addressed by chapter id together with course id.
 * Deleting the course also removes its chapter rows.
 */
package com.evrilix.spaceflight.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrilix.spaceflight.bean.Chapters;
import com.evrilix.spaceflight.bean.Course;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.constant.Constants;

@RunWith(RobolectricTestRunner.class)
public class CourseDataManagerTest {

	@Test
	public void courseAndChapterRowsLiveAndDieTogether() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShenJiDataBase.initDataBase(activity);

		Chapters chapter = new Chapters();
		chapter.setChapter_id("ch1");
		chapter.setChapter_name("Launch windows");
		chapter.setResource_id("r1");
		chapter.setPlay_url("http://media.example/r1.mp4");
		CourseWareBean course = new CourseWareBean();
		course.course = new Course();
		course.course.course_id = "c1";
		course.course.course_title = "Rocket Science";
		course.chapters = new ArrayList<Chapters>();
		course.chapters.add(chapter);
		course.cateType = "3";

		CourseDataManager.createNewCourseWare(activity, course);
		// The course folder is the base path plus the course id, here base/c1.
		assertEquals(Constants.localbookbasepath + "/c1", course.mPath);
		CourseDataManager.createNewVideo(activity, chapter, "c1");
		// Progress and state go to the chapter row matched by ch1 within c1; only the state is
		// read back.
		CourseDataManager.updateVideoDownloadProgress(activity, "ch1", "c1", 0.5);
		CourseDataManager.updateVideoState(activity, "ch1", "c1", 1);

		assertTrue(CourseDataManager.getCourseIsExist(activity, "c1"));
		// Local search matches a part of the course title.
		assertEquals(1, CourseDataManager.getSearchLocalContent(activity, "Rocket").size());
		Chapters stored = CourseDataManager.getVideoByID(activity, "ch1", "c1");
		assertEquals("Launch windows", stored.getChapter_name());
		assertEquals(1, stored.getState());

		// deleting the course takes its chapter rows with it
		CourseDataManager.deleteCourseWare(activity, course);
		assertFalse(CourseDataManager.getCourseIsExist(activity, "c1"));
		assertFalse(CourseDataManager.getVideoIsExist(activity, "ch1", "c1"));
	}
}
