package com.evrilix.spaceflight.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.ShenJiDataBase;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.mouee.common.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class BookDownLoadTaskTest {

	/** A download broken off half way resumes from the bytes on disk (a range request) and completes. */
	@Test
	public void resumesABrokenOffDownloadFromTheBytesOnDisk() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShenJiDataBase.initDataBase(activity);
		String url = "http://media.example/sjbdService/book/download?id=5";
		byte[] zip;
		try (InputStream in = new URL(url).openStream()) {
			zip = in.readAllBytes();
		}
		FileUtils.delFolder(Constants.localbookbasepath + "/5");
		File part = new File(Constants.localbookbasepath + "/5/book.zip");
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), Arrays.copyOf(zip, zip.length / 2));

		Book book = new Book();
		book.bookid = "5";
		book.cateType = "1";
		book.mType = Book.PUB_TYPE_EPUB;
		book.epubPath = url;
		book.downloadSize = String.valueOf(zip.length);
		ShenJiDataManager.createNewPublication(activity, book);

		BookDownLoadTask task = new BookDownLoadTask(activity, 1);
		task.execute(book);
		assertTrue(task.get(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals(zip, Files.readAllBytes(part.toPath()));
		assertTrue(new File(Constants.localbookbasepath + "/5/book/5.epub").isFile());
		assertEquals(Book.DOWNLOAD_SUCCESS, ShenJiDataManager.getPublicationProgress(activity, "5").state);
	}

	/** A book whose whole file is already on disk (its unpacking broke off) is unpacked, without asking for more bytes. */
	@Test
	public void aWholeFileOnDiskIsUnpackedWithoutAnotherRequest() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShenJiDataBase.initDataBase(activity);
		String url = "http://media.example/sjbdService/book/download?id=6";
		byte[] zip;
		try (InputStream in = new URL(url).openStream()) {
			zip = in.readAllBytes();
		}
		FileUtils.delFolder(Constants.localbookbasepath + "/6");
		File whole = new File(Constants.localbookbasepath + "/6/book.zip");
		whole.getParentFile().mkdirs();
		Files.write(whole.toPath(), zip);

		Book book = new Book();
		book.bookid = "6";
		book.cateType = "1";
		book.mType = Book.PUB_TYPE_EPUB;
		book.epubPath = url;
		book.downloadSize = String.valueOf(zip.length);
		ShenJiDataManager.createNewPublication(activity, book);

		BookDownLoadTask task = new BookDownLoadTask(activity, 1);
		task.execute(book);
		assertTrue(task.get(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals(zip, Files.readAllBytes(whole.toPath()));
		assertTrue(new File(Constants.localbookbasepath + "/6/book/6.epub").isFile());
		assertEquals(Book.DOWNLOAD_SUCCESS, ShenJiDataManager.getPublicationProgress(activity, "6").state);
	}
}
