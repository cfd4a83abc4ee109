package com.obvalix.spacesage;

/**
 * One item of a feed or of the dictionary; every field is "" until set.
 */
public class NewsItem {
    /**
     * Every field starts as "", so an unset field reads as empty, not null.
     */
    public String title = "";
    public String link = "";
    public String description = "";
    public String date = "";
    public String imageLink = "";
    public String thumbnailUrl = "";
}
