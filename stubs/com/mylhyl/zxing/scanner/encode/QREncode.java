// Stand-in for zxingscanner's com.mylhyl.zxing.scanner.encode.QREncode: draws a QR code bitmap with zxing core.
package com.mylhyl.zxing.scanner.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public final class QREncode {
    private final Builder builder;

    private QREncode(Builder builder) {
        this.builder = builder;
    }

    /** The QR code as a size x size bitmap, or null when the contents cannot be encoded. */
    public Bitmap encodeAsBitmap() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, builder.margin);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(builder.contents, BarcodeFormat.QR_CODE, builder.size, builder.size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? builder.color : builder.backgroundColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public static class Builder {
        private int color = Color.BLACK;
        private int backgroundColor = Color.WHITE;
        private int margin = 4;
        private int size;
        private String contents = "";
        private ParsedResultType parsedResultType = ParsedResultType.TEXT;

        public Builder(Context context) {
            // default: 7/8 of the screen's shorter side
            size = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels) * 7 / 8;
        }

        /** Colour of the dark modules. */
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /** Colour of the light modules. */
        public Builder setQrBackground(int color) {
            backgroundColor = color;
            return this;
        }

        /** Quiet zone, in modules. */
        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        /** Only TEXT is used: the contents are encoded as they are. */
        public Builder setParsedResultType(ParsedResultType type) {
            parsedResultType = type;
            return this;
        }

        public Builder setContents(String contents) {
            this.contents = contents;
            return this;
        }

        /** Width and height in pixels. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public QREncode build() {
            return new QREncode(this);
        }
    }
}
