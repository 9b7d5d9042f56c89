/*
 * Static helpers that move QUESTION records between objects and the question table through
 * QAGameDatabase. The read methods return cursors over unplayed rows or rows with a given win
 * value, and getQuestion builds a QUESTION from one row. updateQuestion writes back only the play
 * result. insertQuestion checks with isValidQuId first and adds a row only when its _id is not yet
 * stored.
 */
package com.cylatra.android.imobile.qagame.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.cylatra.android.imobile.qagame.data.QUESTION;

public class HelperDatabase {

    /**
     * A value of -1 means no filter on that column. With junior=1 and level=2 the selection is
     * junior_senior=1 AND (easy=2 OR easy=3) AND played=0. A junior of -1 with a real level falls
     * to the last branch and filters on junior_senior=-1. The caller must close the returned
     * cursor.
     */
    public static Cursor getAllQuestions(QAGameDatabase db, int junior, int level) {
        Cursor cur = null;
        if(junior==-1 && level==-1) {
            cur = db.query("question", null, "played=0", null, null, null, null);
        } else if(level==-1) {
            cur = db.query("question", null, "junior_senior="+junior+" AND played=0", null, null, null, null);
        } else {
            cur = db.query("question", null, "junior_senior="+junior+" AND (easy="+level+" OR easy=3)" +" AND played=0", null, null, null, null);
        }
        return cur;
    }

    /**
     * Only win, played and time_left are written, for the row matching _id. The field won goes
     * into the win column and isPlayed into played.
     */
    public static void updateQuestion(QAGameDatabase db, QUESTION question) {
        ContentValues values = new ContentValues();
        values.put("win", question.won);
        values.put("played", question.isPlayed);
        values.put("time_left", question.time_left);
        db.update("question", values, "_id="+question._id, null);
    }

    public static QUESTION getQuestion(QAGameDatabase db, int _id) {
        QUESTION question = null;
        Cursor cur = db.query("question",
                null, "_id="+_id, null, null, null, null);
        // With no matching row, null is returned. The won, isPlayed and time_left fields are not
        // read here, so they stay 0.
        if(cur.getCount()>0) {
            cur.moveToFirst();
            question = new QUESTION();
            question._id = cur.getInt(cur.getColumnIndex("_id"));
            question.junior_senior = cur.getInt(cur.getColumnIndex("junior_senior"));
            question.easy = cur.getInt(cur.getColumnIndex("easy"));
            question.can_fight = cur.getInt(cur.getColumnIndex("can_fight"));
            question.can_fly = cur.getInt(cur.getColumnIndex("can_fly"));
            question.can_milk = cur.getInt(cur.getColumnIndex("can_milk"));
            question.eat_grass = cur.getInt(cur.getColumnIndex("eat_grass"));
            question.question = cur.getString(cur.getColumnIndex("question"));
            question.png_filename = cur.getString(cur.getColumnIndex("png_filename"));
            question.mp3_filename = cur.getString(cur.getColumnIndex("mp3_filename"));
            // cursor_position is not stored in the table; -1 is set on every loaded question.
            question.cursor_position = -1;
            question.is_downloaded = cur.getInt(cur.getColumnIndex("is_downloaded"));
        }
        // The cursor is closed whether or not a row was found.
        cur.close();
        return question;
    }

    public static boolean isValidQuId(QAGameDatabase db, int _id) {
        boolean isExist = false;
        // Returns true when at least one row has this _id.
        long count = db.countRows("SELECT COUNT(*) FROM question WHERE _id="+_id);
        if(count>0) isExist = true;
        return isExist;
    }

    /**
     * The caller must close the returned cursor, as for the win=0 query below.
     */
    public static Cursor getCorrectSolvedQuestions(QAGameDatabase db) {
        return db.query("question", null, "win=1", null, null, null, null);
    }

    public static Cursor getIncorrectSolvedQuestions(QAGameDatabase db) {
        return db.query("question", null, "win=0", null, null, null, null);
    }

    public static void insertQuestion(QUESTION question, QAGameDatabase db) {
        // An _id that is already stored makes this call do nothing, so the stored row and its
        // played state are kept.
        boolean isExist = HelperDatabase.isValidQuId(db, question._id);

        /* the question is not exist -> insert new*/
        if(!isExist) {
            ContentValues values = new ContentValues();
            values.put("_id", question._id);
            values.put("question", question.question);
            values.put("junior_senior", question.junior_senior);
            values.put("easy", question.easy);
            values.put("can_fly", question.can_fly);
            values.put("can_fight", question.can_fight);
            values.put("can_milk", question.can_milk);
            values.put("eat_grass", question.eat_grass);
            values.put("png_filename", question.png_filename);
            values.put("mp3_filename", question.mp3_filename);
            values.put("is_downloaded", question.is_downloaded);
            // time_left and win are not set on insert.
            values.put("played", question.isPlayed);
            db.insert("question", values);
        }
    }

    public static int getLastQuid() {
        return 0;
    }

    public static void deleteAllRealQuestions(QAGameDatabase db) {
        // Deletes every row whose mp3_filename is not the string "0", so rows stored with "0"
        // remain.
        db.delete("question", "mp3_filename!=?", new String[]{"0"});
    }
}
