/*
 * Plain record for one quiz question. It holds the category flags and media file names stored in
 * the question table, plus play state such as result, time left and cursor position.
 */
package com.cylatra.android.imobile.qagame.data;

public class QUESTION {
    public int _id;
    public int junior_senior;
    public int easy;
    public int can_fight;
    public int can_fly;
    public int can_milk;
    public int eat_grass;
    public String question;
    public String mp3_filename;
    public String png_filename;
    public int is_downloaded;
    public int no_used;
    public int won; //0-lost, 1-won
    public int isPlayed;
    public int time_left;
    public int cursor_position;
    public boolean isDummy;
}
