/*
 * Holds three strings, img, action and content, set once by the constructor and left public.
 */
package com.bridetix.unit.commonType;

public class elanList {
    public String img;
    public String action;
    public String content;

    public elanList(String im, String ac, String c) {
        this.img = im;
        this.action = ac;
        this.content = c;
    }
}
