/*
 * Builds a screen of a drawing pad above a Done button; touches on the pad add to one path drawn
 * as a black line. Done writes the path to a PNG in the temp folder and returns that path to the
 * calling activity with RESULT_OK, closing it; with nothing drawn it does nothing.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

import java.io.File;

/**
 * Draws a signature with the finger; Done saves it as a PNG and hands its path back as
 * "KEY_SIGN_FILE_PATH".
 */
public class SignatureFragment extends Fragment {

    private SignaturePad pad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        pad = new SignaturePad(inflater.getContext());
        // Zero height with weight 1 lets the pad take all the height the button leaves.
        root.addView(pad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(inflater.getContext());
        done.setId(R.id.btn_right_text);
        done.setText(R.string.Done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(done);
        return root;
    }

    private void save() {
        // An untouched pad gives no result, so the screen stays open until something is drawn or
        // the user leaves.
        if (pad.isEmpty()) {
            return;
        }
        File file = new File(ApplicationDelegate.getTempFolder(), "signature_" + System.currentTimeMillis() + ".png");
        AndroidUtils.saveBitmapToPng(pad.toBitmap(), file);
        Intent data = new Intent();
        data.putExtra("KEY_SIGN_FILE_PATH", file.getAbsolutePath());
        // The result goes through the activity, so the caller receives the path from the
        // activity's result and not from this fragment.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    static class SignaturePad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Cleared on the first event after a touch down, so even a tap counts as drawn because its
         * up event adds a line to the same point.
         */
        private boolean empty = true;

        SignaturePad(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            // 4 density-independent pixels, e.g. 12 px on a screen of density 3.
            paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.BLACK);
        }

        boolean isEmpty() {
            return empty;
        }

        Bitmap toBitmap() {
            // At least 1×1 so an unmeasured pad still yields a bitmap; the background stays
            // transparent and only the stroke is drawn.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPath(path, paint);
            return bitmap;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
                empty = false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
