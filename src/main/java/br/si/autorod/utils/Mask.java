/*
 * Formats EditText input against a pattern in which each '#' takes one typed character and every
 * other character is a literal separator. unmask strips those separators again. insert returns a
 * watcher that rebuilds the text after each edit and writes it back, using a flag to skip the
 * event its own setText raises.
 */
package br.si.autorod.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {

    /**
     * Removes the characters . - / ( ) and :, so "12.345-6" becomes "123456".
     */
    public static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[:]", "");
    }

    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            boolean isUpdating;
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = Mask.unmask(s.toString());
                String mascara = "";
                // ignore the change caused by our own setText call
                if (isUpdating) {
                    // old is updated only here, after the watcher's own write, so it always holds
                    // the unmasked text that was last shown.
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Literals are inserted only when the unmasked text grew. With mask "##.##",
                    // typing a fourth digit after "123" gives "12.34". On deletion, literal
                    // positions take input characters too.
                    if (m != '#' && str.length() > old.length()) {
                        mascara += m;
                        continue;
                    }
                    // charAt throws once the input runs out, which ends the loop. Characters
                    // beyond the last mask position are dropped.
                    try {
                        mascara += str.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }
                isUpdating = true;
                ediTxt.setText(mascara);
                // Puts the cursor at the end of the rebuilt text.
                ediTxt.setSelection(mascara.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        };
    }


}
