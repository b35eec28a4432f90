/*
 * Checks how AuthorJSONParser and BookTitleJSONParser treat replies they cannot fully use. A reply
 * with no data array gives an empty list. An entry in the array that is not a JSON object is
 * dropped while the entries around it are still parsed.
 */
package org.geometerplus.android.fbreader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParsersTest {

	@Test
	public void aReplyWithoutDataGivesNoEntriesAndAnEntryThatIsNoObjectIsSkipped() throws Exception {
		JSONObject refusal = new JSONObject("{\"settings\":{\"success\":\"0\",\"message\":\"No books found\"}}");
		assertTrue(new AuthorJSONParser().parse(refusal).isEmpty());
		assertTrue(new BookTitleJSONParser().parse(refusal).isEmpty());

		// The null at index 0 is skipped, so only Plato is counted. Its image name plato%2.png has
		// a percent sign that is not followed by two hex digits, and the test expects the parser
		// to give an empty flag_path for it rather than fail.
		ArrayList<HashMap<String, Object>> authors = new AuthorJSONParser().parse(new JSONObject("{\"data\":[null,{\"aauthor_id\":\"2\","
				+ "\"author_title\":\"Plato\",\"author_description\":\"Philosopher\",\"author_image\":\"plato%2.png\"}]}"));
		assertEquals(1, authors.size());
		assertEquals("Plato", authors.get(0).get("author_title"));
		assertEquals("", authors.get(0).get("flag_path"));

		// The bare string "Emma" at index 0 is no object and is dropped. The book object after it
		// still parses, so there is one entry, with book_id "2".
		ArrayList<HashMap<String, Object>> books = new BookTitleJSONParser().parse(new JSONObject("{\"data\":[\"Emma\",{\"book_id\":\"2\","
				+ "\"book_title\":\"Emma\",\"langid\":\"1\",\"catid\":\"2\",\"authorid\":\"1\",\"b_ook_image\":\"emma.png\","
				+ "\"author_title\":\"Jane Austen\",\"category_title\":\"Romance\",\"language_title\":\"English\"}]}"));
		assertEquals(1, books.size());
		assertEquals("2", books.get(0).get("book_id"));
	}
}
