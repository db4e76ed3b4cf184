/*
 * Renders every page of the PDF at the "PDFPath" argument as a bitmap as wide as the screen and
 * stacks the images in a scrolling column. All pages are rendered at once, while the view is
 * created. If opening or rendering fails, the error is logged, and any pages rendered before the
 * failure still show.
 */
package com.belrazo.binder.ui.app;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of the PDF at "PDFPath" one under the other, titled "PDFName".
 */
public class PdfViewFragment extends Fragment {
    private static final String TAG = "PdfViewFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (getActivity() != null && args.getString("PDFName") != null) {
            getActivity().setTitle(args.getString("PDFName"));
        }
        LinearLayout pages = new LinearLayout(inflater.getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        int width = inflater.getContext().getResources().getDisplayMetrics().widthPixels;
        // The try-with-resources block closes the renderer and then the descriptor, even when a
        // page throws.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(args.getString("PDFPath")),
                ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // A PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Keeps the page's aspect ratio, with the divisor and the result at least 1.
                    // For example, a 612x792 page on a 1080-pixel screen gives 1080*792/612 = 1397
                    // pixels.
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(inflater.getContext());
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Runtime errors are caught too, so a bad or absent path leaves an empty or partial
            // list instead of crashing the screen.
            Log.w(TAG, "onCreateView: {}", e.toString());
        }
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(pages);
        return scroll;
    }
}
