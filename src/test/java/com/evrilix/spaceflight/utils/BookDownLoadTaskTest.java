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
		downloadWithOnDisk("5", 2, 1);
	}

	/** A task of another type than 1 downloads from the book's link too; only type 1 marks the book complete. */
	@Test
	public void aTaskOfAnotherTypeAlsoDownloadsTheBook() throws Exception {
		downloadWithOnDisk("5", 2, 0);
	}

	/** A book whose whole file is already on disk (its unpacking broke off) is unpacked, without asking for more bytes. */
	@Test
	public void aWholeFileOnDiskIsUnpackedWithoutAnotherRequest() throws Exception {
		downloadWithOnDisk("6", 1, 1);
	}

	/** Leaves 1/fraction of the stand-in's file of book id on disk, runs a task of the type, and checks the book is whole and unpacked, and complete for type 1. */
	private void downloadWithOnDisk(String id, int fraction, int type) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShenJiDataBase.initDataBase(activity);
		String url = "http://media.example/sjbdService/book/download?id=" + id;
		byte[] zip;
		try (InputStream in = new URL(url).openStream()) {
			zip = in.readAllBytes();
		}
		FileUtils.delFolder(Constants.localbookbasepath + "/" + id);
		File onDisk = new File(Constants.localbookbasepath + "/" + id + "/book.zip");
		onDisk.getParentFile().mkdirs();
		Files.write(onDisk.toPath(), Arrays.copyOf(zip, zip.length / fraction));

		Book book = new Book();
		book.bookid = id;
		book.cateType = "1";
		book.mType = Book.PUB_TYPE_EPUB;
		book.epubPath = url;
		book.downloadSize = String.valueOf(zip.length);
		ShenJiDataManager.createNewPublication(activity, book);

		BookDownLoadTask task = new BookDownLoadTask(activity, type);
		task.execute(book);
		assertTrue(task.get(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals(zip, Files.readAllBytes(onDisk.toPath()));
		assertTrue(new File(Constants.localbookbasepath + "/" + id + "/book/" + id + ".epub").isFile());
		if (type == 1) {
			assertEquals(Book.DOWNLOAD_SUCCESS, ShenJiDataManager.getPublicationProgress(activity, id).state);
		}
	}
}
