/*
 * Converts between Base64 text and Bitmaps: decoding strips a jpg, jpeg or png data-URI prefix
 * first, and encoding compresses to JPEG and returns a one-line string with a jpg prefix that
 * base64ToBitmap accepts.
 */
package dratetor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

class Utilities {
    static Bitmap base64ToBitmap(String base64String) {
        if (base64String.contains("data:image/jpg;base64,") || base64String.contains("data:image/jpeg;base64,")|| base64String.contains("data:image/png;base64,")) {
            base64String = base64String.replace("data:image/jpg;base64,", "");
            base64String = base64String.replace("data:image/jpeg;base64,", "");
            base64String = base64String.replace("data:image/png;base64,", "");
        }
        // decodeByteArray returns null when the bytes are not a decodable image.
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    static String getBase64String(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // quality is JPEG quality from 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        // Base64.DEFAULT wraps lines at 76 characters, so removing the newlines keeps the data URI
        // on one line.
        encodedImage = encodedImage.replaceAll("\n", "");
        return "data:image/jpg;base64," + encodedImage;
    }
}
