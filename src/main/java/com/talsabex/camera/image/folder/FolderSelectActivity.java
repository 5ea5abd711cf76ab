/*
 * Lets the user walk the folder tree and choose either a folder or, in recovery mode, a backup
 * file. onCreate reads the mode, sets up the title, the OK button and the list, then calls show on
 * a starting folder. show fills the entries list and the adapter together, so a tapped position
 * indexes both. onItemClick moves into folders or returns a chosen file. onClick checks that the
 * current folder is writable before saving it as the save path or returning a backup path.
 */
package com.talsabex.camera.image.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.community.utils.CommunityAccount;
import com.ygy.mini.two.photo.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A folder browser. Mode 1 (from Settings) makes the chosen folder the camera's save path; mode 2
 * returns a backup file path in the chosen folder ("extra_backup_path", without its suffix);
 * mode 3 lists the backups too and returns the one tapped ("extra_recovery_path").
 */
public class FolderSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String EXTRA_MODE = "extra_mode";
    public static final int MODE_SAVE_PATH = 1;
    public static final int MODE_BACKUP = 2;
    public static final int MODE_RECOVERY = 3;
    /**
     * Only files ending in this suffix are listed in recovery mode. The path returned in backup
     * mode does not carry it.
     */
    static final String BACKUP_SUFFIX = ".zcamerabackup";

    private int mode;
    private File folder;
    /**
     * Kept parallel to the adapter's rows: entry i is the file behind row i, including the ".."
     * row at 0 when the parent is readable.
     */
    private final List<File> entries = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private TextView pathText;

    /**
     * This helper only starts save-path mode, and it waits for no result. Backup and recovery need
     * EXTRA_MODE set by their caller.
     */
    public static void startFolderSelectActivity(Activity activity) {
        Intent intent = new Intent(activity, FolderSelectActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_SAVE_PATH);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_select);
        // A missing or unknown extra behaves like save-path mode, because later code only tests
        // for MODE_BACKUP and MODE_RECOVERY.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_SAVE_PATH);
        CommunityAccount.setupTitleBar(this, (RelativeLayout) findViewById(R.id.k5),
                getString(mode == MODE_RECOVERY ? R.string.folder_pick_backup : R.string.folder_pick));
        pathText = (TextView) findViewById(R.id.folder_path);
        View ok = findViewById(R.id.folder_ok);
        ok.setOnClickListener(this);
        // In recovery the screen ends when a backup file is tapped, so there is nothing for OK to
        // return.
        ok.setVisibility(mode == MODE_RECOVERY ? View.GONE : View.VISIBLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.folder_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Only save-path mode starts at the current save path. If that path is not a directory,
        // the external storage root is used instead.
        File start = mode == MODE_SAVE_PATH ? new File(CameraPaths.getSavePath()) : Environment.getExternalStorageDirectory();
        show(start.isDirectory() ? start : Environment.getExternalStorageDirectory());
    }

    /** Lists the folder's parent (".."), its folders and, in mode 3, its backups. */
    private void show(File dir) {
        folder = dir;
        pathText.setText(dir.getPath());
        entries.clear();
        adapter.clear();
        File parent = dir.getParentFile();
        // getParentFile is null at the filesystem root, and unreadable parents are skipped, so the
        // user never climbs into a folder whose listing comes back null.
        if (parent != null && parent.canRead()) {
            entries.add(parent);
            adapter.add("..");
        }
        // listFiles returns null when the folder cannot be read. The list then shows only the ".."
        // row, if there is one.
        File[] files = dir.listFiles();
        if (files != null) {
            // File compares paths; within one folder this orders entries by name.
            Arrays.sort(files);
            for (File file : files) {
                // Hidden folders are left out. Files appear only in recovery mode and only with
                // the backup suffix.
                if (file.isDirectory() && !file.isHidden()) {
                    entries.add(file);
                    adapter.add(file.getName() + "/");
                } else if (mode == MODE_RECOVERY && file.isFile() && file.getName().endsWith(BACKUP_SUFFIX)) {
                    entries.add(file);
                    adapter.add(file.getName());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = entries.get(position);
        // Folders and the ".." row navigate. Anything else is a backup file, since show adds no
        // other kind of file.
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("extra_recovery_path", file.getPath()));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both OK modes refuse a folder that cannot be written, showing a toast and keeping the
        // screen open.
        if (!folder.canWrite()) {
            Toast.makeText(this, R.string.folder_not_writable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mode == MODE_BACKUP) {
            // The name is a fixed prefix plus the local time to the second (pattern
            // yyyyMMdd_HHmmss). Two backups in the same second therefore get the same path.
            String name = "ZCamera_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            setResult(RESULT_OK, new Intent().putExtra("extra_backup_path", new File(folder, name).getPath()));
        } else {
            // Every mode except backup ends here. That is save-path mode in practice, because OK
            // is hidden in recovery.
            CameraPaths.setSavePath(folder.getPath());
            setResult(RESULT_OK);
        }
        finish();
    }
}
