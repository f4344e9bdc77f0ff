/*
 * Feeds InstagramJSONParser answers built by photo and comment, then reads the static
 * InstagramDAO.mInstagramDAOArrayList the parser leaves behind. Each parse leaves a new list,
 * including the empty one for a non-object answer, so one test's photos do not reach the next.
 */
package com.talbera.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talbera.dao.InstagramDAO;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstagramJSONParserTest {

	/**
	 * Each image URL is a size letter plus the id, such as "t1", "l1" and "s1", so the assertions
	 * can tell the three sizes apart. The likes count is always 4, and the comments count is
	 * always 2 whatever comments are passed in.
	 */
	private static String photo(String id, String comments) {
		return "{\"id\":\"" + id + "\",\"created_time\":\"1796720400\",\"user_has_liked\":true,"
				+ "\"images\":{\"thumbnail\":{\"url\":\"t" + id + "\"},\"low_resolution\":{\"url\":\"l" + id + "\"},"
				+ "\"standard_resolution\":{\"url\":\"s" + id + "\"}},\"likes\":{\"count\":4},"
				+ "\"comments\":{\"count\":2,\"data\":[" + comments + "]}}";
	}

	/**
	 * The picture URL is "p" plus the user name, giving "pann" for "ann".
	 */
	private static String comment(String text, String user) {
		return "{\"text\":\"" + text + "\",\"from\":{\"username\":\"" + user + "\",\"profile_picture\":\"p" + user
				+ "\",\"id\":\"9\"}}";
	}

	/** Each photo's fields and its comments, names and pictures as parallel lists in order. */
	@Test
	public void photosWithParallelCommentLists() {
		// Photo 1 has two comments and photo 2 has an empty data array.
		new InstagramJSONParser().parseInstagramJSONFeed("{\"data\":[" + photo("1", comment("hi", "ann") + ","
				+ comment("yo", "bob")) + "," + photo("2", "") + "]}");
		assertEquals(2, InstagramDAO.mInstagramDAOArrayList.size());
		InstagramDAO first = InstagramDAO.mInstagramDAOArrayList.get(0);
		assertEquals(Arrays.asList("1", "1796720400", true, 4, "t1", "l1", "s1"), Arrays.asList(first.getId(),
				first.getCreatedTime(), first.getUserLiked(), first.getLikesCount(), first.getThumbnailImageURL(),
				first.getLowResolutionImageURL(), first.getStandResolutionImageURL()));
		assertEquals(Arrays.asList("hi", "yo"), first.getCommentsArrayList());
		assertEquals(Arrays.asList("ann", "bob"), first.getUserProfileNameArrayList());
		assertEquals(Arrays.asList("pann", "pbob"), first.getUserProfilePicURLArrayList());
		// Photo 2's comments count field still says 2; the lists follow the data array, which is
		// empty.
		assertTrue(InstagramDAO.mInstagramDAOArrayList.get(1).getCommentsArrayList().isEmpty());
	}

	/** A malformed entry is skipped and the entries after it kept; an answer that is not an object gives an empty list. */
	@Test
	public void malformedAnswers() {
		// The middle entry has only an id, with no images, likes or comments.
		new InstagramJSONParser().parseInstagramJSONFeed("{\"data\":[" + photo("1", "") + ",{\"id\":\"2\"},"
				+ photo("3", "") + "]}");
		// Index 1 is photo 3, so the dropped entry left no gap.
		assertEquals(2, InstagramDAO.mInstagramDAOArrayList.size());
		assertEquals("3", InstagramDAO.mInstagramDAOArrayList.get(1).getId());
		// A top-level array instead of an object yields an empty list, neither null nor the
		// previous result.
		new InstagramJSONParser().parseInstagramJSONFeed("[]");
		assertTrue(InstagramDAO.mInstagramDAOArrayList.isEmpty());
	}
}
