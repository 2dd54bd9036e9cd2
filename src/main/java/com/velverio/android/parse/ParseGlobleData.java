package com.velverio.android.parse;

import com.parse.ParseUser;

/**
 * What one screen hands the next: the user Profile_watch shows, the match Chatting opens, and
 * whether the cards must be dropped before they reload.
 */
public class ParseGlobleData {
    public static ParseUser profileViewUser;
    public static Match selectedChatRoom;
    public static boolean update = false;
}
