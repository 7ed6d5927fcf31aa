/*
 * Holds a carousel entry that points either at a bundled image resource or at a URL, together with
 * a title and a jump type, and offers static helpers that build entry lists and random color
 * strings. Each constructor fills only one of image or url, so the other stays null and callers
 * must check which one is set. randomColors calls randomHexColor once for each requested entry.
 */
package app.model.music.item;

import com.melderel.zalteno_dongle.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@Deprecated
public class BannerItem {
    public Integer image;
    public String title;
    public int jumpType;

    public String url;

    public BannerItem(Integer image, String title, int jumpType) {
        this.image = image;
        this.title = title;
        this.jumpType = jumpType;
    }

    public BannerItem(String url, String title, int jumpType) {
        this.url = url;
        this.title = title;
        this.jumpType = jumpType;
    }

    /**
     * Returns a new list with size entries; a size of zero or less skips the loop and gives an
     * empty list.
     */
    public static List<String> randomColors(int size) {
        List<String> ls = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ls.add(randomHexColor());
        }
        return ls;
    }

    public static List<BannerItem> createEmptyList() {
        return new ArrayList<>();
    }

    public static List<BannerItem> createEmptyBannerList() {
        return new ArrayList<>();
    }

    /**
     * The first entry uses the URL constructor with jump type 2 and the other three use drawable
     * resource ids with jump type 1, so image is null only on the first entry.
     */
    public static List<BannerItem> defaultBanners() {
        List<BannerItem> ls = new ArrayList<>();
        ls.add(new BannerItem("请输入url", "0", 2));
        ls.add(new BannerItem(R.mipmap.icon_default_carousel_1, "1", 1));
        ls.add(new BannerItem(R.mipmap.icon_default_carousel_2, "2", 1));
        ls.add(new BannerItem(R.mipmap.icon_default_carousel_3, "3", 1));
        return ls;
    }

    public static String randomHexColor() {

        Random random = new Random();

        String colorHex = "#";
// red
        String red = Integer.toHexString(random.nextInt(256)).toUpperCase();
        // Pads a one-digit value so each channel is two characters, e.g. 10 becomes "A" and then
        // "0A", which always gives seven-character strings like "#0AFF3C".
        red = red.length() == 1 ? "0" + red : red;
// green
        String green = Integer.toHexString(random.nextInt(256)).toUpperCase();
        green = green.length() == 1 ? "0" + green : green;
// blue
        String blue = Integer.toHexString(random.nextInt(256)).toUpperCase();
        blue = blue.length() == 1 ? "0" + blue : blue;

        colorHex += red;
        colorHex += green;
        colorHex += blue;

        return colorHex;
    }
}
