package com.galvonex.app.phr.fragment.addRecord;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the meter photo for recognition. The device camera writes a full-size picture into a file
 * of the app; the picture is then handed, Base64 encoded, to a new blood pressure form (category
 * 0) or blood glucose form (category 1) as "image" with "isSuccess" true, which sends it for
 * recognition. The form that opened this screen is closed first. A cancelled shot only closes
 * this screen.
 */
public class AddRecordTakeShotFragment extends PHRBaseFragment {
    private static final String TAG = AddRecordTakeShotFragment.class.getSimpleName();
    private static final int REQUEST_TAKE_SHOT = 400;
    private static final int REQUEST_CAMERA = 401;

    private int category = 0;
    private File photoFile;
    /**
     * The picture as Base64, from the camera's result until the form is opened with it.
     */
    private String image;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_record_take_shot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            category = arguments.getInt("category", 0);
        }
        // Every shot reuses the same file and overwrites the previous picture.
        photoFile = new File(requireContext().getExternalFilesDir(null), "take_shot.jpg");
        if (savedInstanceState == null) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takeShot();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        }
    }

    private void takeShot() {
        // The authority is the FileProvider the manifest declares as package name + ".provider".
        Uri photoUri = FileProvider.getUriForFile(requireContext(),
                requireContext().getPackageName() + ".provider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_SHOT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeShot();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_SHOT) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || !photoFile.exists()) {
            getParentFragmentManager().popBackStack();
            return;
        }
        try (InputStream in = new FileInputStream(photoFile)) {
            byte[] bytes = new byte[(int) photoFile.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            image = Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "onActivityResult: ", e);
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * The form is opened once this screen has resumed from the camera, so the form is listening
     * when the recognition result it asks for arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (image == null) {
            return;
        }
        String shot = image;
        image = null;
        requireView().post(() -> openForm(shot));
    }

    private void openForm(String shot) {
        MainActivity activity = (MainActivity) requireActivity();
        FragmentManager manager = getParentFragmentManager();
        Fragment form = category == 1 ? new AddRecordBGFragment() : new AddRecordBPFragment();
        // This screen, and the form that opened the camera with the notice above it, give way to
        // the filled form.
        manager.popBackStackImmediate();
        manager.popBackStackImmediate(form.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        bundle.putString("image", shot);
        form.setArguments(bundle);
        activity.addFullContentFragment(form);
    }
}
