/*
 * Static helpers for an Android app: date formatting, device identifiers, string similarity,
 * hashing, AES encryption, bitmap handling, stack-trace capture, file logging and JSON merging.
 * The class has no fields of its own. The only shared state is the two stored preference strings
 * that encryptAes and decryptAes both read through PrefsStore, and the one log file in the public
 * documents directory that writeLog and writeErrorLog both append to. Several helpers build on
 * each other: guessGender calls similarityPercent, grayPixelRatio calls scaleBitmap, and
 * bitmapToBase64Scaled calls bitmapToBase64, whose data URI output decodeBase64Bitmap accepts
 * back. The methods that catch failures print the trace and return a fallback such as "" or "NA"
 * instead of throwing.
 */
package com.valvano.reader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.android.volley.VolleyError;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class ReaderHelper
{
  public static String formatDateGmt8(Date date, String format)
  {
    // The zone is fixed at GMT+8 whatever the device zone is. The POSIX US locale keeps digits
    // ASCII and month and day names English, so the output does not change with the user's
    // language.
    DateFormat dateFormat = new SimpleDateFormat(format, new Locale("en", "US", "POSIX"));
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    return dateFormat.format(date);
  }

  public static String normalizeDate(String dateString, String format)
  {
    try
    {
      // Parsing and formatting both use the default zone, so the calendar day carries over
      // unchanged. Only a ParseException is caught, so a null string still throws. parse does not
      // have to consume the whole text, so trailing characters after a valid date are ignored.
      var parseDate = new SimpleDateFormat(format, new Locale("en", "US", "POSIX"))
              .parse(dateString);
      return new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "US", "POSIX"))
              .format(parseDate);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Works like normalizeDate, but it catches every Exception, so a null string or a bad pattern
   * also yields "".
   */
  public static String normalizeBirthDate(String dateString, String format)
  {
    try
    {
      var parseDate = new SimpleDateFormat(format, new Locale("en", "US", "POSIX"))
              .parse(dateString);

      // A pattern with a two-digit year can resolve to a year ahead of now. Such a result is taken
      // as a century too late and moved back 100 years. A date of today parses to midnight, which
      // is not after the current instant, so it stays as it is.
      if (parseDate.after(new Date()))
      {
        var calendar = Calendar.getInstance();
        calendar.setTime(parseDate);
        calendar.add(Calendar.YEAR, -100);
        parseDate = calendar.getTime();
      }
      return new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "US", "POSIX"))
              .format(parseDate);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }

  public static String getMalaysianState(String nric)
  {
    // The argument must be the two-digit code itself and must match a key exactly, so "1", " 01"
    // or null all fall through to "Foreign Born". Several codes map to the same state name. The
    // map is rebuilt on every call.
    var map = new HashMap<String, String>();
    map.put("01", "Johor");
    map.put("02", "Kedah");
    map.put("03", "Kelantan");
    map.put("04", "Malacca");
    map.put("05", "Negeri Sembilan");
    map.put("06", "Pahang");
    map.put("07", "Penang");
    map.put("08", "Perak");
    map.put("09", "Perlis");
    map.put("10", "Selangor");
    map.put("11", "Terengganu");
    map.put("12", "Sabah");
    map.put("13", "Sarawak");
    map.put("14", "Federal Territory of Kuala Lumpur");
    map.put("15", "Federal Territory of Labuan");
    map.put("16", "Federal Territory of Putrajaya");
    map.put("21", "Johor");
    map.put("22", "Johor");
    map.put("23", "Johor");
    map.put("24", "Johor");
    map.put("25", "Kedah");
    map.put("26", "Kedah");
    map.put("27", "Kedah");
    map.put("28", "Kelantan");
    map.put("29", "Kelantan");
    map.put("30", "Malacca");
    map.put("31", "Negeri Sembilan");
    map.put("32", "Pahang");
    map.put("33", "Pahang");
    map.put("34", "Penang");
    map.put("35", "Penang");
    map.put("36", "Perak");
    map.put("37", "Perak");
    map.put("38", "Perak");
    map.put("39", "Perak");
    map.put("40", "Perlis");
    map.put("41", "Selangor");
    map.put("42", "Selangor");
    map.put("43", "Selangor");
    map.put("44", "Selangor");
    map.put("45", "Terengganu");
    map.put("46", "Terengganu");
    map.put("47", "Sabah");
    map.put("48", "Sabah");
    map.put("49", "Sabah");
    map.put("50", "Sarawak");
    map.put("51", "Sarawak");
    map.put("52", "Sarawak");
    map.put("53", "Sarawak");
    map.put("54", "Federal Territory of Kuala Lumpur");
    map.put("55", "Federal Territory of Kuala Lumpur");
    map.put("56", "Federal Territory of Kuala Lumpur");
    map.put("57", "Federal Territory of Kuala Lumpur");
    map.put("58", "Federal Territory of Labuan");
    map.put("59", "Negeri Sembilan");

    if (map.containsKey(nric)) return map.get(nric);
    else return "Foreign Born";
  }

  public static int dpToPx(int dp)
  {
    // Uses the system display density and truncates toward zero; for example 10 dp at density
    // 2.625 gives 26.25, which becomes 26 px.
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    return (int) (dp * displayMetrics.density);
  }

  public static String getAndroidId(Context context)
  {
    try
    {
      // A null or empty id and any exception all become "NA", so the result is never null or
      // empty.
      String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (androidId == null || androidId.isEmpty()) androidId = "NA";
      return androidId;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return "NA";
    }
  }

  public static String getWifiMacAddress(Context context)
  {
    try
    {
      // The WiFi service is fetched from the application context. A missing manager or missing
      // connection info gives "", and the value from getMacAddress is returned as is.
      var wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      var mac = wifiManager != null ? wifiManager.getConnectionInfo() : null;
      return mac != null ? mac.getMacAddress() : "";
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return "";
    }
  }

  public static String getNetworkOperator(Context context)
  {
    try
    {
      var telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Falls back to "NA" where getWifiMacAddress falls back to "".
      return telephonyManager != null ? telephonyManager.getNetworkOperator() : "NA";
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return "NA";
    }
  }

  // Returns the edit distance as a percentage of the longer string's length
  public static float similarityPercent(String source, String target) {
    // Both strings are lowercased first, so case never counts as a difference. A result of 0 means
    // the strings are equal apart from case, and lower values mean closer strings.
    source = source.toLowerCase();
    target = target.toLowerCase();
    var maxLength = Math.max(source.length(), target.length());
    var m = source.length();
    var n = target.length();
    // Levenshtein distance kept in two rows. v0 is the previous row and v1 the current one. Each
    // cell takes the cheapest of a deletion, an insertion, or a substitution that costs 0 when the
    // characters match, so memory grows only with the target length.
    var v0 = new int[n + 1];
    for (var j = 0; j <= n; j++) {
      v0[j] = j;
    }
    for (var i = 1; i <= m; i++) {
      var v1 = new int[n + 1];
      v1[0] = i;
      for (var j = 1; j <= n; j++) {
        var del = v0[j] + 1;
        var ins = v1[j - 1] + 1;
        var sub = v0[j - 1] + (source.charAt(i - 1) != target.charAt(j - 1) ? 1 : 0);
        v1[j] = Math.min(del, Math.min(ins, sub));
      }
      v0 = v1;
    }
    // For example "abc" against "abd" gives distance 1 over length 3, which is 33.33. Two empty
    // strings give 0/0, which is NaN.
    return (float) v0[n] / maxLength * 100;
  }

  public static String randomAlphanumeric(int length) {
    // Draws uniformly from 36 characters, the digits and lowercase letters. A length of 0 returns
    // "", and a negative length makes the StringBuilder constructor throw.
    String characters = "0123456789qwertyuiopasdfghjklzxcvbnm";
    Random random = new Random();
    StringBuilder alphanumeric = new StringBuilder(length);

    for (int i = 0; i < length; i++) {
      int randomIndex = random.nextInt(characters.length());
      char randomChar = characters.charAt(randomIndex);
      alphanumeric.append(randomChar);
    }
    return alphanumeric.toString();
  }

  public static String guessGender(String gender) {
    gender = gender.toLowerCase().trim();
    // Lower distance wins, and a tie goes to "F". For example "lelaki" scores 0 against itself and
    // returns "M". Empty input scores 100 against both words and returns "F".
    var male = similarityPercent("lelaki", gender);
    var female = similarityPercent("perempuan", gender);
    return male < female ? "M" : "F";
  }

  public static String md5Base64(String input)
  {
    try
    {
      // The Base64 is taken over the lowercase hex text, not the raw digest. The 16 digest bytes
      // become 32 hex characters, which encode to 44 Base64 characters. The input is encoded with
      // the platform default charset.
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(input.getBytes());
      byte[] digest = md.digest();
      StringBuilder hexString = new StringBuilder();
      for (byte b : digest)
      {
        // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes "ff" rather
        // than "ffffffff". The loop below pads byte 10, "a", to "0a".
        StringBuilder hex = new StringBuilder(Integer.toHexString(0xFF & b));
        while (hex.length() < 2) hex.insert(0, "0");
        hexString.append(hex);
      }
      return android.util.Base64.encodeToString(hexString.toString().getBytes(), android.util.Base64.NO_WRAP);
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      return "";
    }
  }

  private static byte[] buildAesKey(String keyCode, Context context)
  {
    // The key material is the first stored string followed by keyCode. Its bytes are copied into a
    // fixed 32-byte array: shorter text is zero-padded and longer text is truncated. For example
    // 20 bytes leave positions 20 to 31 at zero, and 40 bytes lose their last 8. Thirty-two bytes
    // gives an AES-256 key.
    var keyText = PrefsStore.getInstance(context).getString("valvano_status_1") + keyCode;
    var keyBytes = keyText.getBytes(); // Convert to bytes
    var paddedKey = new byte[32];

    Arrays.fill(paddedKey, (byte) 0x0);
    System.arraycopy(keyBytes, 0, paddedKey, 0, Math.min(keyBytes.length, 32));
    return paddedKey;
  }

  public static String encryptAes(String plainText, String keyCode, Context context)
  {
    try
    {
      // The IV comes from the second stored string's bytes. CBC needs exactly 16 bytes, so any
      // other length makes init throw and the method return "".
      var key = PrefsStore.getInstance(context).getString("valvano_status_2");

      var ivParameterSpec = new IvParameterSpec(key.getBytes());
      var secretKeySpec = new SecretKeySpec(buildAesKey(keyCode, context), "AES/CBC/PKCS7Padding");

      var cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
      // The ciphertext is Base64 without line breaks, which is the form decryptAes expects.
      return Base64.encodeToString(cipher.doFinal(plainText.getBytes()), Base64.NO_WRAP);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return "";
    }
  }

  public static String decryptAes(String cipherText, String keyCode, Context context)
  {
    try
    {
      // Decryption only succeeds with the same keyCode and the same two stored strings used by
      // encryptAes. Bad Base64, a wrong key, or a wrong IV length all end in "". A wrong IV of the
      // right length does not fail, however: CBC then garbles only the first 16 bytes of the
      // output.
      var key = PrefsStore.getInstance(context).getString("valvano_status_2");

      var encryptedText = android.util.Base64.decode(cipherText, Base64.NO_WRAP);

      var ivParameterSpec = new IvParameterSpec(key.getBytes());
      var secretKeySpec = new SecretKeySpec(buildAesKey(keyCode, context), "AES/CBC/PKCS7Padding");

      var cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
      var decrypted = cipher.doFinal(encryptedText);
      return new String(decrypted, StandardCharsets.UTF_8);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return "";
    }
  }

  public static Bitmap cropBitmap(Bitmap bitmap, double ratioLeft, double ratioTop, double ratioWidth, double ratioHeight)
  {
    // The ratios are fractions of the source size and are truncated to whole pixels. For example
    // 1000x600 with 0.1, 0.2, 0.5, 0.5 gives x 100, y 120 and a 500x300 region. createBitmap
    // throws if the region leaves the source or ends up 0 pixels wide or tall.
    var width = (double) bitmap.getWidth();
    var height = (double) bitmap.getHeight();
    return Bitmap.createBitmap(
            bitmap,
            (int) (width * ratioLeft),
            (int) (height * ratioTop),
            (int) (width * ratioWidth),
            (int) (height * ratioHeight));
  }

  public static Bitmap rotateBitmap(Bitmap original, float angle)
  {
    // Only bitmaps wider than tall are rotated. Portrait and square bitmaps come back as the same
    // object, so a second call with 90 does not rotate a result that is now portrait. For example
    // 1600x900 turned by 90 becomes 900x1600.
    if (original.getWidth() > original.getHeight())
    {
      Matrix matrix = new Matrix();
      matrix.postRotate(angle);
      return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }
    return original;
  }

  public static String formatUtc(Date date)
  {
    // A fixed pattern in UTC, unlike the GMT+8 of formatDateGmt8.
    DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", new Locale("en", "US", "POSIX"));
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return dateFormat.format(date);
  }

  public static Bitmap decodeBase64Bitmap(String base64)
  {
    // Strips the three image data URI prefixes wherever they occur. Any other prefix stays in the
    // text and makes Base64.decode throw. decodeByteArray returns null when the bytes are not a
    // decodable image.
    if (base64.contains("data:image/jpg;base64,") || base64.contains("data:image/png;base64,") || base64.contains("data:image/jpeg;base64,"))
      base64 = base64.replace("data:image/jpg;base64,", "").replace("data:image/png;base64,", "").replace("data:image/jpeg;base64,", "");

    var bytes = Base64.decode(base64, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }

  public static String bitmapToBase64Scaled(Bitmap headBitmap, boolean isLandscape)
  {
    // Both targets, 1344x848 and 840x530, have the same width-to-height ratio of about 1.585. The
    // flag therefore picks a size, not a shape. The source aspect ratio is not kept, so other
    // shapes are stretched, and the result is saved as JPEG at quality 70.
    return bitmapToBase64(
            Bitmap.createScaledBitmap(
                    headBitmap, isLandscape ? 1344 : 840, isLandscape ? 848 : 530, true), 70);
  }

  public static String bitmapToBase64(Bitmap headBitmap, int quality)
  {
    var byteArray = new ByteArrayOutputStream();
    // JPEG compression rejects qualities outside 0 to 100.
    headBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArray);
    // DEFAULT Base64 inserts line breaks, which are stripped before the jpeg data URI prefix is
    // added. decodeBase64Bitmap removes that same prefix.
    var encodeJpgToBase64 = Base64.encodeToString(byteArray.toByteArray(), Base64.DEFAULT);
    return StringBuilders.createBuilder("data:image/jpeg;base64,")
            .append(encodeJpgToBase64.replaceAll("\n", ""))
            .toString();
  }

  public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight)
  {
    // A non-positive limit returns the same bitmap unchanged. Smaller bitmaps are scaled up, so
    // 50x50 with limits of 100x100 becomes 100x100.
    if (maxHeight <= 0 || maxWidth <= 0) return bitmap;
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    float scale = (float) width / height;
    float targetScale = (float) maxWidth / maxHeight;
    // The side that reaches its limit first decides the scale, so neither side exceeds its maximum.
    if (targetScale > scale)
    {
      width = (int) (maxHeight * scale);
      height = maxHeight;
    }
    else
    {
      // For example 400x200 into 100x100 has scale 2 and target 1, which takes this branch: height
      // is 100/2 = 50 and width is 100.
      height = (int) (maxWidth / scale);
      width = maxWidth;
    }
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }

  public static String getStackTrace(final Exception ex)
  {
    // Returns "" if capturing the trace fails. Exception-typed arguments pick this overload over
    // the Throwable one, and both produce the same text.
    String stack = "";
    try
    {
      final Writer writer = new StringWriter();
      final PrintWriter printWriter = new PrintWriter(writer);
      ex.printStackTrace(printWriter);
      stack = writer.toString();
      writer.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return stack;
  }

  public static String getStackTrace(final Throwable ex)
  {
    String stack = "";
    try
    {
      // Closing a StringWriter has no effect. The text has already been read by then.
      final Writer writer = new StringWriter();
      final PrintWriter printWriter = new PrintWriter(writer);
      ex.printStackTrace(printWriter);
      stack = writer.toString();
      writer.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return stack;
  }

  public static String getErrorTrace(final VolleyError ex)
  {
    String stack = "";
    try
    {
      // Same capture as the Throwable overload, applied to a VolleyError.
      final Writer writer = new StringWriter();
      final PrintWriter printWriter = new PrintWriter(writer);
      ex.printStackTrace(printWriter);
      stack = writer.toString();
      writer.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return stack;
  }

  public static void writeLog(String messages)
  {
    // Log file in the public documents directory.
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AcmeLogDetails.txt");

    // createNewFile failing is only printed. FileWriter in append mode also creates a missing
    // file, so the write below can still succeed.
    if (!file.exists())
    {
      try
      {
        file.createNewFile();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // Each line starts with a GMT+8 "yyyy-MM-dd HH:mm:ss" timestamp and a space. The file is
    // opened, appended to and closed on every call, and IO errors are only printed.
    messages = formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + messages;
    try
    {
      //BufferedWriter for performance, true to set append to file flag
      BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
      buf.append(messages);
      buf.newLine();
      buf.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public static void writeErrorLog(VolleyError error)
  {
    // Log file in the public documents directory.
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "AcmeLogDetails.txt");

    if (!file.exists())
    {
      try
      {
        file.createNewFile();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    try
    {//true to set append to file flag
      PrintWriter buf = new PrintWriter(new FileWriter(file, true));
      // Writes the full stack trace with no timestamp, unlike writeLog, into the same file, so
      // entries from both methods interleave.
      error.printStackTrace(buf);
      buf.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public static float grayPixelRatio(Bitmap bitmap)
  {
    // Scaling into a 100x100 box caps the work at 10,000 pixels. The ARGB_8888 copy fixes the
    // pixel format before the pixels are read.
    var scaledBitmap = ReaderHelper.scaleBitmap(bitmap, 100, 100);
    var copiedBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
    // Get image dimensions
    int width = copiedBitmap.getWidth();
    int height = copiedBitmap.getHeight();

    // Read all pixels
    int[] pixels = new int[width * height];
    copiedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    int countNonGrayPixels = 0;
    int countGrayPixels = 0;
    // Iterate through each pixel
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        int pixelIndex = y * width + x;
        // Get RGB values
        int r = (pixels[pixelIndex] >> 16) & 0xFF;
        // Unpacks the red, green and blue bytes from the ARGB int, ignoring alpha.
        int g = (pixels[pixelIndex] >> 8) & 0xFF;
        int b = pixels[pixelIndex] & 0xFF;
        var average = ((float) (r + g + b) / 3);
        // Each channel counts as grey if it lies within 3.5 of the pixel's channel mean, so a
        // pixel makes three checks. For example (100, 100, 110) has mean 103.33: red and green
        // count as grey and blue does not.
        var varianceBlue = b < (average - 3.5) || b > (average + 3.5);
        var varianceRed = r < (average - 3.5) || r > (average + 3.5);
        var varianceGreen = g < (average - 3.5) || g > (average + 3.5);
        if (varianceRed)
        {
          countNonGrayPixels += 1;
        }
        else
        {
          countGrayPixels += 1;
        }
        if (varianceGreen)
        {
          countNonGrayPixels += 1;
        }
        else
        {
          countGrayPixels += 1;
        }
        if (varianceBlue)
        {
          countNonGrayPixels += 1;
        }
        else
        {
          countGrayPixels += 1;
        }
      }
    }
    // Returns the share of grey checks, from 0 to 1, where 1 means every pixel is fully neutral.
    // The denominator is three times the pixel count, so it is never zero.
    return countGrayPixels / (float) (countGrayPixels + countNonGrayPixels);
  }

  /**
   * Throws any Throwable without declaring it. T is inferred as RuntimeException at the call site,
   * so a checked exception passes through. The cast is erased, so it never fails at run time. It
   * never returns; the declared return type lets callers write "throw rethrow(ex)".
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  public static JSONObject mergeJson(JSONObject json1, JSONObject json2)
  {
    try
    {
      // Create a new JSONObject for the ordered result
      JSONObject orderedJson = new JSONObject();

      // Iterate through the keys of the first JSONObject and add them to the ordered JSONObject
      Iterator<String> keys1 = json1.keys();
      while (keys1.hasNext())
      {
        String key = keys1.next();
        // Keys from json1 go in first, then json2's. On a duplicate key, put replaces the value,
        // so json2 wins. The inputs themselves are not modified.
        orderedJson.put(key, json1.get(key));
      }

      // Iterate through the keys of the second JSONObject and add them to the ordered JSONObject
      Iterator<String> keys2 = json2.keys();
      while (keys2.hasNext())
      {
        String key = keys2.next();
        orderedJson.put(key, json2.get(key));
      }

      return orderedJson;
    }
    catch (Throwable ex)
    {
      // JSONException is checked, so it is rethrown unchanged through rethrow. A null argument's
      // NullPointerException is rethrown the same way.
      throw rethrow(ex);
    }
  }

  // Tables built and discarded on class load
  static
  {
    new ArrayList<>(Arrays.asList(
            new double[]{0.0558, 0.2286, 0.1088, 0.0828},
            new double[]{0.1924, 0.6414, 0.0747, 0.0957},
            new double[]{0.6284, 0.2314, 0.07394, 0.3686},
            new double[]{0.5027, 0.5514, 0.2464, 0.2943},
            new double[]{0.3543, 0.1257, 0.19156, 0.1443},
            new double[]{0.277, 0.4371, 0.1735, 0.1943}
    ));

    new ArrayList<String>(Arrays.asList(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CAMERA",
            "android.permission.VIBRATE",
            "android.permission.INTERNET"
    ));
  }

}
