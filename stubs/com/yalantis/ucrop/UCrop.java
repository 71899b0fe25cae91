// Stand-in for the uCrop library (com.yalantis.ucrop) that PictureSelector pairs with, which no
// registry serves. It shows no crop screen: start loads the source image through the image engine,
// crops it, centred, to the aspect ratio, writes it to the destination and hands that back to the
// fragment as the crop's result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCrop {
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    /** The largest bitmap the crop loads through the image engine. */
    private static final int MAX_BITMAP_SIZE = 4096;
    private final Uri source;
    private final Uri destination;
    private float aspectRatioX;
    private float aspectRatioY;
    private UCropImageEngine imageEngine;
    private Options options;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination);
    }

    public UCrop setImageEngine(UCropImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        aspectRatioX = x;
        aspectRatioY = y;
        return this;
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        imageEngine.loadImage(context, source, MAX_BITMAP_SIZE, MAX_BITMAP_SIZE, image -> {
            Intent result = new Intent();
            try {
                if (image == null) {
                    throw new IOException("cannot load " + source);
                }
                int width = image.getWidth();
                int height = image.getHeight();
                if (aspectRatioX > 0 && aspectRatioY > 0) {
                    if (width * aspectRatioY > height * aspectRatioX) {
                        width = Math.round(height * aspectRatioX / aspectRatioY);
                    } else {
                        height = Math.round(width * aspectRatioY / aspectRatioX);
                    }
                }
                Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                        (image.getHeight() - height) / 2, width, height);
                try (OutputStream out = context.getContentResolver().openOutputStream(destination)) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, result.putExtra(MediaStore.EXTRA_OUTPUT, destination));
            } catch (IOException e) {
                fragment.onActivityResult(requestCode, RESULT_ERROR, result.putExtra(EXTRA_ERROR, e));
            }
        });
    }

    /** The crop screen's colours; this stand-in draws no screen, so they are only kept. */
    public static class Options {
        private int toolbarColor;
        private int statusBarColor;
        private boolean darkStatusBarBlack;
        private int toolbarWidgetColor;

        public void setToolbarColor(int color) {
            toolbarColor = color;
        }

        public void setStatusBarColor(int color) {
            statusBarColor = color;
        }

        public void isDarkStatusBarBlack(boolean black) {
            darkStatusBarBlack = black;
        }

        public void setToolbarWidgetColor(int color) {
            toolbarWidgetColor = color;
        }
    }
}
