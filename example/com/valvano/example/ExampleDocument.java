package com.valvano.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.blinkid.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The document that the example puts in front of the (stand-in) camera, read from the job's JSON input:
 * <pre>
 * {"country": "MALAYSIA", "type": "MyKad",
 *  "front": {"image": "front.png", "fields": {"DocumentNumber": "900101-14-5678", "FullName": "..."}, "mrz": "..."},
 *  "back": {"image": "back.png", "fields": {...}},
 *  "face": "face.png"}
 * </pre>
 * Images are files of one's own; a side without one gets a picture drawn from its fields.
 */
final class ExampleDocument {

    private ExampleDocument() {
    }

    static RecognizerRunnerView.Document read(JSONObject input) {
        RecognizerRunnerView.Document document = new RecognizerRunnerView.Document(
                Country.valueOf(input.optString("country", "MALAYSIA")), Type.valueOf(input.optString("type", "MyKad")));
        side(document.front, input.optJSONObject("front"), Color.rgb(200, 220, 255));
        side(document.back, input.optJSONObject("back"), Color.rgb(255, 235, 200));
        document.face = input.has("face") ? image(input.optString("face"))
                : picture(Color.rgb(230, 190, 160), document.front.fields.getOrDefault("FullName", ""));
        return document;
    }

    private static void side(RecognizerRunnerView.Side side, JSONObject json, int colour) {
        if (json == null) {
            return;
        }
        JSONObject fields = json.optJSONObject("fields");
        StringBuilder text = new StringBuilder();
        if (fields != null) {
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                side.fields.put(key, fields.optString(key));
                text.append(fields.optString(key)).append('\n');
            }
        }
        side.mrz = json.has("mrz") ? json.optString("mrz") : null;
        side.image = json.has("image") ? image(json.optString("image")) : picture(colour, text.toString());
    }

    static Bitmap image(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image file: " + path);
        }
        return bitmap;
    }

    /** A card-sized picture in the given colour with the text printed on it. */
    static Bitmap picture(int colour, String text) {
        Bitmap bitmap = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colour);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        int y = 80;
        for (String line : text.split("\n")) {
            canvas.drawText(line, 40, y, paint);
            y += 56;
        }
        return bitmap;
    }
}
