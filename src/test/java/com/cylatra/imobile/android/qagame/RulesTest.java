/*
 * Tests the data rules below the screens: how HelperDatabase filters questions by group, level,
 * played state and result, what a duplicate insert and a deletion do, how HelperXMLParser reads
 * the sample question file and a stream that breaks off, and how RandomNumberGenerator hands out
 * indices.
 */
package com.cylatra.imobile.android.qagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.cylatra.android.imobile.qagame.data.QUESTION;
import com.cylatra.android.imobile.qagame.database.HelperDatabase;
import com.cylatra.android.imobile.qagame.database.QAGameDatabase;
import com.cylatra.android.imobile.qagame.xml.HelperXMLParser;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void questionFiltersByGroupLevelPlayedAndResult() {
		// Rows: 1 junior easy, 2 junior level 3, 3 junior difficult, 4 senior easy, and 5 junior
		// easy but played and won.
		Host.store(1, 1, 0, "Junior easy", 0, 0, 0, 0);
		Host.store(2, 1, 3, "Junior any level", 0, 0, 0, 0);
		Host.store(3, 1, 2, "Junior difficult", 0, 0, 0, 0);
		Host.store(4, 0, 0, "Senior easy", 0, 0, 0, 0);
		QUESTION played = Host.store(5, 1, 0, "Played and won", 0, 0, 0, 0);
		played.isPlayed = 1;
		played.won = 1;
		QAGameDatabase db = new QAGameDatabase(RuntimeEnvironment.getApplication());
		// updateQuestion writes played and won into row 5, which takes it out of the unplayed
		// lists.
		HelperDatabase.updateQuestion(db, played);

		// -1 for both group and level matches the four unplayed rows; group 1 then keeps ids 1 to
		// 3.
		assertEquals(4, count(HelperDatabase.getAllQuestions(db, -1, -1)));
		assertEquals(3, count(HelperDatabase.getAllQuestions(db, 1, -1)));
		// Level 0 gives ids 1 and 2, and level 2 gives ids 2 and 3, because a level 3 row matches
		// either level.
		assertEquals(2, count(HelperDatabase.getAllQuestions(db, 1, 0)));
		assertEquals(2, count(HelperDatabase.getAllQuestions(db, 1, 2)));
		// Only row 5 has been played; it counts as correct, and no row has been played and lost.
		assertEquals(1, count(HelperDatabase.getCorrectSolvedQuestions(db)));
		assertEquals(0, count(HelperDatabase.getIncorrectSolvedQuestions(db)));

		// A second insert of an id keeps the first row; a deletion keeps only the "0" rows
		Host.store(1, 0, 2, "Replaced?", 0, 0, 0, 0);
		assertEquals("Junior easy", HelperDatabase.getQuestion(db, 1).question);
		assertTrue(HelperDatabase.isValidQuId(db, 4));
		HelperDatabase.deleteAllRealQuestions(db);
		assertFalse(HelperDatabase.isValidQuId(db, 4));
		db.close();
	}

	@Test
	public void parserReadsEveryQuestionAndKeepsThoseBeforeAnError() throws Exception {
		ArrayList<QUESTION> questions = HelperXMLParser.parseQuestions(new FileInputStream("stubs/gameserver/questions.xml"));
		// The sample file holds four questions. The second has id 102 and its fields mapped from
		// the XML, with is_downloaded set to 1.
		assertEquals(4, questions.size());
		QUESTION cow = questions.get(1);
		assertEquals(102, cow._id);
		assertEquals("The Cow Goes Home", cow.question);
		assertEquals(1, cow.junior_senior);
		assertEquals(0, cow.can_fly);
		assertEquals(1, cow.can_milk);
		assertEquals("cow.mp3", cow.mp3_filename);
		assertEquals(1, cow.is_downloaded);

		// The first question is complete, with spaces around its quid; the second breaks off
		// inside quid.
		String broken = "<questions><question><quid> 7 </quid><question_string>A</question_string></question><question><quid>8";
		questions = HelperXMLParser.parseQuestions(new ByteArrayInputStream(broken.getBytes("UTF-8")));
		assertEquals(1, questions.size());
		// The quid text is trimmed before it is converted, so " 7 " gives 7, and the error drops
		// only the unfinished question.
		assertEquals(7, questions.get(0)._id);
	}

	@Test
	public void randomNumbersComeOnceEachThenMinusOne() {
		RandomNumberGenerator rnd = new RandomNumberGenerator();
		// reset(12) starts a run of twelve distinct values, among them 0 and 11.
		rnd.reset(12);
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 12; i++)
			seen.add(rnd.nextInt());
		assertEquals(12, seen.size());
		assertTrue(seen.contains(0) && seen.contains(11));
		// After the twelfth value isLastIndex is true, and further calls return -1 until the next
		// reset.
		assertTrue(rnd.isLastIndex());
		assertEquals(-1, rnd.nextInt());
		// reset starts a new run; with size 1 the only value is 0.
		rnd.reset(1);
		assertEquals(0, rnd.nextInt());
	}

	private static int count(Cursor cursor) {
		// Reads the count and closes the cursor, so no test leaves one open.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
