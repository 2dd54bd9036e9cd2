package com.velverio.android.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The app's user, with the profile fields the screens read and the dates that ration likes,
 * superlikes and Plus.
 */
@ParseClassName("_User")
public class MatchboxUser extends ParseUser {

    public List<ParseFile> getPhotos() {
        return getList("photos");
    }

    /**
     * Ids of the users this user superliked.
     */
    public List<String> getSuperLikedUser() {
        return getList("superlikedUsers");
    }

    public String getName() {
        return getString("name");
    }

    public Date getBirthday() {
        return getDate("birthday");
    }

    /**
     * Whole years since the birthday, 0 without one.
     */
    public int getAge() {
        Date birthday = getBirthday();
        if (birthday == null)
            return 0;
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        born.add(Calendar.YEAR, age);
        if (born.after(today))
            age--;
        return age;
    }

    public String getAbout() {
        return getString("about");
    }

    public List<String> getInterests() {
        return getList("interests");
    }

    public Date getLastActive() {
        return getDate("lastActive");
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint("location");
    }

    /**
     * 1 for kilometres, anything else for miles.
     */
    public int getLocationUnit() {
        return getInt("locationUnit");
    }

    public String getCollege() {
        return getString("college");
    }

    public String getEmployer() {
        return getString("employer");
    }

    /**
     * The gender this user wants to see; 3 is everyone.
     */
    public int getInterestedIn() {
        return getInt("interestedIn");
    }

    /**
     * Until this date the user has no likes left.
     */
    public Date getLikesExpiryDate() {
        return getDate("likesExpiryDate");
    }

    /**
     * Until this date the user has no superlike left.
     */
    public Date getSuperExpiryDate() {
        return getDate("superExpiryDate");
    }

    public Date getPlusExpiryDate() {
        return getDate("plusExpiryDate");
    }

    public void setPlusExpiryDate(Date date) {
        put("plusExpiryDate", date);
    }

    public boolean hasLikes() {
        return isAhead(getPlusExpiryDate()) || !isAhead(getLikesExpiryDate());
    }

    public boolean hasSuperLike() {
        return isAhead(getPlusExpiryDate()) || !isAhead(getSuperExpiryDate());
    }

    private static boolean isAhead(Date date) {
        return date != null && date.after(new Date());
    }
}
