// Stands in for AndroidPdfViewer's OnPageChangeListener (com.github.barteksc:android-pdf-viewer), which the registry does not serve.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
