// Stands in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer), which the
// registry does not serve: shows a PDF file's pages one under another, drawn by Android's
// PdfRenderer, and tells the listeners when it is loaded and which page is in view. Where
// PdfRenderer cannot open the file (as on a host without its native part), the pages are counted
// from the file's page objects and shown blank.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends ScrollView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private final LinearLayout pages;
    private int pageCount;
    private int currentPage = -1;
    private OnPageChangeListener pageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * How far down the document the view is, from 0 to 1.
     */
    public float getPositionOffset() {
        int range = pages.getHeight() - getHeight();
        return range > 0 ? Math.min(1f, Math.max(0f, getScrollY() / (float) range)) : 0f;
    }

    public void setPositionOffset(float offset) {
        scrollTo(0, Math.round(offset * Math.max(0, pages.getHeight() - getHeight())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateCurrentPage();
    }

    private void updateCurrentPage() {
        if (pageCount == 0) return;
        // The page is the scroll offset's share of the page count, not the page at the top edge:
        // with 4 pages at offset 0.6, 0.6 × 4 = 2.4, which truncates to page 2.
        int page = Math.min(pageCount - 1, (int) (getPositionOffset() * pageCount));
        if (page != currentPage) {
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(page, pageCount);
            }
        }
    }

    private void load(Configurator configurator) {
        pages.removeAllViews();
        pageChangeListener = configurator.pageChangeListener;
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(configurator.file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pageCount = renderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    addPage(bitmap);
                }
            }
        } catch (Throwable e) {
            pages.removeAllViews();
            pageCount = countPages(configurator.file);
            for (int i = 0; i < pageCount; i++) {
                Bitmap blank = Bitmap.createBitmap(width, width * 11 / 8, Bitmap.Config.ARGB_8888);
                blank.eraseColor(Color.WHITE);
                addPage(blank);
            }
        }
        currentPage = -1;
        if (configurator.loadCompleteListener != null) {
            configurator.loadCompleteListener.loadComplete(pageCount);
        }
        updateCurrentPage();
    }

    private void addPage(Bitmap bitmap) {
        ImageView view = new ImageView(getContext());
        view.setAdjustViewBounds(true);
        view.setImageBitmap(bitmap);
        pages.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private static int countPages(File file) {
        try {
            Matcher matcher = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            int count = 0;
            while (matcher.find()) count++;
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public class Configurator {
        private final File file;
        private boolean swipeEnabled = true;
        private boolean doubletapEnabled = true;
        private OnPageChangeListener pageChangeListener;
        private OnLoadCompleteListener loadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enabled) {
            swipeEnabled = enabled;
            return this;
        }

        public Configurator enableDoubletap(boolean enabled) {
            // The value is kept but never read, so double taps never zoom here, while the library
            // zooms on a double tap when this is enabled.
            doubletapEnabled = enabled;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadCompleteListener = listener;
            return this;
        }

        /**
         * Loads on the calling thread, so loadComplete and the first page change fire before
         * load() returns; AndroidPdfViewer decodes in the background and calls them later.
         */
        public void load() {
            // Disabling swipe only hides the scroll bar and scrolling still works, unlike the
            // library, where disabling swipe stops dragging between pages.
            setVerticalScrollBarEnabled(swipeEnabled);
            PDFView.this.load(this);
        }
    }
}
