package com.obdano.multiscreenHelper.me;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.entity.ImageCropper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A screen that lets the user pick a photo: showPopup offers "take a photo" and "choose from the
 * album". The picked photo arrives in onFileSelected (a file this screen wrote: a camera shot or
 * a copy of an album picture it could not find on disk) or onPhotoPathSelected (an album
 * picture's own path). Subclasses usually hand it to ImageCropper.startCrop; the square result
 * arrives in onBitmapSelected.
 */
public abstract class ActivityPhtotoPop extends AppCompatActivity implements ImageCropper.OnCropListener {

    private static final int PICK_FROM_CAMERA = 0x3101;
    private static final int PICK_FROM_GALLERY = 0x3102;

    /** Called with a picture file that this screen wrote. */
    protected abstract void onFileSelected(File file);

    /** Called with the path of a picture chosen from the album. */
    protected abstract void onPhotoPathSelected(String path);

    /** Called with the cropped picture, or null when it couldn't be read. */
    protected abstract void onBitmapSelected(Bitmap bitmap);

    /**
     * Shows the choice between the camera and the album over the given activity.
     */
    public void showPopup(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.photo_pop_title)
                .setItems(R.array.photo_pop_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            takePhoto();
                        } else {
                            pickFromGallery();
                        }
                    }
                })
                .setNegativeButton(R.string.photo_pop_cancel, null)
                .show();
    }

    private void takePhoto() {
        startPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_FROM_CAMERA);
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startPicker(intent, PICK_FROM_GALLERY);
    }

    private void startPicker(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photo_pop_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_FROM_CAMERA) {
            onCameraResult(data);
        } else if (requestCode == PICK_FROM_GALLERY) {
            onGalleryResult(data.getData());
        }
    }

    /**
     * The camera hands back its shot as a bitmap in the "data" extra (no output file is asked
     * for), or, with some camera apps, as a content address.
     */
    private void onCameraResult(Intent data) {
        Object shot = data.getExtras() == null ? null : data.getExtras().get("data");
        if (shot instanceof Bitmap) {
            File file = ImageCropper.saveJpeg((Bitmap) shot, newPhotoFile("camera"));
            if (file != null) {
                onFileSelected(file);
                return;
            }
        } else if (data.getData() != null) {
            onGalleryResult(data.getData());
            return;
        }
        Toast.makeText(this, R.string.upload_error_path, Toast.LENGTH_SHORT).show();
    }

    private void onGalleryResult(Uri uri) {
        if (uri == null) {
            Toast.makeText(this, R.string.upload_error_path, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = queryImagePath(uri);
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            onPhotoPathSelected(path);
            return;
        }
        File copy = copyToFile(uri, newPhotoFile("album"));
        if (copy != null) {
            onFileSelected(copy);
        } else {
            Toast.makeText(this, R.string.upload_error_path, Toast.LENGTH_SHORT).show();
        }
    }

    /** The file path behind a file:// address or a media-store entry; null when unknown. */
    private String queryImagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private File copyToFile(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private File newPhotoFile(String kind) {
        File dir = new File(getCacheDir(), "photo_pop");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, kind + "_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onCropFinished(int requestCode, Bitmap bitmap) {
        onBitmapSelected(bitmap);
    }
}
