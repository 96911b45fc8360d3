package br.si.autorod.utils;

import android.content.Context;

import br.si.autorod.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /** MainActivity.isOnline's rule: an active network that is connected. */
    public static boolean isNetworkAvailable(Context ctx) {
        return MainActivity.isOnline(ctx);
    }

    /**
     * Pads s with spaces on the right up to size characters. Longer text comes back unchanged.
     */
    public static String rightpad(String s, int size) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < size) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * dataViagem is stored as epoch milliseconds in text, so "1709607600000" becomes a
     * dd/MM/yyyy date in the default time zone. Text that is not a number throws
     * NumberFormatException.
     */
    public static String formatarDataViagem(String dataViagem) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(dataViagem)));
    }
}
