/*
 * Shows a PDF from a URL inside a dialog fragment: createContentView starts a PdfDownloadTask,
 * which fills a size-capped cache folder in the background, reports percent progress to the
 * loading views and, on success, hands the file to loadPdf for display in the PDFView. Menu
 * actions (share, open in another app, save to external storage) only act once loadPdf has set
 * pdfFile. A Handler and runnable fade a page indicator in on each page change and out after a
 * delay. The scroll position is saved in onSaveInstanceState and reapplied once after the next
 * load, and the running task is cancelled when the view is destroyed.
 */
package com.aldevex.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import timber.log.Timber;

public class PdfViewerFragment extends BaseDialogFragment {
    static final String TAG = PdfViewerFragment.class.getSimpleName();
    PDFView pdfView;

    View loadingContainer;
    ProgressBar progressBar;
    TextView loadingProgressText;
    File pdfFile;
    String pdfName;
    /**
     * Fraction of the document scrolled, read back from the saved state under "progress";
     * loadPdf's load listener applies it once and resets it to 0, so a later reload starts at the
     * top.
     */
    float scrollOffset = 0;  // value from 0 to 1

    TextView pageIndicator;
    /**
     * Tracks whether the indicator is shown, so the fade-in and fade-out animations run only when
     * the state actually changes and not on every page event.
     */
    boolean pageIndicatorVisible;
    Handler handler;
    Runnable hidePageIndicatorRunnable;

    /**
     * The task currently running; it is replaced when the user picks Retry, so onDestroyView
     * always cancels the latest one.
     */
    PdfDownloadTask downloadTask;

    private void initHandler() {
        // Must run before the first page change, because showPageNumber posts
        // hidePageIndicatorRunnable through this handler.
        handler = new Handler();
        hidePageIndicatorRunnable = new Runnable() {
            @Override
            public void run() {
                hidePageIndicator();
            }
        };
    }

    /**
     * Packs the URL, display name and annotation into the arguments bundle; createContentView and
     * sharePdf read them back with the same keys, so those strings must stay in step.
     */
    public static PdfViewerFragment newInstance(String pdfUrl, String pdfName, HomeAnnotation homeAnnotation) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("pdfUrl", pdfUrl);
        arguments.putString("pdfName", pdfName);
        arguments.putParcelable("annotation", homeAnnotation);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);

        String pdfUrl = getArguments().getString("pdfUrl");

        // Make sure we have a pdfUrl
        if(pdfUrl == null) {
            // With no URL there is nothing to download, so no layout is returned and no task is
            // started.
            showErrorText("Unknown file found!", true);
            return null;
        }

        // Restore offset
        if(savedInstanceState != null) {
            // Restores the fraction stored by onSaveInstanceState; it is only applied later, when
            // loading completes.
            scrollOffset = savedInstanceState.getFloat("progress");
        }

        // Read the display name of the file
        pdfName = getArguments().getString("pdfName", "");
        Timber.d("File: " + pdfName + " " + pdfUrl);

        loadingContainer = layout.findViewById(R.id.loading_container);
        loadingProgressText = (TextView) layout.findViewById(R.id.loading_progress);
        pageIndicator = (TextView) layout.findViewById(R.id.page_indicator);

        initHandler();
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        Drawable progressDrawable = progressBar.getProgressDrawable();
        if(progressDrawable != null) {
            int lightPrimary = ContextCompat.getColor(getContext(), R.color.primary_color);
            // Tints the bar with the primary colour at alpha 195 of 255, so it is slightly
            // translucent while keeping that colour's red, green and blue.
            progressDrawable.setColorFilter(Color.argb(195, Color.red(lightPrimary), Color.green(lightPrimary), Color.blue(lightPrimary)), PorterDuff.Mode.SRC_IN);
        }

        // Save a reference to the PdfView
        pdfView = (PDFView) layout.findViewById(R.id.pdf_view);

        // Start downloading the pdf
        downloadTask = new PdfDownloadTask();
        // The download runs in the background; its callbacks drive the loading views and call
        // loadPdf when it finishes.
        downloadTask.execute(pdfUrl);

        return layout;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getDefaultTheme() {
        return R.menu.menu_pdf_viewer;
    }

    @Override
    public int getLayoutId() {
        return R.string.details_pdf_viewer_title;
    }

    @Override
    public boolean onItemSelected(MenuItem item) {

        // Check we have downloaded the pdf
        if(pdfFile == null)
            return false;

        int id = item.getItemId();

        // Each handled action returns true to consume the selection; any other id falls through to
        // false.
        if(id == R.id.menu_pdf_share) {
            sharePdf();
            return true;
        } else if(id == R.id.menu_pdf_open) {
            openPdfExternally();
            return true;
        } else if(id == R.id.menu_pdf_save) {
            savePdfToStorage(pdfFile, pdfName);
            return true;
        }

        return false;
    }

    /**
     * Copies the downloaded PDF into a folder named after the app on external storage. If
     * checkPermission throws PermissionDeniedException, the permission is requested with request
     * code 5, and onRequestPermissionsResult calls this method again once it is granted.
     */
    private void savePdfToStorage(File source, String name) {
        String rootDirectory = AppConfig.getInstance().getAppName();

        try {
            PermissionUtils.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            File path = Environment.getExternalStorageDirectory();
            File dir = new File(path, rootDirectory);
            if (!dir.exists()) {
                boolean success = dir.mkdirs();
                Timber.d("Created Brightwell directory on SDCard: " + success);
            }

            // Keeps only the last path segment and forces a .pdf suffix, so a name such as
            // "docs/report" is saved as "report.pdf" directly inside the app folder.
            name = new File(name).getName();
            if (!name.endsWith(".pdf")) {
                name = name + ".pdf";
            }
            File dest = new File(dir, name);
            boolean success = copyFile(source, dest);

            if (success) {
                Toast.makeText(getContext(), "Saved to /SDCard/" + rootDirectory + "/" + name, Toast.LENGTH_LONG).show();
            }
        } catch(PermissionDeniedException e) {
            PermissionUtils.requestPermission(getActivity(), "In order to save the PDF to your device, " + rootDirectory + " needs access to save to your devices external storage.", 5, e.getNeededPermissions());
        }
    }

    /**
     * Copies the whole source through file channels, from position 0 for its full size; returns
     * false on any IOException, and closing the streams in finally also releases their channels.
     */
    protected boolean copyFile(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);

            inChannel = fis.getChannel();
            outChannel = fos.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);

            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if(fis != null)
                    fis.close();
                if(fos != null)
                    fos.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void openPdfExternally() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".provider", which has to match the FileProvider
        // declared for the app, or getUriForFile fails.
        Uri fileUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", pdfFile);

        intent.setDataAndType(fileUri, "application/pdf");
        // The read grant lets the chosen app open the content URI without storage permission;
        // NO_HISTORY keeps that app's screen off the back stack.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

        Intent intentChooser = Intent.createChooser(intent, "Open with...");
        try {
            startActivity(intentChooser);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No apps were found that can handle a PDF file. Please install one to use this feature.", Toast.LENGTH_LONG).show();
        }
    }

    private void sharePdf() {
        // Copies into a folder named hs-pdf in the cache directory, the same folder name the
        // download task uses as its cache, so shared copies count toward its size limit.
        File shareDir = new File(BaseApplication.requireInstance().getCacheDir() + "/hs-pdf");
        // Uses the display name's last segment rather than the hashed cache name, so the recipient
        // sees a readable file name.
        File dest = new File(shareDir, new File(pdfName).getName());

        copyFile(pdfFile, dest);
        EmailUtils.shareFile(getContext(), dest);
        HomeAnnotation annotation = null;
        if (getArguments() != null) {
            annotation = getArguments().getParcelable("annotation");
        }
        // The annotation is optional and stays null if there are no arguments.
        HsAnalytics.trackEvent("ldp", "share attachment", null, null, null, annotation);
    }

    public void hidePageIndicator() {
        if(pageIndicatorVisible) {
            pageIndicatorVisible = false;
            pageIndicator.setVisibility(View.GONE);
            pageIndicator.clearAnimation();
            // Fades from fully opaque to transparent over 300 ms.
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(300);

            pageIndicator.startAnimation(alpha);
        }
    }

    @SuppressLint("SetTextI18n")
    protected void updateLoadingProgress(int percent) {
        if(loadingProgressText != null) {
            loadingProgressText.setText("Loaded " + percent + "%");
        }
        if(progressBar != null) {
            progressBar.setProgress(percent);
        }
    }

    protected void setLoadingVisible(boolean visible) {
        if(loadingContainer != null) {
            loadingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets up swipe, double tap, the page-change listener that feeds the indicator, and the load
     * listener that restores the saved scroll offset, then starts rendering.
     */
    protected void loadPdf(File file) {
        PDFView.Configurator configurator = pdfView.fromFile(file);
        configurator.enableSwipe(true);
        configurator.enableDoubletap(true);
        configurator.onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {
            @Override
            public void onPageChanged(int current, int total) {
                // The listener reports a zero-based page, so page 0 of 12 is shown as "Page 1 of
                // 12".
                showPageNumber(current + 1, total);
            }
        });
        configurator.onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {
            @Override
            public void loadComplete(int page) {
                // Applies the restored offset only once; resetting it to 0 stops a later load from
                // jumping back to the old position.
                if(pdfView != null && scrollOffset != 0) {
                    pdfView.setPositionOffset(scrollOffset);
                    scrollOffset = 0;
                }
            }
        });
        configurator.load();

        // Set last; until then onItemSelected returns false for every menu item.
        this.pdfFile = file;
    }

    /**
     * Shows the current page and restarts the hide timer, so the indicator disappears 2250 ms
     * after the last page change; a fast series of changes keeps it visible.
     */
    @SuppressLint("SetTextI18n")
    public void showPageNumber(int current, int total) {
        pageIndicator.setText(String.format(Locale.getDefault(), "Page %d of %d", current, total));

        if(!pageIndicatorVisible) {
            pageIndicatorVisible = true;
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.clearAnimation();
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(300);

            pageIndicator.startAnimation(alpha);
        }

        // Removing the pending hide before posting a new one keeps only one timer active.
        handler.removeCallbacks(hidePageIndicatorRunnable);
        handler.postDelayed(hidePageIndicatorRunnable, 2250);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for(int result : grantResults) {
            // Code 5 matches the request made in savePdfToStorage, so granting that permission
            // retries the save.
            if(result == PackageManager.PERMISSION_GRANTED) {
                switch(requestCode) {
                    case 5:
                        savePdfToStorage(pdfFile, pdfName);
                        break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the viewer's current position fraction under the key that createContentView reads
        // back.
        outState.putFloat("progress", pdfView.getPositionOffset());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling when the view is destroyed triggers onCancelled, which deletes the unfinished
        // file.
        TaskUtils.cancel(downloadTask, true);
    }

    /**
     * Downloads the PDF on a background thread and returns null on success or a cache hit, or
     * returns the exception on failure, so onPostExecute can choose between showing the file and
     * offering a retry.
     */
    class PdfDownloadTask extends AsyncTask<String, Double, Exception> {
        File downloadedFile;
        String url;

        @Override
        protected void onPreExecute() {
            setLoadingVisible(true);
        }

        /**
         * Sorts the cache oldest first by last-modified time and deletes files until the tracked
         * size is at most 10 MB. For example, with 12 MB cached and oldest files of 1.5 MB and 1
         * MB, both go and 9.5 MB is left. A file's length is subtracted even if deleting it fails.
         */
        private void trimCache(File dir, long size) {

            File[] files = dir.listFiles();

            // Sort the files in ascending order; oldest modified date first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });

            // Delete the oldest files until the cache is no larger than 10MB
            long maxCacheSize = 10 * 1024 * 1024;
            long remaining = size;
            int count = 0;

            while(remaining > maxCacheSize){
                File file = files[count];
                if(file != null) {
                    Timber.d("");
                    remaining -= file.length();
                    if (file.delete()) {
                        Timber.d("Successfully deleted file to reduce cache size");
                    } else {
                        Timber.d("Unable to delete file to reduce cache size");
                    }
                }
                count++;
            }

            Timber.d("Before: " + size + " -> " + directorySize(dir));
        }

        /**
         * Adds up file lengths and recurses into subfolders; a folder that does not exist counts
         * as 0 bytes.
         */
        private long directorySize(File dir) {
            long result = 0;
            if(dir.exists())  {
                // Iterate each sub-directory recursively
                for(File file: dir.listFiles()) {
                    if(file.isFile()) {
                        result += file.length();
                    } else {
                        result += directorySize(file);
                    }
                }
            }

            Timber.d("Directory size: " + result + " > " + (10 * 1024 * 1024));
            return result;
        }

        /**
         * Names the file "hs" plus the URL's hash code, which can be negative (for example
         * "hs-12345.pdf"). The same URL always maps to the same file, and that is what lets
         * doInBackground reuse an earlier download.
         */
        private File cacheFileFor(String url) {
            // Get a unique name for the file we're downloading
            String fileName = "hs" + String.valueOf(url.hashCode()) + ".pdf";

            // Get the directory to cache these files; also get the current size of directory
            File pdfDir = new File(getContext().getCacheDir(), "hs-pdf");
            long dirSize = directorySize(pdfDir);

            // If the directory haven't been created yet, do it now.
            if(!pdfDir.exists()) {
                // Only the hs-pdf folder itself is created here, so the cache folder must already
                // exist.
                boolean result = pdfDir.mkdir();
                if(result) {
                    Timber.d("Successfully created /pdf directory");
                }
            } else if(dirSize > (10 * 1024 * 1024)) {
                // Check size of current directory
                trimCache(pdfDir, dirSize);
            }

            Timber.d("Hashed file name: " + fileName);
            return new File(pdfDir, fileName);
        }

        @Override
        protected Exception doInBackground(String... strings) {
            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;

            try {
                // Kept in the field so the Retry button in onPostExecute can start a new task with
                // the same URL.
                url = strings[0];

                HsAnalytics.trackIntegration("web integration", "attachment", url);
                // Create the file that this will be saved under
                downloadedFile = cacheFileFor(url);

                // Check to see if this file exists
                boolean fileExists = downloadedFile.exists();
                if(fileExists) {
                    Timber.d("Same PDF file was found, no need to make HTTP call!");
                    // A cache hit skips the network entirely; onPostExecute then loads this
                    // existing file.
                    return null;
                } else {
                    Timber.d("Download required; making HTTP request now...");
                }

                // If the URL is not secure, assume they wanted to use https
                URL pdfUrl = new URL(url);
                if(pdfUrl.getProtocol().equalsIgnoreCase("http")) {
                    pdfUrl = new URL(url.replace("http://", "https://"));
                    Timber.w("Non-secure url, replacing http with https: %s", url);
                }

                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(pdfUrl.openConnection());

                // Must come before connect, since request settings can no longer be changed once
                // the connection is open.
                AppConfig.getInstance().prepareConnection(connection);
                connection.connect();

                // Get the response code
                int responseCode = connection.getResponseCode();


                // Only one redirect step is followed. The new connection carries the cookie from
                // the first response and is opened implicitly by the getResponseCode call below.
                switch (responseCode) {

                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        // get redirect url from "location" header field
                        String newUrl = connection.getHeaderField("Location");

                        // get the cookie if needed
                        String cookies = connection.getHeaderField("Set-Cookie");

                        // Change the code to fetch the pdf from the NEW url
                        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(newUrl)).openConnection());
                        connection.setRequestProperty("Cookie", cookies);
                        Timber.d("Redirect to URL : " + newUrl);
                }


                // Make sure the responseCode is good to go (200 OK)
                if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return new AldeVexException("Invalid response code: " + connection.getResponseCode());

                Timber.d("File path: " + downloadedFile.getPath());

                // Get the total size of this file
                long total = 0;
                // The length is -1 when the server does not send one, and then no progress is
                // published.
                int fileSize = connection.getContentLength();
                input = connection.getInputStream();

                output = new FileOutputStream(downloadedFile);

                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // Returning while cancelled means AsyncTask calls onCancelled rather than
                        // onPostExecute, and onCancelled deletes the partial file.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileSize > 0) // only if total length is known
                        publishProgress((double) (total * 100 / fileSize));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Timber.e(e);
                // A failure is returned rather than thrown, so the main thread can show the retry
                // dialog.
                return e;
            } finally {
                try {
                    // Closing the output in finally flushes the file before onPostExecute reads
                    // it, and runs on every path, including cancellation.
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onCancelled(Exception s) {
            // Delete this file if we didn't complete it...
            if(downloadedFile != null && downloadedFile.exists()) {
                // Runs on the main thread after a cancel and removes a file that may be
                // incomplete, so the next request does not treat it as a cache hit.
                Timber.d("Task was cancelled. Deleting file: " + downloadedFile.delete());
            }
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // The loading views are hidden on both the success and the failure path.
            setLoadingVisible(false);

            if(exception == null && downloadedFile != null) {
                // A null exception with a file means the download finished or the cache hit.
                loadPdf(downloadedFile);
            } else {
                // Something went wrong - show an alert to try again...
                if (exception != null) {
                    // Log this error
                    exception.printStackTrace();

                    // If the file still exists, delete it
                    if (downloadedFile != null && downloadedFile.exists())
                        Timber.d("Task failed. Deleting file: " + downloadedFile.delete());

                    if (exception.getMessage() != null && exception.getMessage().startsWith("Cleartext HTTP")) {
                        Timber.e(exception);
                    }

                    // The activity can be gone if the fragment was detached during the download,
                    // so the dialog is only built when one exists.
                    if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Error");
                        builder.setMessage("Uh oh, an error occurred while downloading the PDF. Would you like to retry?");
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel closes the whole host activity rather than just this
                                // dialog.
                                getActivity().finish();
                            }
                        });
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // An AsyncTask runs only once, so Retry creates a new task and
                                // stores it in the field so that onDestroyView can still cancel
                                // it.
                                downloadTask = new PdfDownloadTask();
                                downloadTask.execute(url);
                            }
                        });
                        builder.show();
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Double... progress) {
            // Turns the published double into a whole percent for the bar and the "Loaded N%"
            // text.
            updateLoadingProgress(progress[0].intValue());
        }
    }
}
