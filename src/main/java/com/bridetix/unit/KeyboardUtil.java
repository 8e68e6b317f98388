/*
 * Drives an on-screen keyboard view inside a Search activity and writes its key presses into one
 * EditText. The constructor loads two keyboards, shows k1 and attaches the listener. onKey acts on
 * each code in turn: hide, delete, shift, keyboard switch, cursor moves or inserting text. Before
 * inserting a character, it reads the character left of the cursor with GetBeforeString and maps
 * it to its base character with GetAString. That choice picks one of four stored forms in kstr.
 * Shift calls changeKey, which rewrites codes and icons of k1's keys in place, so isupper and
 * those keys must stay in step.
 */
package com.bridetix.unit;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.bridetix.nahxa.Activitys.Search;
import com.bridetix.nahxa.R;

import java.util.List;

public class KeyboardUtil {
	private Search act;
	private Context ctx;

	private Keyboard k1;// 字母键盘
	private Keyboard k2;// 数字键盘

	private KeyboardView keyboardView;
	private EditText ed;

	/**
	 * True while k2 is shown; the mode key toggles it and shift resets it to false because shift
	 * always returns to k1.
	 */
	public boolean isnun = false;// 是否数据键盘

	/**
	 * Records which of the two code sets k1's keys carry; only changeKey flips it, in step with
	 * the key rewrite.
	 */
	public boolean isupper = false;// 是否大写

	private String curr_str = "";

	/**
	 * Holds four characters per character of astr, in the same order, so astr index i owns
	 * positions 4*i to 4*i+3; for example, index 2 owns 8 to 11.
	 */
	private static String kstr = "\ufe8b\ufe8c\ufe8b\ufe8c\ufee1\ufee2\ufee3\ufee4\ufee5\ufee6\ufee7\ufee8\ufe8f\ufe90\ufe91\ufe92\ufbdb\ufbdc\ufbdb\ufbdc\ufecd\ufece\ufecf\ufed0\ufeb5\ufeb6\ufeb7\ufeb8\ufeaf\ufeb0\ufeaf\ufeb0\ufedd\ufede\ufedf\ufee0\ufed9\ufeda\ufedb\ufedc\ufbd9\ufbda\ufbd9\ufbda\ufed5\ufed6\ufed7\ufed8\ufe9d\ufe9e\ufe9f\ufea0\ufeef\ufef0\ufbe8\ufbe9\ufea5\ufea6\ufea7\ufea8\ufee9\ufeea\ufee9\ufeea\ufb92\ufb93\ufb94\ufb95\ufe8d\ufe8e\ufe8d\ufe8e\ufed1\ufed2\ufed3\ufed4\ufea9\ufeaa\ufea9\ufeaa\ufb8a\ufb8b\ufb8a\ufb8b\ufeb1\ufeb2\ufeb3\ufeb4\ufbac\ufbad\ufbac\ufbad\ufb56\ufb57\ufb58\ufb59\ufeed\ufeee\ufeed\ufeee\ufbd3\ufbd4\ufbd5\ufbd6\ufbd7\ufbd8\ufbd7\ufbd8\ufef1\ufef2\ufef3\ufef4\ufe95\ufe96\ufe97\ufe98\ufead\ufeae\ufead\ufeae\ufbe4\ufbe5\ufbe6\ufbe7\ufbde\ufbdf\ufbde\ufbdf\ufb7a\ufb7b\ufb7c\ufb7d\ufea1\ufea2\ufea3\ufea4\ufec9\ufeca\ufecb\ufecc\ufbe0\ufbe1\ufbe0\ufbe1\ufbe2\ufbe3\ufbe2\ufbe3";

	/**
	 * Lookups turn a position here into a block in kstr, and GetAString turns a kstr position back
	 * into a position here by dividing by four.
	 */
	private static String astr = "\u0626\u0645\u0646\u0628\u06c8\u063a\u0634\u0632\u0644\u0643\u06c6\u0642\u062c\u0649\u062e\u06d5\u06af\u0627\u0641\u062f\u0698\u0633\u06be\u067e\u0648\u06ad\u06c7\u064a\u062a\u0631\u06d0\u06cb\u0686\u062d\u0639\u06c5\u06c9";

	/**
	 * After a character whose base is listed here, typing inserts the offset-3 form instead of the
	 * offset-2 form.
	 */
	private static String linkA = "\u0626\u0645\u0646\u0628\u063a\u0634\u0644\u0643\u0642\u062c\u0649\u062e\u06af\u0641\u0633\u06be\u067e\u06ad\u064a\u062a\u06d0\u0686\u062d\u0639\ufb91\ufb90\ufb7d\ufb7c\ufb6d\ufb6c\ufb59\ufb58\ufbd6\ufbd5\ufbad\ufbac\ufbab\ufbaa\ufb95\ufb94\ufbff\ufbfe\ufbe9\ufbe8\ufbe7\ufbe6\ufe8c\ufe8b\ufea4\ufea3\ufea0\ufe9f\ufe9c\ufe9b\ufe98\ufe97\ufe92\ufe91\ufeb8\ufeb7\ufeb4\ufeb3\ufea8\ufea7\ufecc\ufecb\ufee0\ufedf\ufedc\ufedb\ufed8\ufed7\ufed4\ufed3\ufed0\ufecf\ufef4\ufef3\ufeec\ufeeb\ufee8\ufee7\ufee4\ufee3\ufea3\ufea4\ufecb\ufecc";

	/**
	 * The activity's layout must contain R.id.keyboard_view, or the cast and setup calls below
	 * fail.
	 */
	public KeyboardUtil(Search act, EditText edit) {
		this.act = act;
		this.ctx = act;
		this.ed = edit;
		k1 = new Keyboard(ctx, R.xml.qwerty);
		k2 = new Keyboard(ctx, R.xml.symbols);

		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);

		keyboardView.setKeyboard(k1);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		// The listener field initializer has already run before the constructor body, so it is
		// non-null here.
		keyboardView.setOnKeyboardActionListener(listener);
	}

	/**
	 * Only onKey does any work; the other callbacks are required by the interface and left empty.
	 */
	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {

		public void swipeUp() {

		}

		public void swipeRight() {
		}

		public void swipeLeft() {
		}

		public void swipeDown() {
		}

		public void onText(CharSequence text) {
		}

		public void onRelease(int primaryCode) {
		}

		public void onPress(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			Editable editable = ed.getText();
			// Only the selection start is used, so text is inserted at that point and any selected
			// text is kept.
			int start = ed.getSelectionStart();

			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();

			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && editable.length() > 0) {
					// Deleting removes the single character before the cursor and does nothing at
					// position 0.
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {// 大小切换
				// changeKey edits k1's keys in place; setting k1 again makes the view show the new
				// keys and also leaves the number keyboard.
				KeyboardUtil.this.changeKey();
				keyboardView.setKeyboard(k1);
				isnun = false;
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 数字键盘切换
				if (isnun) {
					isnun = false;
					keyboardView.setKeyboard(k1);
				} else {
					isnun = true;
					keyboardView.setKeyboard(k2);
				}
			} else if (primaryCode == 57419) {// go left
				// Cursor moves stay within 0 to the text length.
				if (start > 0) {
					ed.setSelection(start - 1);
				}
			} else if (primaryCode == 57421) {// go right
				if (start < ed.length()) {
					ed.setSelection(start + 1);
				}
			} else {
				String chr = String.format("%c", primaryCode);
				// mindex is -1 unless the typed code is one of the base characters in astr.
				int mindex = astr.indexOf(chr);
				// Code 65275 only appears on k1 after changeKey has switched keys over; it picks
				// one of two characters based on whether the previous character's base is in
				// linkA.
				if (primaryCode == 65275) {
					String kchr = GetAString(GetBeforeString());
					int cindex = -1;
					if (kchr.length() != 0) {
						cindex = linkA.indexOf(kchr);
					}
					if (cindex > -1) {
						editable.insert(start, "\ufefc");
					} else {
						editable.insert(start, "\ufefb");
					}

				} else if (primaryCode == 1575
						&& GetBeforeString().equals("\ufedf")) {

					// A non-empty match from GetBeforeString means the cursor is past position 0,
					// so deleting start-1 stays in range; the previous character and the typed one
					// are replaced by one character.
					editable.delete(start - 1, start);
					start = start - 1;
					editable.insert(start, "\ufefb");

				} else if (primaryCode == 1575
						&& GetBeforeString().equals("\ufee0")) {
					editable.delete(start - 1, start);
					start = start - 1;
					editable.insert(start, "\ufefc");
				}

				else if (mindex >= 0) {
					// Example: if the previous character is at kstr position 9, its base is astr
					// index 2; typing the astr index 1 character then inserts kstr position 7 if
					// that base is in linkA, otherwise position 6.
					String kchr = GetAString(GetBeforeString());
					int cindex = -1;
					if (kchr.length() != 0) {
						cindex = linkA.indexOf(kchr);
					}
					if (cindex >= 0) {
						editable.insert(start,
								kstr.substring(mindex * 4 + 3, mindex * 4 + 4));
					} else {
						editable.insert(start,
								kstr.substring(mindex * 4 + 2, mindex * 4 + 3));
					}
				} else {
					// Space first rewrites the character before it, then adds the space.
					if (primaryCode == 32) {// 空格
						String bStr = GetBeforeString();
						String kchr = GetAString(bStr);
						int cindex = -1;
						if (kchr.length() != 0) {
							// cindex is the astr position of the previous character's base; the
							// check below only accepts positions above 0.
							cindex = astr.indexOf(kchr);
						}
						if (cindex > 0) {
							// An offset-2 form becomes offset 0 and an offset-3 form becomes
							// offset 1; for cindex 2, position 10 becomes 8 and 11 becomes 9.
							if (bStr.equals(kstr.substring(cindex * 4 + 2,
									cindex * 4 + 3))) {
								editable.delete(start - 1, start);
								start = start - 1;
								editable.insert(start,
										kstr.substring(cindex * 4 + 0,
												cindex * 4 + 1) + " ");
							} else if (bStr.equals(kstr.substring(cindex * 4
									+ 3, cindex * 4 + 4))) {
								editable.delete(start - 1, start);
								start = start - 1;
								editable.insert(start,
										kstr.substring(cindex * 4 + 1,
												cindex * 4 + 2) + " ");
							} else {
								editable.insert(start, " ");
							}
						} else {
							editable.insert(start, " ");
						}

					} else {
						// Any other code, including those from k2, is inserted as one char.
						editable.insert(start,
								Character.toString((char) primaryCode));
					}
				}
			}
		}

	};

	// 获取光标前的字符
	private String GetBeforeString() {
		String bs = "";
		Editable editable = ed.getText();
		String txt = editable.toString();
		int pos = ed.getSelectionStart();
		// Returns an empty string when there is no text or the cursor is at the start; otherwise
		// it returns the one character before the cursor.
		if (txt.length() == 0 || pos <= 0) {
			return bs;
		} else {
			bs = txt.substring(pos - 1, pos);
		}
		return bs;
	}

	// 获取对应的基本字符
	private String GetAString(String before) {
		String as = "";
		if (before.length() == 0) {
			return as;
		} else {
			// The first match in kstr decides; for example, position 13 gives astr index 3. An
			// empty result means no match.
			int idx = kstr.indexOf(before);
			if (idx >= 0) {
				as = astr.substring(idx / 4, idx / 4 + 1);
			}
			return as;
		}
	}

	/**
	 * Each call toggles isupper and swaps the primary code and icon of up to seven k1 keys between
	 * two sets. Both branches are mirror images, so two calls restore the keys. k2 is never
	 * touched.
	 */
	private void changeKey() {
		List<Key> keylist = k1.getKeys();

		if (isupper) {
			isupper = false;
			for (Key key : keylist) {
				if (key.codes[0] == 1688) {
					key.icon = ctx.getResources().getDrawable(
							R.drawable.char062f);
					key.codes[0] = 1583;
				} else if (key.codes[0] == 1601) {

					key.icon = ctx.getResources().getDrawable(
							R.drawable.char0627);
					key.codes[0] = 1575;
				} else if (key.codes[0] == 1711) {
					key.icon = ctx.getResources().getDrawable(
							R.drawable.char06d5);
					key.codes[0] = 1749;

				} else if (key.codes[0] == 1582) {
					key.icon = ctx.getResources().getDrawable(
							R.drawable.char0649);
					key.codes[0] = 1609;
				} else if (key.codes[0] == 1580) {

					key.icon = ctx.getResources().getDrawable(
							R.drawable.char0642);
					key.codes[0] = 1602;
				} else if (key.codes[0] == 1734) {
					key.icon = ctx.getResources().getDrawable(
							R.drawable.char0643);
					key.codes[0] = 1603;
				} else if (key.codes[0] == 65275) {
					key.icon = ctx.getResources().getDrawable(
							R.drawable.char0644);
					key.codes[0] = 1604;
				}
			}

		} else {
			isupper = true;
			for (Key key : keylist) {
				if (key.codes[0] == 1583) {
					key.icon = ctx.getResources()
							.getDrawable(R.drawable.char0698);
					key.codes[0] = 1688;
				} else if (key.codes[0] == 1575) {

					key.icon = ctx.getResources().getDrawable(
							R.drawable.char0641);
					key.codes[0] = 1601;
				} else if (key.codes[0] == 1749) {
					key.icon = ctx.getResources()
							.getDrawable(R.drawable.char06af);
					key.codes[0] = 1711;

				} else if (key.codes[0] == 1609) {
					key.icon = ctx.getResources()
							.getDrawable(R.drawable.char062e);
					key.codes[0] = 1582;
				} else if (key.codes[0] == 1602) {

					key.icon = ctx.getResources().getDrawable(
							R.drawable.char062c);
					key.codes[0] = 1580;
				} else if (key.codes[0] == 1603) {
					key.icon = ctx.getResources().getDrawable(
							R.drawable.char06c6);
					key.codes[0] = 1734;
				} else if (key.codes[0] == 1604) {
					key.icon = ctx.getResources().getDrawable(
							R.drawable.charfefb);
					key.codes[0] = 65275;
				}
			}
		}
	}

	/**
	 * 键盘显示 隐藏
	 */

	public void showKeyboard() {
		// Acts as a toggle: a visible keyboard becomes INVISIBLE, otherwise it is shown.
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		} else {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		// Only a visible keyboard is changed; INVISIBLE keeps its layout space, unlike GONE.
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isword(String word) {
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		// Matches any lowercase substring of the alphabet, so multi-letter runs like "abc" and the
		// empty string also return true.
		if (wordstr.indexOf(word.toLowerCase()) > -1)
			return true;
		else
			return false;

	}
}
