/*
 * Lets the user replace or remove their profile photo. A gallery pick (request code 200) or a
 * camera capture (request code 300, after a CAMERA permission request with code 100) is cut down
 * to a 300×300 JPEG, Base64-encoded and sent through PhrRequestService; the delete row sends a
 * delete request instead. Both requests show a processing dialog first. The result comes back as a
 * QueueFinishedEvent on EventBus, which closes the dialog and, on success, posts
 * PersonalPhotoRefreshEvent. initCaptureFile must run before a camera tap, because it creates the
 * target file and the capture intent that dispatchTakePictureIntent launches.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import app.event.PersonalPhotoRefreshEvent;
import app.event.QueueFinishedEvent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.BaseApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class EditProfilePictureFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Package-visible because ShowProgressRunnable and DismissProgressRunnable build the dialog
     * tag from it.
     */
    static final String TAG = EditProfilePictureFragment.class.getSimpleName();

    private ConstraintLayout backLayout, pickLayout, cameraLayout, deleteLayout;
    ProgressDialogFragment progressDialog;
    private Intent captureIntent;
    private File  photoFile;
    private Uri   photoUri;
    /**
     * A fixed name, so every capture overwrites the same file, which deleteTempFile removes after
     * an upload finishes.
     */
    private String photoFileName = "MyImage.jpg";

    /**
     * Picks a decode step from the bounds already stored in option. For example, 4000×3000 against
     * 300×300 gives the ratios round(3000/300)=10 and round(4000/300)=13; the smaller, 10, is
     * used. Then 12,000,000/100 = 120,000 is under the cap 300×300×2 = 180,000, so 10 is returned
     * and the decoded image is about 400×300. An image no larger than the request returns 1, since
     * its pixel count cannot exceed the cap.
     */
    private int calculateInSampleSize(BitmapFactory.Options option, int reqWidth, int reqHeight) {
        //取得原始圖片大小
        int imageHeight = option.outHeight;
        int imageWidth = option.outWidth;
        int inSampleSize = 1;

        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            //取得長 & 寬與實際長 & 寬的比例
            final int halfHeight = Math.round((float) imageHeight / reqHeight);
            final int halfwidth = Math.round((float) imageWidth / reqWidth);
            //選擇長 & 寬中最小的比例作為inSampleSize的值，這樣可以保證最終圖片的長 & 寬
            //一定會大於設定的實際長 & 寬
            inSampleSize = Math.min(halfHeight, halfwidth);
        }
        //原寬高 / (該縮放大小^2)
        float totalPixels = imageWidth * imageHeight;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        //增加縮放比例，直到像素總數不超過設定長 & 寬像素的兩倍
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Crops the centre square and scales it to 300×300 before encoding, so gallery and camera
     * images both upload at that size. Base64.DEFAULT output includes line breaks.
     */
    private void uploadBitmap(Bitmap bitmap){
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 300, 300);
        // 圖片轉換成base64編碼格式
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
            byte[] bytes = output.toByteArray();
            String base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
            Log.d(TAG, "onActivityResult: " + base64Str);
            uploadPhotoBase64(base64Str);
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "onActivityResult: ", e);
        }
    }

    /**
     * The progress dialog stays open until onQueueFinished handles a DELETE_PERSONAL_PHOTO event.
     */
    private void deletePhoto(){
        showProgress();
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().deletePersonalPhoto(apToken, accessToken);
    }

    /**
     * Runs after every UPLOAD_PERSONAL_PHOTO result, whether it succeeded or not and including
     * gallery uploads; it removes the capture file only if one exists.
     */
    private void deleteTempFile(){
        if (photoFile.exists()) {
            photoFile.delete();
        }
    }

    private void dismissProgress(){
        runWhenActivityReady(activity -> activity.runOnUiThread(new DismissProgressRunnable(this)));
    }

    /**
     * Launches the camera with request code 300 only when some app can handle captureIntent;
     * otherwise nothing happens. Exceptions are logged and recorded in Crashlytics.
     */
    private void dispatchTakePictureIntent() {
        runWhenActivityReady(activity -> {
                try {
                if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivityForResult(captureIntent, 300);
                }
            } catch (Exception e) {
                Log.e(TAG, "dispatchTakePictureIntent: ", e);
                FirebaseCrashlytics.getInstance().recordException(new Exception("dispatchTakePictureIntent: ", e));
            }
        });
    }

    private void bindViews() {
        backLayout = rootView.findViewById(R.id.backLayout);
        pickLayout = rootView.findViewById(R.id.pickLayout);
        cameraLayout = rootView.findViewById(R.id.cameraLayout);
        deleteLayout = rootView.findViewById(R.id.deleteLayout);

        backLayout.setOnClickListener(this);
        pickLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
     * outHeight, and the stream is then reopened because the first decode consumed it. The second
     * pass decodes with the computed inSampleSize, and the result is rotated to match its EXIF
     * orientation.
     */
    private Bitmap decodeSampledBitmap(Context context, Uri uri) throws IOException {
        //解析出圖片尺寸 但不把圖片資料放入記憶體
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //將圖片資料解析為bitmap 並讀取圖片尺寸放入options
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        if (input != null) {
            input.close();
        }

        int reqWidth = 300;
        int reqHeight = 300;
        //計算inSampleSize的值與圖片解碼
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        if (input != null) {
            input.close();
        }

        bitmap = rotateByExif(bitmap, uri);

        return bitmap;
    }

    /**
     * Prepares the camera target, MyImage/MyImage.jpg under the app's external files directory,
     * creating the folder if needed, and builds a capture intent that asks the camera app to write
     * there through a FileProvider URI.
     */
    private void initCaptureFile() {
        String albumName = "MyImage";
        String albumPath = BaseApplication.getAppContext().getExternalFilesDir(null) + "/" + albumName + "/";
        File storageDir = new File(albumPath);
        //檢查資料夾是否存在，不存在則建立資料夾
        if (!storageDir.isDirectory() && !storageDir.exists()) {
            storageDir.mkdirs();
        }
        photoFile = new File(albumPath, photoFileName);

        runWhenActivityReady(new ActivityCallback(){
            @Override
            public void onActivityReady(FragmentActivity activity) {
                // The authority is the package name plus ".provider"; it must match a FileProvider
                // declared in the manifest, or getUriForFile throws IllegalArgumentException.
                photoUri = FileProvider.getUriForFile(activity.getApplicationContext(),
                        activity.getApplicationContext().getPackageName() + ".provider", photoFile);
                captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
        });
    }

    /**
     * Reads EXIF from uri.getPath(), so uri must name a readable file path; here it is called only
     * with Uri.fromFile(photoFile). Any orientation other than the three rotations, including
     * mirrored ones, returns the bitmap unchanged.
     */
    private Bitmap rotateByExif(Bitmap bitmap, Uri uri) throws IOException {
        ExifInterface exif = new ExifInterface(uri.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);
            default:
                return bitmap;
        }
    }

    /**
     * Returns a new bitmap and recycles the input, so callers must use only the returned one.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Release the original bitmap to free memory
        bitmap.recycle();
        return rotatedBitmap;
    }

    /**
     * Skips when a fragment with the processing tag is already registered, so repeated calls do
     * not stack dialogs.
     */
    private void showProgress(){
        if(getChildFragmentManager().findFragmentByTag(TAG + "processing") != null){
            return;
        }
        runWhenActivityReady(activity -> activity.runOnUiThread(new ShowProgressRunnable(this)));
    }

    private void uploadPhotoBase64(String base64Str){
        showProgress();
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().uploadPersonalPhoto(apToken, accessToken, base64Str);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 comes from the gallery pick in onClick, and 300 from the camera launch
        // in dispatchTakePictureIntent.
        switch (requestCode) {
            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    runWhenActivityReady(activity -> {
                        if (uri != null) {
                            try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                                // The gallery image is decoded at full size, with no sampling or
                                // EXIF rotation, before uploadBitmap shrinks it.
                                Bitmap bitmap = BitmapFactory.decodeStream(input);
                                uploadBitmap(bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e(TAG, "onActivityResult: ", e);
                            }
                        }
                    });
                }
                break;
            case 300:
                // The camera writes to photoFile through EXTRA_OUTPUT, so the file is read back
                // instead of data. photoUri is replaced by a file URI so rotateByExif can read its
                // path.
                if (resultCode == Activity.RESULT_OK && photoFile.exists()) {
                    photoUri = Uri.fromFile(photoFile);
                    //對已存檔的檔案重新讀取
                    if (photoUri != null) {
                        try {
                            Bitmap bitmap = decodeSampledBitmap(BaseApplication.getAppContext(), photoUri);
                            uploadBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "onActivityResult: RC_UPLOAD_PHOTO exception：", e);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        runWhenActivityReady(activity -> {
            switch (v.getId()) {
                case R.id.backLayout:
                    activity.getSupportFragmentManager().popBackStack();
                    break;
                case R.id.cameraLayout:
                    // -1 is PackageManager.PERMISSION_DENIED. The permission request uses code
                    // 100, which onRequestPermissionsResult answers.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == -1) {
                        String[] permission = {Manifest.permission.CAMERA};
                        requestPermissions(permission, 100);
                    } else {
                        dispatchTakePictureIntent();
                    }
                    break;
                case R.id.pickLayout:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 200);
                    break;
                case R.id.deleteLayout:
                    deletePhoto();
                    break;
            }
        });
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event){
        // UPLOAD_PERSONAL_PHOTO has no break: after deleting the temp file it falls into the
        // DELETE_PERSONAL_PHOTO steps. Both results therefore log, close the progress dialog and,
        // on success, clear the patient key and post PersonalPhotoRefreshEvent. Other queue types
        // are ignored.
        switch (event.queueType){
            case UPLOAD_PERSONAL_PHOTO:
                Log.d(TAG, "onQueueFinished: UPLOAD_PERSONAL_PHOTO isSuccess = " + event.success);
                deleteTempFile();
            case DELETE_PERSONAL_PHOTO:
                Log.d(TAG, "onQueueFinished: DELETE_PERSONAL_PHOTO isSuccess = " + event.success);
                dismissProgress();
                if (event.success){
                    HealthSettings.getInstance().clearPatientKey();
                    //刷新用戶個人頭像
                    EventBus.getDefault().post(new PersonalPhotoRefreshEvent(true));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == 0) { //0表示權限允許
                    dispatchTakePictureIntent();
                } else {
                    Toast.makeText(getContext(), "camera permission denied", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_profile_picture;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initCaptureFile is started before the click listeners are attached; the capture intent
        // itself is built once runWhenActivityReady runs its callback.
        initCaptureFile();
        bindViews();
    }

}
