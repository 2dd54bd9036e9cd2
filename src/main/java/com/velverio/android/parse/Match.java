/*
 * Typed accessors over a "Matches" Parse object holding one pair's choices and their chat's unread
 * state. The flags come in pairs, one for each side of the pair, and the unread fields say how
 * many messages wait and for which user.
 */
package com.velverio.android.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * One pair's choices: byUser swiped first, toUser's answer is in the "back" flags.
 */
@ParseClassName("Matches")
public class Match extends ParseObject {

    public ParseUser getByUser() {
        return getParseUser("byUser");
    }

    public ParseUser getToUser() {
        return getParseUser("toUser");
    }

    /**
     * getBoolean reads an unset flag as false.
     */
    public boolean getIsLiked() {
        return getBoolean("liked");
    }

    public void setIsLiked(boolean liked) {
        put("liked", liked);
    }

    public boolean getIsLikedBack() {
        return getBoolean("likedBack");
    }

    public void setIsLikedBack(boolean likedBack) {
        put("likedBack", likedBack);
    }

    public boolean getIsSuperLiked() {
        return getBoolean("superLiked");
    }

    public void setIsSuperLiked(boolean superLiked) {
        put("superLiked", superLiked);
    }

    public boolean getIsSuperLikedBack() {
        return getBoolean("superLikedBack");
    }

    public void setIsSuperLikedBack(boolean superLikedBack) {
        put("superLikedBack", superLikedBack);
    }

    /**
     * Messages unread by unreadBy.
     */
    public int getUnreadCount() {
        // Reads 0 when the field is unset.
        return getInt("unread");
    }

    public ParseUser getUnreadBy() {
        return getParseUser("unreadBy");
    }

    /**
     * Whether user has messages here that they have not read.
     */
    public boolean isUnreadBy(ParseUser user) {
        // Both must hold: a count of 3 held for another user, or a matching unreadBy with count 0,
        // gives false.
        return getUnreadBy().getObjectId().equals(user.getObjectId()) && getUnreadCount() > 0;
    }
}
