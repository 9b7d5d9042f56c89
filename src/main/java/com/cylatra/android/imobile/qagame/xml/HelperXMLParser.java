/*
 * Turns a stream of question XML into QUESTION objects. It uses a pull parser and one boolean flag
 * per field tag. A field tag's start sets its flag, and the first text inside it is parsed into
 * the current QUESTION. The flag is then cleared there or at the end tag. A QUESTION is created at
 * each question start tag and added to the result at its end tag. A parse or I/O error ends the
 * loop, and the questions finished so far are returned.
 */
package com.cylatra.android.imobile.qagame.xml;

import com.cylatra.android.imobile.qagame.data.QUESTION;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HelperXMLParser {

	/**
	 * Tag names are matched by exact, case-sensitive comparison against these constants.
	 */
	private static final String TAG_QUESTION = "question";
	private static final String TAG_QUID     = "quid";
	private static final String TAG_QUESTION_STRING = "question_string";
	private static final String TAG_JUNIOR   = "junior";
	private static final String TAG_EASY     = "easy";
	private static final String TAG_CANFLY   = "can_fly";
	private static final String TAG_CANFIGHT = "can_fight";
	private static final String TAG_CANMILK  = "can_milk";
	private static final String TAG_EATGRASS = "eat_grass";
	private static final String TAG_PNG      = "png_filename";
	private static final String TAG_MP3      = "mp3_filename";
	
	public static ArrayList<QUESTION> parseQuestions(InputStream is)
	{
		// Each flag is true only between a field's start tag and the first text read inside it, so
		// at most one is set when a TEXT event arrives.
		boolean quid = false, question_string = false,	junior = false, easy = false, can_fly = false,	can_fight = false;
		boolean can_milk = false, eat_grass = false, png_filename = false, mp3_filename = false;

		ArrayList<QUESTION> questions = new ArrayList<QUESTION>();

		
		try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setValidating(false);
            XmlPullParser parser = factory.newPullParser();
            // A null encoding asks the parser to detect the encoding from the XML itself.
            parser.setInput(is, null);
            // Field values are written into whichever QUESTION was started last, so field tags are
            // expected inside a question element.
            QUESTION question = null;
            int event_type = parser.getEventType();
            while(event_type != XmlPullParser.END_DOCUMENT)
            {
            	if(event_type == XmlPullParser.START_TAG)
            	{
            		if(parser.getName().compareTo(TAG_QUID) == 0) quid = true;
            		else if(parser.getName().compareTo(TAG_QUESTION_STRING) == 0) question_string = true;
            		else if(parser.getName().compareTo(TAG_JUNIOR) == 0) junior = true;
            		else if(parser.getName().compareTo(TAG_EASY) == 0) easy = true;
            		else if(parser.getName().compareTo(TAG_CANFLY) == 0) can_fly = true;
            		else if(parser.getName().compareTo(TAG_CANFIGHT) == 0) can_fight = true;
            		else if(parser.getName().compareTo(TAG_CANMILK) == 0) can_milk = true;
            		else if(parser.getName().compareTo(TAG_EATGRASS) == 0) eat_grass = true;
            		else if(parser.getName().compareTo(TAG_PNG) == 0) png_filename = true;
            		else if(parser.getName().compareTo(TAG_MP3) == 0) mp3_filename = true;
            		
            		else if(parser.getName().compareTo(TAG_QUESTION) == 0)
            		{
            			question = new QUESTION();
            		}
            	}
            	else if(event_type == XmlPullParser.END_TAG)
            	{
            		if(parser.getName().compareTo(TAG_QUID) == 0) quid = false;
            		else if(parser.getName().compareTo(TAG_QUESTION_STRING) == 0) question_string = false;
            		else if(parser.getName().compareTo(TAG_JUNIOR) == 0) junior = false;
            		else if(parser.getName().compareTo(TAG_EASY) == 0) easy = false;
            		else if(parser.getName().compareTo(TAG_CANFLY) == 0) can_fly = false;
            		else if(parser.getName().compareTo(TAG_CANFIGHT) == 0) can_fight = false;
            		else if(parser.getName().compareTo(TAG_CANMILK) == 0) can_milk = false;
            		else if(parser.getName().compareTo(TAG_EATGRASS) == 0) eat_grass = false;
            		else if(parser.getName().compareTo(TAG_PNG) == 0) png_filename = false;
            		else if(parser.getName().compareTo(TAG_MP3) == 0) mp3_filename = false;
            		
            		else if(parser.getName().compareTo(TAG_QUESTION) == 0)
            		{
            			// Only questions whose end tag is reached are returned; each is marked as
            			// downloaded and not yet played.
            			question.is_downloaded = 1;
            			question.isPlayed = 0;
            			questions.add(question);
            		}
            	}
            	else if(event_type == XmlPullParser.TEXT)
            	{
            		// TEXT events with no flag set, such as whitespace between tags, fall through
            		// and are ignored. A numeric field holding text that is not a whole number
            		// throws NumberFormatException out of the method. For example, "<easy> 1
            		// </easy>" is trimmed to "1" and stores easy = 1.
            		if(quid)
            		{
            			question._id = Integer.parseInt(parser.getText().trim());
            			// The flag is cleared at once, so only the first text chunk of the element
            			// is used.
            			quid = false;
            		}
            		else if(question_string)
            		{
            			question.question = parser.getText().trim();
            			question_string = false;
            		}
            		else if(junior)
            		{
            			question.junior_senior = Integer.parseInt(parser.getText().trim());
            			junior = false;
            		}
            		else if(easy)
            		{
            			question.easy = Integer.parseInt(parser.getText().trim());
            			easy = false;
            		}

            		else if(can_fly)
            		{
            			question.can_fly = Integer.parseInt(parser.getText().trim());
            			can_fly = false;
            		}
            		else if(can_fight)
            		{
            			question.can_fight = Integer.parseInt(parser.getText().trim());
            			can_fight = false;
            		}
            		else if(can_milk)
            		{
            			question.can_milk = Integer.parseInt(parser.getText().trim());
            			can_milk = false;
            		}
            		else if(eat_grass)
            		{
            			question.eat_grass = Integer.parseInt(parser.getText().trim());
            			eat_grass = false;
            		}
            		else if(png_filename)
            		{
            			question.png_filename = parser.getText().trim();
            			png_filename = false;
            		}
            		else if(mp3_filename)
            		{
            			question.mp3_filename = parser.getText().trim();
            			mp3_filename = false;
            		}
            	}

            	// next() moves to the following event, and the loop ends at END_DOCUMENT.
            	event_type = parser.next();
            }
		}catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return questions;
	}
}
