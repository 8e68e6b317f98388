/*
 * Plain holder with public fields for one track: two ids, url, title, singer, img, lrc and
 * musictype.
 */
package com.bridetix.unit.commonType;

public class plyList {
    public int _id;
    public int id;
    public String url;
    public String title;
    public String singer;
    public String img;
    public String lrc;
    public int musictype;
}
