/*
 * A mutable holder for one list row; the tick lives in checked, and getFormatSize turns the byte
 * count into the size column's text.
 */
package jp.ralroria.ncl.uninstaller;

import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * One installed app as a row of the list: its icon, name, package, APK size and whether it is ticked.
 */
public class App {
    private Drawable thumbnail;
    private String title;
    private String packageName;
    // -1 until the size is known; such an app shows no size.
    private long size = -1;
    private boolean checked;

    public Drawable getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Drawable thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The size in a readable unit: bytes below 1 KB, else KB, MB, GB... with one decimal. */
    public String getFormatSize() {
        if (size < 0) {
            return "";
        }
        if (size < 1024) {
            return size + " B";
        }
        // Every 10 bits of length, past the first 10, is one unit up: KB, MB, GB and so on.
        int unit = (63 - Long.numberOfLeadingZeros(size)) / 10;
        // Unit 1 picks 'K' from the letters; Locale.US keeps the decimal point a dot on any
        // device.
        return String.format(Locale.US, "%.1f %cB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
