/*
 * Reports a crash by writing its stack trace to a timestamped file and posting it with device
 * details to a server, then hands the crash to the handler that was the default when this object
 * was built. getInstance builds one shared instance on its first call. uncaughtException starts a
 * writer thread only if logDirectory is non-null and a sender thread only if serverUrl is
 * non-null. It waits for both threads to finish and then delegates. A static flag lets only the
 * first crash be reported.
 */
package co.torrafen.worldscope.app.lib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import co.torrafen.worldscope.app.lib.Util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler
{
  /**
   * Set by the first crash and cleared only by the constructor, which getInstance runs once. A
   * later crash, for example one raised while reporting, skips reporting and goes straight to the
   * default handler.
   */
  private static volatile boolean  handlingException = false;

  private static CustomExceptionHandler instance = null;

  private final Context        context;
  private final String         serverUrl;
  private final String         logDirectory;
  /**
   * Captured at construction, so it is whichever default handler was installed before this object
   * existed; every call to uncaughtException ends by calling it.
   */
  private final Thread.UncaughtExceptionHandler defaultHandler;

  private CustomExceptionHandler(final Context context, final String logDirectory, final String serverUrl) {
    handlingException = false;
    this.context = context;
    this.logDirectory = logDirectory;
    this.serverUrl = serverUrl;
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    // A null directory turns off file output. Otherwise the directory is created here, ahead of
    // time, so the crash-time writer only has to open a file.
    if (logDirectory != null) {
      final File dir = new File(logDirectory);
      if (!dir.exists())
        dir.mkdirs();
    }
  }

  /**
   * Provides an instance of UncaughtExceptionHandler.
   */
  public static CustomExceptionHandler getInstance(final Context context, final String logDirectory, final String serverUrl) {
    // Later calls return the first instance unchanged, even if they pass a different context,
    // directory or URL.
    if (instance == null) {
      instance = new CustomExceptionHandler(context, logDirectory, serverUrl);
    }

    return instance;
  }

  @Override
  public void uncaughtException(final Thread thread, final Throwable throwable) {
    try {
      if (!handlingException) {
        handlingException = true;
        // The file name is the crash time, in the device's default time zone and in this pattern,
        // followed by ".stacktrace.txt".
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
        sdf.setTimeZone(TimeZone.getDefault());
        final String timestamp = sdf.format(Long.valueOf(System.currentTimeMillis()));
        final StringWriter stacktrace = new StringWriter();
        final PrintWriter pw = new PrintWriter(stacktrace);
        throwable.printStackTrace(pw);
        pw.close();
        final String fileName = timestamp + ".stacktrace.txt";
        Thread writer = null, sender = null;
        if (logDirectory != null) {
          // The file write and the upload each run on their own thread. Both are joined before
          // the delegation below, which usually ends the process.
          writer = new Thread(new Runnable() {
            public void run() {
              writeToFile(Log.getStackTraceString(throwable), fileName);
            }
          }, "writeErrorToFile");
          writer.start();
        }
        if (serverUrl != null) {
          sender = new Thread(new Runnable() {
            public void run() {
              sendToServer(Log.getStackTraceString(throwable), throwable);
            }
          }, "sentErrorToServer");
          sender.start();
        }
        // Joining keeps this thread from delegating until the write and the upload have finished.
        // An interrupt while joining lands in the catch below and skips straight to delegation.
        if (writer != null)
          writer.join();
        if (sender != null)
          sender.join();
      }
    }
    catch (final Exception e) {
    }

    // Runs whether reporting happened, was skipped because the flag was already set, or threw.
    defaultHandler.uncaughtException(thread, throwable);
  }

  /**
   * Sends an error to the specified server with additional parameters.
   */
  private void sendToServer(final String stacktrace, final Throwable throwable) {
    try {
      final HttpClient httpClient = new DefaultHttpClient();
      final HttpPost httpPost = new HttpPost(serverUrl);
      final List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("AndroidVersion", Build.VERSION.RELEASE));
      params.add(new BasicNameValuePair("Display", Build.DISPLAY));
      params.add(new BasicNameValuePair("Model", Build.MODEL));
      // Error is the cause's message when there is one, else the throwable's own message, else
      // "?". For example, a RuntimeException wrapping an exception with message "disk full" sends
      // "disk full".
      Throwable cause = throwable.getCause();
      String errorMessage = null;
      if (cause != null) {
        errorMessage = cause.getMessage();
      }
      if (errorMessage == null) {
        errorMessage = throwable.getMessage();
      }
      if (errorMessage == null) {
        errorMessage = "?";
      }
      params.add(new BasicNameValuePair("Error", errorMessage));
      // An empty string when there is no cause; otherwise the cause's message, which may itself be
      // null.
      params.add(new BasicNameValuePair("ErrorCause", throwable.getCause() == null ? "" : throwable.getCause().getMessage()));
      params.add(new BasicNameValuePair("StackTrace", stacktrace));
      params.add(new BasicNameValuePair("AvailableInternalMemory", Long.toString(Util.getAvailableInternalMemorySize())));
      params.add(new BasicNameValuePair("TotalInternalMemory", Long.toString(Util.getTotalInternalMemorySize())));
      params.add(new BasicNameValuePair("ApplicationName", context.getPackageName()));
      params.add(new BasicNameValuePair("ApplicationVersion", Util.getVersionName(context)));

      // All fields go into the POST body as a UTF-8 form-encoded entity.
      httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

      final HttpResponse response = httpClient.execute(httpPost);

      final HttpEntity entity = response.getEntity();

      final InputStream is = entity.getContent();

      final BufferedInputStream bis = new BufferedInputStream(is);
      final ByteArrayBuffer baf = new ByteArrayBuffer(20);

      // Reads the response body to its end, one byte at a time, into a buffer that starts at 20
      // bytes and grows as needed.
      for (;;) {
        final int current = bis.read();

        if (current == -1) {
          break;
        }
        baf.append((byte) current);
      }
      bis.close();
    }
    catch (final IOException e) {
    }
  }

  /**
   * Writes the specified error in the file.
   */
  private void writeToFile(final String stacktrace, final String fileName) {
    // The path is logDirectory + "/" + fileName. try-with-resources closes the writer, and any
    // exception is swallowed inside this thread.
    try (final BufferedWriter bos = new BufferedWriter(new FileWriter(logDirectory + "/" + fileName))) {
      bos.write(stacktrace);
      bos.flush();
    }
    catch (final Exception e) {
    }
  }
}
