/*
 * A collection of stateless Android helpers: file deletion and copying, clipboard access, package
 * checks, bitmap loading, scaling and corner rounding, storage and network status, locale
 * switching, MD5 hashing, and a numeric code derived from a device id string. Every method is
 * static and independent; none relies on another being called first. Most take a Context and query
 * a system service or the PackageManager.
 */
package co.torrafen.worldscope.app.lib.Util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.ClipboardManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Util {
    /**
     * Deletes children depth-first, so each directory is already empty when its own delete runs.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        // On API 11 and later the work is delegated to Clipboard.Set; older releases use the
        // legacy text ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            Clipboard.Set(context, text);
        else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * Returns true only if getApplicationInfo finds the named package.
     */
    public static boolean jePackageInstaliran(Context context, String SnijePackageName) {

        try {
            context.getPackageManager().getApplicationInfo(SnijePackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites destFile, copying in 1 KB chunks; try-with-resources closes both streams even on
     * failure.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {

        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

    }

    public static Bitmap getImage(String pathName, float THUMBNAIL_WIDTH, float THUMBNAIL_HEIGHT) {
        int scale = 1;
        Bitmap bitmap = null;

        // Decode image size only
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, boundsOptions);
        // Example: a 300×300 target and a 1000-pixel-wide image give log(0.3)/log(0.5) ≈ 1.74,
        // which rounds to 2, so scale is 4. The decode is then 250 pixels wide and is scaled up to
        // 300 below.
        if (boundsOptions.outHeight > THUMBNAIL_HEIGHT || boundsOptions.outWidth > THUMBNAIL_WIDTH) {
            // Nearest power of two for the sample size
            scale = (int) Math.pow(
                    2,
                    (int) Math.round(Math.log(Math.max(THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH)
                            / (double) Math.max(boundsOptions.outHeight, boundsOptions.outWidth))
                            / Math.log(0.5)));
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inTempStorage = new byte[16 * 1024];
        decodeOptions.inSampleSize = scale;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inInputShareable = true;
        decodeOptions.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(pathName, decodeOptions);
        decodeOptions.inTempStorage = null;
        if (bitmap == null) {
            return null;
        } else {
            // The result is stretched to exactly the thumbnail size, so the aspect ratio is not
            // kept; a 1600×1200 source decoded at scale 8 to 200×150 becomes 200×200.
            if ((bitmap.getWidth() != (int) THUMBNAIL_WIDTH)
                    || bitmap.getHeight() != (int) THUMBNAIL_HEIGHT) {
                float scaleWidth = THUMBNAIL_WIDTH
                        / bitmap.getWidth();
                float scaleHeight = THUMBNAIL_HEIGHT
                        / bitmap.getHeight();
                // CREATE A MATRIX FOR THE MANIPULATION
                Matrix matrix = new Matrix();
                // RESIZE THE BIT MAP
                matrix.postScale(scaleWidth, scaleHeight);
                // RECREATE THE NEW BITMAP
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Only the resized copy is returned, so the intermediate decode is recycled at
                // once.
                bitmap.recycle();

                return resizedBitmap;

            } else {

                return bitmap;
            }
        }

    }

    /**
     * Unlike getImage, this does not recycle the input: the caller still owns the original, and
     * gets that same object back when the sizes already match. Sizes are compared after truncation
     * to int, so a width of 100.7 counts as 100.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float width, float height) {
        if (bitmap == null) {
            return null;
        } else {
            if ((bitmap.getWidth() != (int) width) || bitmap.getHeight() != (int) height) {
                float scaleWidth = width
                        / bitmap.getWidth();
                float scaleHeight = height
                        / bitmap.getHeight();
                // CREATE A MATRIX FOR THE MANIPULATION
                Matrix matrix = new Matrix();
                // RESIZE THE BIT MAP
                matrix.postScale(scaleWidth, scaleHeight);
                // RECREATE THE NEW BITMAP
                return Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                return bitmap;
            }
        }

    }


    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        if (bitmap == null) return null;
        Bitmap output = null;
        try {
            // ARGB_8888 is used so the corners can stay transparent.
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            Rect rect2 = new Rect(1, 1, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
            RectF rectF2 = new RectF(rect2);

            paint.setAntiAlias(true);
            // Alpha 0 clears the whole canvas to transparent.
            canvas.drawARGB(0, 255, 0, 0);

            paint.setColor(0x00FF0000);

            // This paint has alpha 0, so with the default blend mode this draw leaves the canvas
            // unchanged.
            canvas.drawRoundRect(rectF, pixels, pixels, paint);


            paint.setColor(Color.BLUE);

            // The blue shape, inset by one pixel with radius pixels-1, becomes the mask; the outer
            // one-pixel border stays transparent.
            canvas.drawRoundRect(rectF2, pixels - 1, pixels - 1, paint);

            // Keep only the bitmap pixels that fall inside the rounded shape
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Source and destination rectangles are identical, so the pixels are masked without
            // being scaled.
            canvas.drawBitmap(bitmap, rect2, rect2, paint);
            return output;
        } catch (Exception e) {
            // If drawing fails, whatever was built so far is returned, which may be null.
            return output;
        }
    }

    public static boolean isSdCardMounted() {
        // Only the read-write mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);
    }

    public static String getRegistrationCode(String imei) {

        // imei must be non-null. Longer ids are cut to their first five and last five characters,
        // so a 15-character id becomes 10.
        if (imei.length() > 10) imei = imei.subSequence(0, 5).toString()
                + imei.subSequence(imei.length() - 5, imei.length());

        int suma = 0;

        for (int i = 0; i < imei.length(); i++) {
            short c = (short) imei.charAt(i);

            // int arithmetic wraps on overflow. Example: for "12", '1' (49) gives 294×49 = 14406,
            // then '2' (50) gives (14406+300)×50 = 735300.
            if (i == 2) suma = (57 + suma + 6 * c) * c;
            else suma = (suma + 6 * c) * c;
        }
        // Keeps the low 16 bits, zero-padded to five digits, so the result ranges from 00000 to
        // 65535. 735300 becomes 14404.
        return String.format("%05d", 65535 & suma);
    }

    public static String getVersionName(Context context) {
        String vname = null;
        try {

            // The package is taken from the context, so this reports the running app's version.
            ComponentName comp = new ComponentName(context, Util.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    comp.getPackageName(), 0);

            vname = "" + pinfo.versionName;

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        // Returns null when the package lookup fails.
        return vname;

    }

    public static boolean haveInternet(Context context) {

        boolean result = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Any connected active network gives true, whether it is roaming or not.
        if (networkInfo == null || !networkInfo.isConnected()) {
            result = false;
        } else {
            if (!networkInfo.isRoaming()) {
                result = true;
            } else if (networkInfo.isRoaming()){
                // isRoaming
                result = true;
            }
        }

        return result;
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The block size is widened to long before the multiplication, so results above 2 GB do
        // not overflow.
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static void postaviLocale(Context context, String language, String country) {
        // Does nothing when the language is empty or "0", or the country is empty.
        if (!language.equals("") && !language.equals("0") && !country.equals("")) {
            Locale locale = new Locale(language,country);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Changes both the JVM default locale and the app's resource configuration; the new
            // Configuration carries only the locale.
            context.getResources().updateConfiguration(config, null);
        }
    }

    public static String getMd5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = null;

        }
        String hash = "";

        if (digest != null) {
            digest.reset();
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            // BigInteger drops leading zero bytes; a digest starting with 0x0a yields 31 hex
            // digits, and one "0" is added back to make 32.
            hash = new BigInteger(1, a).toString(16);
            while (hash.length() < 32) hash = "0" + hash;
        }
        // Returns an empty string if MD5 is unavailable. Input bytes use the platform default
        // charset.
        return hash;
    }



}
