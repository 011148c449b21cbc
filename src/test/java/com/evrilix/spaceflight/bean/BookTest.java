/*
 * Pins two properties of Book: equality by bookid alone, which List.contains relies on, and a
 * serialization round trip of a book carrying its DownLoadInfo list.
 */
package com.evrilix.spaceflight.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BookTest {

	@Test
	public void booksAreTheSameByBookIdOnly() {
		Book a = new Book();
		a.bookid = "42";
		a.title = "first";
		Book b = new Book();
		b.bookid = "42";
		b.title = "second";
		// Different titles do not matter; the same bookid makes the books equal.
		assertTrue(a.equals(b));

		List<Book> shelf = new ArrayList<Book>();
		shelf.add(a);
		assertTrue(shelf.contains(b));

		Book noId = new Book();
		// A book without a bookid is not even equal to itself, so contains cannot find such a book
		// in a list.
		assertFalse(noId.equals(noId));
		assertFalse(a.equals(null));
	}

	@Test
	public void bookTravelsWithItsDownloadInfo() throws Exception {
		Book book = new Book();
		book.bookid = "7";
		DownLoadInfo info = new DownLoadInfo();
		info.type = "epub";
		info.path = "http://files.example/7.zip";
		info.size = "1024";
		book.downloadInfo = new ArrayList<DownLoadInfo>();
		book.downloadInfo.add(info);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(book);
		out.close();
		Book back = (Book) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals("7", back.bookid);
		// The state, never set before writing, reads back as Book.DOWNLOADING.
		assertEquals(Book.DOWNLOADING, back.state);
		assertEquals("epub", back.getDownloadInfo().get(0).getType());
		assertEquals("1024", back.getDownloadInfo().get(0).size);
	}
}
