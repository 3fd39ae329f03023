/*
 * Lets the user browse folders and return a chosen path to the caller as the "filename" extra of
 * the result intent. onCreate picks a root directory: the external storage path from AppConfig2
 * when it is readable, otherwise the parent of AppConfig2.fileRootPath with the shortcut buttons
 * hidden. navigateTo moves currentDir, refreshEntries rebuilds the list adapter from it, and the
 * path text box follows each move. List clicks go down, while goUp and the back key climb no
 * higher than rootDir. onSaveInstanceState stores the current folder and step count, and onCreate
 * reads them back.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.FileListAdapter;
import com.welmerex.gaea.client.view.FileListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectDirActivity extends ListActivity {

    /**
     * Scratch lists that refreshEntries clears and refills on every refresh; entries is the
     * concatenated list the adapter shows and onListItemClick indexes into.
     */
    private List<FileListItem> directoryList = new ArrayList<FileListItem>();
    private List<FileListItem> fileList = new ArrayList<FileListItem>();
    private List<FileListItem> specialDirList = new ArrayList<FileListItem>();
    private List<FileListItem> entries = new ArrayList<FileListItem>();
    /**
     * Empty placeholder, so the first navigation to a real directory counts as a change and fills
     * the list.
     */
    private File currentDir = new File("");
    private LinearLayout directoryButtons;
    private EditText directoryText;
    private Button directoryPickButton;
    /**
     * Filled by loadStartPath; a child folder with exactly this absolute path is listed first in
     * refreshEntries.
     */
    String startPath = "";
    private File contextFile = new File("");
    private String contextText;
    private int stepsBack;
    File rootDir;
    /**
     * True when startPath was readable at creation; when false, displayPath shows paths relative
     * to rootDir.
     */
    boolean startPathValid = false;

    /**
     * A null argument is ignored. For a file or an unchanged folder only the text box is updated,
     * so clicking a file puts its path in the box without leaving the folder. After a real move,
     * the folder just left is highlighted, e.g. going up from /a/b to /a selects "b".
     */
    final void navigateTo(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                if (!dir.equals(currentDir)) {
                    File oldDir = currentDir;
                    currentDir = dir;
                    refreshEntries();
                    selectListItem(oldDir);
                }
            }
            directoryText.setText(displayPath(dir));
        }
    }

    private void addAllItems(List<FileListItem> list, List<FileListItem> li) {
        final int c = li.size();
        for (int i = 0; i < c; i++) {
            list.add(li.get(i));
        }
    }

    private boolean isDirButtonsVisible() {
        return (directoryButtons != null)
                && directoryButtons.getVisibility() == View.VISIBLE;
    }

    /**
     * Example with startPathValid false and rootDir /data/app: /data/app/docs shows as /docs, and
     * rootDir itself becomes "" and then "/". With startPathValid true the absolute path is
     * returned unchanged.
     */
    private String displayPath(File dir) {
        String path = dir.getAbsolutePath();

        if (!startPathValid) {
            String rootPath = rootDir.getAbsolutePath();
            final boolean startsWith = path.startsWith(rootPath);
            if (startsWith) {
                try {
                    // Safe because startsWith guarantees path is at least as long as rootPath.
                    path = path.substring(rootPath.length());
                } catch (Exception ex) {
                    path = "/";
                }
                if (path.equals("")) {
                    path = "/";
                }
            }
        }
        return path;
    }

    /**
     * Handler for selecting directory and ending this activity
     */
    final void confirmSelection() {
        // Returns whatever the editable box holds, which may be a root-relative path from
        // displayPath or user-typed text; an empty box shows a toast and keeps the activity open.
        String filename = directoryText.getText().toString();
        if ((filename == null) || (filename.length() == 0)) {
            Toast.makeText(
                            this,
                            getResources()
                                    .getString(
                                            AppUtil.getResourceId(this,
                                                            "R.string.exmobi_fileselectfail")),
                            Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent intent = getIntent();
            intent.putExtra("filename", filename);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Handler for navigating to parent directory
     */
    final void goUp() {
        // stepsBack never drops below zero.
        if (stepsBack > 0) {
            stepsBack--;
        }
        // Stops at rootDir; compared by absolute path string. getParentFile may yield null at the
        // filesystem top, which navigateTo ignores.
        if (!currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
            navigateTo(currentDir.getParentFile());
        }
    }

    /**
     * Helper method for selecting list item from new directory
     * 
     * @param file
     *            File whose name is the item to select
     */
    private void selectListItem(File file) {
        // Matching is by bare name against the freshly built adapter, so it must run after
        // refreshEntries.
        String filename = file.getName();

        FileListAdapter dirListAdapter = (FileListAdapter) this
                .getListAdapter();
        final int c = dirListAdapter.getCount();
        for (int i = 0; i < c; i++) {
            FileListItem dir = (FileListItem) dirListAdapter.getItem(i);
            if (dir.getName().equals(filename)) {
                this.getListView().setSelection(i);
                break;
            }
        }
    }

    /**
     * Refreshes displayed entries from currentDir
     */
    private void refreshEntries() {
        // listFiles gives null for an unreadable folder; the lists are then left empty and the
        // empty view set in onCreate is shown.
        File[] files = currentDir.listFiles();
        entries.clear();
        directoryList.clear();
        fileList.clear();
        specialDirList.clear();
        if (files != null) {
            final int fc = files.length;
            for (int i = 0; i < fc; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    // Exact string match with startPath; such a folder goes into specialDirList,
                    // which is not sorted and is placed ahead of the other folders.
                    if (file.getAbsolutePath().equals(startPath)) {
                        Drawable drawable = null;

                        drawable = this
                                .getResources()
                                .getDrawable(
                                        AppUtil.getResourceId(this,
                                                        "R.drawable.exmobi_folder_default_inputfileview"));
                        FileListItem item = new FileListItem(file.getName(),
                                drawable);
                        item.setTextColor(Color.BLACK);
                        specialDirList.add(item);
                    } else {
                        Drawable drawable = null;
                        drawable = this
                                .getResources()
                                .getDrawable(
                                        AppUtil.getResourceId(this,
                                                        "R.drawable.exmobi_folder_default_inputfileview"));
                        FileListItem item = new FileListItem(file.getName(),
                                drawable);
                        item.setTextColor(Color.BLACK);
                        directoryList.add(item);
                    }
                } else {

                    String fileExt = AppUtil.getFileExtension(file.getName());
                    Drawable drawable = AppUtil.getFileIcon(this, fileExt);
                    FileListItem item = new FileListItem(file.getName(),
                            drawable);
                    item.setTextColor(Color.BLACK);
                    fileList.add(item);
                }

            }

        }

        // Folders and files are sorted separately, which relies on FileListItem being Comparable,
        // and then joined as special folders, folders, files.
        Collections.sort(this.directoryList);
        Collections.sort(this.fileList);

        addAllItems(entries, specialDirList);
        addAllItems(entries, directoryList);
        addAllItems(entries, fileList);

        // A new adapter is installed on each refresh rather than updating the old one.
        FileListAdapter dirList = new FileListAdapter(this);
        dirList.setItems(entries);
        this.setListAdapter(dirList);
    }

    private void loadStartPath() {
        startPath = AppConfig2.getExternalStoragePath();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActivityUtil.applySecureFlag(this);

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
 
        // Portrait when notifications are off; landscape on tablets when they are on; otherwise
        // the orientation is left as is.
        if(AppConfig2.getInstance().notificationEnabled == false){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(AppConfig2.isPad){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_filelist"));
        getListView().setEmptyView(
                findViewById(AppUtil.getResourceId(this, "R.id.exmobi_empty")));
        getListView().setCacheColorHint(0);

        loadStartPath();

        // An empty or unreadable start path falls back to the configured file root's parent and
        // hides the home and sdcard buttons, which get listeners only in the other branch.
        if ((TextUtils.isEmpty(startPath)) || (!new File(startPath).canRead())) {
            startPathValid = false;
            LinearLayout tmpDirbutton = (LinearLayout) this
                    .findViewById(AppUtil
                            .getResourceId(this, "R.id.exmobi_directory_buttons"));
            tmpDirbutton.setVisibility(View.GONE);
            rootDir = new File(AppConfig2.fileRootPath);
            rootDir = rootDir.getParentFile();
        } else {
            startPathValid = true;
            Button homeButton = (Button) findViewById(AppUtil.getResourceId(this,
                    "R.id.exmobi_button_home_pick"));
            homeButton.setOnClickListener(new HomeButtonListener(this));

            Button sdcardButton = (Button) findViewById(AppUtil.getResourceId(this,
                    "R.id.exmobi_button_sdcard_pick"));
            sdcardButton.setOnClickListener(new SdcardButtonListener(this));

            rootDir = new File(startPath);
        }
        directoryText = (EditText) findViewById(AppUtil.getResourceId(this,
                "R.id.exmobi_directory_text"));
        directoryPickButton = (Button) findViewById(AppUtil.getResourceId(this,
                "R.id.exmobi_button_directory_pick"));

        directoryPickButton.setOnClickListener(new ConfirmButtonListener(this));

        ImageView backImage = (ImageView) findViewById(AppUtil.getResourceId(this,
                "R.id.exmobi_desktop_taskbar_goback"));
        backImage.setOnClickListener(new GoBackButtonListener(this));

        File currentDirInit = rootDir;
        File startDir = currentDirInit;
        if (currentDirInit != null) {
            // If the resolved directory is not a folder, browsing starts at rootDir itself.
            startDir = FileUtil.resolveDirectory(currentDirInit);

            if (!startDir.isDirectory()) {
                startDir = currentDirInit;
            }
            directoryText.setText(displayPath(currentDirInit));
        }

        // Field is reset here; isDirButtonsVisible reads it when saving state.
        directoryButtons = null;
        stepsBack = 0;

        // A saved folder overrides the computed start folder, and saved values replace the
        // defaults set just above.
        if (savedInstanceState != null) {

            String currentDirPathInit = savedInstanceState
                    .getString("current_directory");
            startDir = new File(currentDirPathInit);

            String filePathInit = savedInstanceState.getString("context_file");
            contextFile = new File(filePathInit);
            contextText = savedInstanceState.getString("context_text");
            stepsBack = savedInstanceState.getInt("steps_back");
        }

        // currentDir still holds the empty placeholder here, so this first call refreshes the
        // list.
        navigateTo(startDir);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the root the activity finishes; goUp then does nothing more because currentDir
            // equals rootDir. Returning true keeps the default back handling from also running.
            if (currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
                finish();
            }

            goUp();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // An item literally named ".." acts as the parent entry.
        if (entries.get(position).getName().equals("..")) {
            goUp();
        } else {
            // Only folders add to stepsBack; a null result from FileUtil.getFile is ignored.
            File newCurrentDir = FileUtil.getFile(
                    currentDir.getAbsolutePath(), entries.get(position).getName());

            if (newCurrentDir != null) {
                if (newCurrentDir.isDirectory()) {
                    stepsBack++;
                }
                navigateTo(newCurrentDir);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // These keys are read back in onCreate when savedInstanceState is present.
        state.putString("current_directory", currentDir.getAbsolutePath());

        state.putString("context_file", contextFile.getAbsolutePath());

        state.putString("context_text", contextText);
        state.putBoolean("show_directory_input", isDirButtonsVisible());
        state.putInt("steps_back", stepsBack);
    }

}
