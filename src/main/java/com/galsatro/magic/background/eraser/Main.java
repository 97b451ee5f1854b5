/*
 * Start-up activity. It records the screen size in MyApplication and, if SettingManager reports a
 * storage path, opens a chooser for an image; otherwise it shows an error toast and finishes. A
 * picked image's URI is passed to activity_crop with a slide transition. This activity then
 * finishes in every result case and calls SettingManager's cleanFiles.
 */
package com.galsatro.magic.background.eraser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * this activity just start select image
 */
public class Main extends Activity {

    private static final int REQUEST_CHOOSE_PHOTO = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the storage check, so the screen size is stored even when the activity ends
        // at once.
        getWH();

        SettingManager smg = SettingManager.getInstance();
        String path = smg.getSd();
        // A null path ends the activity before any chooser opens.
        if (path == null) {
            Toast.makeText(this, R.string.sdcarderror, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            openPic();
        }

    }

    private void openPic() {
        Intent getContentIntent = FileUtils.createGetContentIntentImage();
        Intent intent = Intent.createChooser(getContentIntent,
                getResources().getString(R.string.selectimg));
        startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
    }

    private void getWH() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MyApplication.setWidth(dm.widthPixels);
        MyApplication.setHeight(dm.heightPixels);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop screen opens only for this request with RESULT_OK. A cancelled pick still
        // reaches finish, so backing out of the chooser closes the app's entry screen.
        if (requestCode == REQUEST_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, activity_crop.class);
            intent.setData(data.getData());
            startActivity(intent);
            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }

        finish();
        SettingManager.getInstance().cleanFiles();
    }

}
