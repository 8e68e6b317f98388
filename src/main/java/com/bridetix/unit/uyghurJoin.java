/*
 * Converts Uyghur text between writing forms. ue2ul transliterates base letters into Latin
 * strings. AylanK turns base letters into positional presentation forms chosen from each letter's
 * neighbours, and AylanA maps presentation forms back to base letters. AylanK picks its path from
 * the settings on every call, so the same input can yield Latin, joined or unchanged text. kstr,
 * astr, linkA and linkB are read together by position, so editing one means keeping the others
 * aligned.
 */
package com.bridetix.unit;

import com.bridetix.helper.SettingHelper;
import com.bridetix.unit.commonType.setList;

/**
 * 该方法类实现了对ULY到ULK的转换
 *
 */
public class uyghurJoin {

    /**
     * Parallel with enchar: the character at index i of uychar is replaced by the string at index
     * i of enchar, so both arrays must keep the same length and order.
     */
    private static String[] uychar = {"\u061f", "\u060c", "\u0645", "\u0646", "\u0628", "\u06c8", "\u063a", "\u0634",
            "\u0632", "\u061b", "\u0644", "\u0643", "\u06c6", "\u0642", "\u062c", "\u0649", "\u062e", "\u06d5",
            "\u06af", "\u0627", "\u0641", "\u062f", "\u0698", "\u0633", "\u06be", "\u067e", "\u0648", "\u06ad",
            "\u06c7", "\u064a", "\u062a", "\u0631", "\u06d0", "\u06cb", "\u0686", "\u06d0", "\u06c6"};
    private static String[] enchar = {"?", ",", "m", "n", "b", "ü", "gh", "sh", "z", ";", "l", "k", "ö", "q",
            "j", "i", "x", "e", "g", "a", "f", "d", "zh", "s", "h", "p", "o", "ng", "u",
            "y", "t", "r", "ë", "w", "ch", "é", "ó"};
    private static String[] uychar_arab = {"\u061f", "\u060c", "\u0645", "\u0646", "\u0628", "\u06c8", "\u063a",
            "\u0634", "\u0632", "\u061b", "\u0644", "\u0643", "\u06c6", "\u0642", "\u062c", "\u0635", "\u062e",
            "\u0629", "\u06af", "\u0627", "\u0641", "\u062f", "\u0698", "\u0633", "\u062b", "\u067e", "\u0648",
            "\u06ad", "\u06c7", "\u064a", "\u062a", "\u0631", "\u06d0", "\u06cb", "\u0686", "\u0636", "\u06c6"};

    /**
     * Removes one character outright, then runs one replace per table entry in index order. Every
     * output is ASCII or Latin, so an earlier replacement never creates input for a later one. A
     * null src throws NullPointerException at the first replace.
     */
    public static String ue2ul(String src) {
        String ret = src;
        ret = ret.replace("\u0626", "");
        for (int i = 0; i < uychar.length; i++)
            ret = ret.replace(uychar[i], enchar[i]);
        return ret;
    }

    /*************************************************************
     * 维吾尔语兼容程序 Universal（UNICODE编码+基本阿拉伯字母） 与 Arabic（UNICODE编码+阿拉伯连写形式）之间互相转换
     ************************************************************/

    // 每个字母依次对应四种连写形式：独立、词尾、词首、词中
    private static String kstr = "\ufe8b\ufe8c\ufe8b\ufe8c\ufee1\ufee2\ufee3\ufee4\ufee5\ufee6\ufee7\ufee8\ufe8f\ufe90\ufe91\ufe92\ufbdb\ufbdc\ufbdb\ufbdc\ufecd\ufece\ufecf\ufed0\ufeb5\ufeb6\ufeb7\ufeb8\ufeaf\ufeb0\ufeaf\ufeb0\ufedd\ufede\ufedf\ufee0\ufed9\ufeda\ufedb\ufedc\ufbd9\ufbda\ufbd9\ufbda\ufed5\ufed6\ufed7\ufed8\ufe9d\ufe9e\ufe9f\ufea0\ufeef\ufef0\ufbe8\ufbe9\ufea5\ufea6\ufea7\ufea8\ufee9\ufeea\ufee9\ufeea\ufb92\ufb93\ufb94\ufb95\ufe8d\ufe8e\ufe8d\ufe8e\ufed1\ufed2\ufed3\ufed4\ufea9\ufeaa\ufea9\ufeaa\ufb8a\ufb8b\ufb8a\ufb8b\ufeb1\ufeb2\ufeb3\ufeb4\ufbac\ufbad\ufbac\ufbad\ufb56\ufb57\ufb58\ufb59\ufeed\ufeee\ufeed\ufeee\ufbd3\ufbd4\ufbd5\ufbd6\ufbd7\ufbd8\ufbd7\ufbd8\ufef1\ufef2\ufef3\ufef4\ufe95\ufe96\ufe97\ufe98\ufead\ufeae\ufead\ufeae\ufbe4\ufbe5\ufbe6\ufbe7\ufbde\ufbdf\ufbde\ufbdf\ufb7a\ufb7b\ufb7c\ufb7d";
    /**
     * Index k in astr owns kstr characters 4k to 4k+3, in the offset order given above kstr; for
     * example, k = 2 owns kstr characters 8 to 11.
     */
    private static String astr = "\u0626\u0645\u0646\u0628\u06c8\u063a\u0634\u0632\u0644\u0643\u06c6\u0642\u062c\u0649\u062e\u06d5\u06af\u0627\u0641\u062f\u0698\u0633\u06be\u067e\u0648\u06ad\u06c7\u064a\u062a\u0631\u06d0\u06cb\u0686";
    /**
     * AylanK checks the previous character against linkA; a match means that character joins
     * toward the current letter.
     */
    private static String linkA = "\u0626\u0645\u0646\u0628\u063a\u0634\u0644\u0643\u0642\u062c\u0649\u062e\u06af\u0641\u0633\u06be\u067e\u06ad\u064a\u062a\u06d0\u0686\ufb91\ufb90\ufb7d\ufb7c\ufb6d\ufb6c\ufb59\ufb58\ufbd6\ufbd5\ufbad\ufbac\ufbab\ufbaa\ufb95\ufb94\ufbff\ufbfe\ufbe9\ufbe8\ufbe7\ufbe6\ufe8c\ufe8b\ufea4\ufea3\ufea0\ufe9f\ufe9c\ufe9b\ufe98\ufe97\ufe92\ufe91\ufeb8\ufeb7\ufeb4\ufeb3\ufea8\ufea7\ufecc\ufecb\ufee0\ufedf\ufedc\ufedb\ufed8\ufed7\ufed4\ufed3\ufed0\ufecf\ufef4\ufef3\ufeec\ufeeb\ufee8\ufee7\ufee4\ufee3\u0640";
    /**
     * AylanK checks the next character against linkB; a match means the current letter must take a
     * form that joins forward.
     */
    private static String linkB = "\u0626\u0645\u0646\u0628\u06c8\u063a\u0634\u0632\u0644\u0643\u06c6\u0642\u062c\u0649\u062e\u06d5\u06af\u0627\u0641\u062f\u0698\u0633\u06be\u067e\u0648\u06ad\u06c7\u064a\u062a\u0631\u06d0\u06cb\u0686\ufb93\ufb91\ufb8f\ufb8b\ufb7d\ufb7b\ufb6d\ufb6b\ufb59\ufb57\ufbda\ufbdc\ufbd8\ufbd6\ufbd4\ufbad\ufbab\ufba5\ufb95\ufbff\ufbfd\ufbe9\ufbe7\ufbe5\ufbe3\ufbe1\ufbdf\ufe90\ufe8e\ufe8c\ufe8a\ufe88\ufe86\ufe84\ufe82\ufea4\ufea2\ufea0\ufe9e\ufe9c\ufe9a\ufe98\ufe96\ufe94\ufe92\ufeb8\ufeb6\ufeb4\ufeb2\ufeb0\ufeae\ufeac\ufeaa\ufea8\ufea6\ufecc\ufeca\ufee0\ufede\ufedc\ufeda\ufed8\ufed6\ufed4\ufed2\ufed0\ufece\ufef4\ufef2\ufef0\ufeee\ufeec\ufeea\ufee8\ufee6\ufee4\ufee2\ufefc\ufefa\ufef8\ufef6\u0640";

    /**
     * Walks kstr once and replaces each presentation form with the astr letter at i / 4, so all
     * four forms of a letter collapse to one base letter. It then undoes AylanK's punctuation
     * placeholders and splits each single ligature character back into its two-letter pair.
     */
    public static String AylanA(String p) {
        String s = p;
        for (int i = 0; i < kstr.length(); i++)
            s = s.replace(kstr.substring(i, i + 1), astr.substring(i / 4, i / 4 + 1));
        return s.replace("\ufec1", "\u061f").replace("\ufec2", "\u060c").replace("\ufec3", "\u061b").replace("\ufec4", "\u0640").replace("\ufefc", "\u0644\u0627").replace("\ufefb", "\u0644\u0627");
    }

    /**
     * Reads the settings on every call. set_use_ULY takes priority over everything else;
     * otherwise, a true set_use_basic_charachter returns s untouched.
     */
    public static String AylanK(String s) {
        setList sl = SettingHelper.getSetList();
        if (sl.set_use_ULY) {//设置了使用ULY，那么转换为拉丁字母
            s = ue2ul(s);
        } else {//如果要显示KLY，并且设置中设置过显示KLY，那么进行转换
            if (!sl.set_use_basic_charachter) {
                // Four punctuation characters are swapped for placeholder code points before
                // shaping, and AylanA swaps them back.
                s = s.replace("\u061f", "\ufec1").replace("\u060c", "\ufec2").replace("\u061b", "\ufec3").replace("\u0640", "\ufec4");
                StringBuilder r = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    boolean isA = false, isB = false;
                    if (s.charAt(i) != '\u0640') {
                        // isA is true when the previous character joins forward, and isB is true
                        // when the next character accepts a join. At the first and last positions
                        // the missing neighbour counts as false.
                        if (i != 0 && (linkA.indexOf(s.charAt(i - 1)) > -1)) isA = true;
                        if (i != s.length() - 1 && (linkB.indexOf(s.charAt(i + 1)) > -1)) isB = true;
                        // Take a two-letter word XY with both letters in astr, X in linkA and Y in
                        // linkB. X gets isA false and isB true, so it writes kstr[4*sX+2]. Y gets
                        // isA true and isB false, so it writes kstr[4*sY+1].
                        int sIndex = astr.indexOf(s.charAt(i));
                        if (sIndex > -1) {
                            if (isA && isB) {//词中
                                r.append(kstr.charAt(sIndex * 4 + 3));
                            } else if (!isA && !isB) {//独立
                                r.append(kstr.charAt(sIndex * 4 + 0));
                            } else if (isA && !isB) {//词尾
                                r.append(kstr.charAt(sIndex * 4 + 1));
                            } else {//词首
                                r.append(kstr.charAt(sIndex * 4 + 2));
                            }
                        } else {
                            // Anything outside astr passes through unchanged, including the
                            // placeholders and Latin text.
                            r.append(s.charAt(i));
                        }
                    }
                }
                // An empty result is returned as is. Otherwise, the two two-character pairs are
                // merged into single ligature characters, which AylanA expands again.
                if (r.toString().equals("")) {
                    s = r.toString();
                } else {
                    s = r.toString().replace("\ufee0\ufe8e", "\ufefc").replace("\ufedf\ufe8e", "\ufefb");
                }
            }//end of if(!sl.set_use_basic_charachter)
        }//end of else
        return s;
    }


}
