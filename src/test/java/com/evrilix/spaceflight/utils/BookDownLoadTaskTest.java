package com.evrilix.spaceflight.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.ShenJiDataBase;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class BookDownLoadTaskTest {
	private HttpServer server;
	private byte[] zip;
	private final byte[] epub = "epub bytes of book 7".getBytes();

	@Before
	public void startServer() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bytes);
		z.putNextEntry(new ZipEntry("b7.epub"));
		z.write(epub);
		z.closeEntry();
		z.close();
		zip = bytes.toByteArray();

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/books/b7.zip", exchange -> {
			exchange.sendResponseHeaders(200, zip.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(zip);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsUnpacksAndMarksTheBookDone() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShenJiDataBase.initDataBase(activity);
		final List<Intent> broadcasts = new ArrayList<Intent>();
		activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("action_progress"), Context.RECEIVER_EXPORTED);

		Book book = new Book();
		book.bookid = "b7";
		book.id = "7";
		book.cateType = "1";
		book.mType = Book.PUB_TYPE_EPUB;
		book.epubPath = "http://127.0.0.1:" + server.getAddress().getPort() + "/books/b7.zip";
		book.downloadSize = String.valueOf(zip.length);
		ShenJiDataManager.createNewPublication(activity, book);

		BookDownLoadTask task = new BookDownLoadTask(activity, 1);
		task.execute(book);
		assertTrue(task.get(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		File unpacked = new File(Constants.localbookbasepath + "/b7/book/b7.epub");
		assertArrayEquals(epub, Files.readAllBytes(unpacked.toPath()));
		assertEquals(Book.DOWNLOAD_SUCCESS, ShenJiDataManager.getPublicationProgress(activity, "b7").state);
		Intent last = broadcasts.get(broadcasts.size() - 1);
		assertEquals(100002, last.getIntExtra("type", 0));
		assertEquals("b7", last.getStringExtra("bookID"));
		assertEquals(1.0, last.getDoubleExtra("currentRate", 0), 0);
	}
}
