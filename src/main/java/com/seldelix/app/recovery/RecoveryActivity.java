/*
 * Scans the device's storage volumes for image and thumbnail files, merges them with the images
 * the media store already lists, shows them in a grid and lets the user check some and save them
 * to a chosen folder. startRecovery reads the media-store paths and the volume paths, then starts
 * one thread per path; each thread walks its tree with getListFiles, which appends to the shared
 * static lists storageFiles and storageFolders. Each thread then posts one UI update per found
 * file and tests whether the shared scannedCount has reached the total. While isSearch is true,
 * selection is refused; afterwards the tabs and addItems fill checkedItems and show a save tab.
 * Choosing a folder hands checkedItems to SaveRecovered. The static state outlives the activity
 * and is reset by destroyData.
 */
package com.seldelix.app.recovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

import yogesh.firzen.filelister.FileListerDialog;
import yogesh.firzen.filelister.OnFileSelectedListener;

public class RecoveryActivity extends MasterActivity {
    /**
     * Shared by every scan thread and incremented under the class lock; volatile so the UI-thread
     * runnables read a current value. destroyData resets it to zero.
     */
    public static volatile int scannedCount = 0;
    /**
     * Static, so checks survive a new instance; destroyData does not clear it. The save tab is
     * present only while this list is non-empty, and picking a folder passes the list to
     * SaveRecovered.
     */
    public static ArrayList<String> checkedItems = new ArrayList<>();
    /**
     * Synchronized lists because several scan threads append at once; folders here are only the
     * readable ones, used for the progress text.
     */
    public static List<String> storageFolders = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds the media-store paths plus every matching file from all paths, so its size is the
     * total that the end tests compare against.
     */
    public static List<String> storageFiles = Collections.synchronizedList(new ArrayList<String>());
    /**
     * True while scanning; addItems and selectAll refuse to check anything until it turns false.
     */
    static Boolean isSearch = true;
    static boolean endSave = false;
    static int savedFiles = 0;
    FileListerDialog fileListerDialog;
    GridView gallery;
    private Handler handler;
    ProgressBar progress;
    LinearLayout progressContainer;
    TextView progressFolder;
    TabLayout tabLayout;
    /**
     * imagesPath is the media-store list; imagesPathAll is the grid's content, media-store paths
     * first and then scanned files in the order their UI updates run.
     */
    ArrayList<String> imagesPath = new ArrayList<>();
    ArrayList<String> imagesPathAll = new ArrayList<>();
    /**
     * Volume paths from getStoragePaths followed by the two directories getDiskDir appends; one
     * scan thread is started per entry.
     */
    public ArrayList<Object> storagePaths = new ArrayList<>();
    private int index = 0;
    private float ratio = 0;
    private Thread searchThread;
    /**
     * First visible grid position, restored after the scan loop replaces the adapter.
     */
    int lastVisibleItem = 0;
    int adsTime = 1;
    /**
     * Set true just before the threads start and false by destroyData, so threads of an ended
     * screen stop counting and cannot show the finish dialog.
     */
    Boolean runningThread = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        setUpScreen();
        // The handler must exist before startRecovery, since scan threads may call
        // showFinishDialog, which posts to it.
        handler = new Handler();
        setTitle(getString(R.string.recoverActivityDefaultTitle));
        progressContainer = findViewById(R.id.progressContainer);
        progress = findViewById(R.id.progress);
        progressFolder = findViewById(R.id.progressFolder);
        gallery = findViewById(R.id.gallery);
        // Threads post their UI work with runOnUiThread, so it runs only after onCreate returns
        // and the views below are set up.
        startRecovery();
        //these buttons will be at bottom of recovery form for selecting/unselecting multiple files
        tabLayout = findViewById(R.id.tab_layout);
        // The tags route taps in tabActions; these two fixed tabs take positions 0 and 1, which
        // places the save tab at index 2.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.selectAll)).setTag("selectAll"));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.unselectAll)).setTag("unselectAll"));
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelected(false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabActions(String.valueOf(tab.getTag()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // A tapped tab stays selected, so reselection also runs the action, letting the same
            // tab work twice in a row.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabActions(String.valueOf(tab.getTag()));
            }
        });

        //Choise to save the recovered photos
        fileListerDialog = FileListerDialog.createFileListerDialog(this);
        // Needs getStoragePaths to return at least one path; browsing starts at the first volume.
        fileListerDialog.setDefaultDir(new File(String.valueOf(getStoragePaths(this).get(0))));
        fileListerDialog.setFileFilter(FileListerDialog.FILE_FILTER.DIRECTORY_ONLY);
        fileListerDialog.setOnFileSelectedListener(new OnFileSelectedListener() {
            @Override
            public void onFileSelected(File source, String folder) {
                // The bar is reused for saving: its maximum becomes the number of checked paths
                // before SaveRecovered gets the folder and the list.
                progress.setProgress(0);
                progress.setMax(checkedItems.size());

                SaveRecovered saveRecovered = new SaveRecovered(RecoveryActivity.this, folder, checkedItems, progress, progressFolder, progressContainer);
                saveRecovered.useNative();
            }
        });

        gallery.setOnScrollListener(new GridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem;

            }
        });
    }


    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message depends on whether the scan has ended. Yes finishes the activity, which
        // leads to onDestroy and destroyData; No just closes the dialog.
        if (isSearch.equals(false)) {
            builder.setMessage(getString(R.string.reset_recovery));
        } else {
            builder.setMessage(getString(R.string.cancel_recovery));
        }
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        admobLoader.rewardVideoAd();
                        finish();

                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        destroyData();
        super.onDestroy();

    }

    /**
     * Resets the shared static state so a later instance starts from zero. Setting runningThread
     * false makes running threads skip their per-file work, though their directory walks continue.
     */
    public void destroyData() {
        imagesPathAll.clear();
        storageFiles.clear();
        storageFolders.clear();
        imagesPath.clear();
        isSearch = false;
        index = 0;
        ratio = 0;
        scannedCount = 0;
        adsTime = 0;
        progress.setProgress(0);
        progress.setMax(0);
        runningThread = false;


    }

    public void startRecovery() {
        // A scannedCount of zero means no scan has counted files yet, so searching is re-enabled;
        // once destroyData sets isSearch false with a non-zero scannedCount, a new start returns
        // early.
        if (scannedCount == 0) {
            isSearch = true;
        }
        if (isSearch.equals(false)) {
            return;
        }
        // Set before any thread starts so their runningThread checks pass.
        runningThread = true;
        imagesPath = getImagesPath(this);
        // storagePaths is replaced here, so getDiskDir must run after this line or its two entries
        // would be lost.
        storagePaths = getStoragePaths(this);

        getDiskDir();
        progress.setProgress(0);
        // Media-store images are shown first and also counted in storageFiles, which is why
        // imagesPath.size() is subtracted in the progress maximum and end test.
        imagesPathAll.addAll(imagesPath);
        storageFiles.addAll(imagesPath);
        // One scan thread is started per storage path, including the two added by getDiskDir.
        // Each waits until every path is listed, so storageFiles is whole before any end test.
        final CountDownLatch listed = new CountDownLatch(storagePaths.size());
        for (Object storagePath : storagePaths) {
            searchThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // getListFiles both returns this path's matches and appends them to
                            // storageFiles before the latch is counted down.
                            List<File> files = getListFiles(new File(storagePath + ""));
                            listed.countDown();
                            try {
                                listed.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // With no file on any path, no end test below is reached, so the first
                            // path's thread ends the search here.
                            if (runningThread && storageFiles.size() == imagesPath.size() && storagePath == storagePaths.get(0)) {
                                isSearch = false;
                                showFinishDialog(getString(R.string.searshFnishDialogTitle), getString(R.string.searshFnishDialogMsg, imagesPathAll.size()), RecoveryActivity.this);
                            }
                            for (final File file : files) {
                                // Once the search has ended or the screen is destroyed, the loop
                                // still runs but does nothing per file.
                                if (isSearch && runningThread) {
                                    // The class lock makes the increment atomic across threads;
                                    // volatile alone would let two increments collide.
                                    synchronized (RecoveryActivity.class) {
                                        scannedCount++;
                                    }

                                    // The maximum is set on each file, from every path's files.
                                    progress.setMax(storageFiles.size() - imagesPath.size());


                                    runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The count is read when the runnable runs, so it
                                                    // may already include files counted after this one
                                                    // was posted.
                                                    progress.setProgress(scannedCount);
                                                    imagesPathAll.add(file + "");
                                                    DecimalFormat df = new DecimalFormat("#.#");

                                                    // The ratio is rounded to one decimal, and a comma
                                                    // from a locale's decimal separator is turned into a
                                                    // dot for parseFloat; 3 folders over 9 files gives
                                                    // 0.333, formatted "0.3" or "0,3", parsed as 0.3.
                                                    // storageFiles already holds this file, so the
                                                    // divisor is non-zero.
                                                    ratio = Float.parseFloat(df.format((float) storageFolders.size() / storageFiles.size()).replace(",", "."));
                                                    // folderIndex steps through storageFolders at the
                                                    // ratio of folders to files, e.g. 20 folders over 100
                                                    // files gives 0.2, so the folder text changes
                                                    // roughly every fifth file.
                                                    int folderIndex = (int) (ratio * (index + 1));
                                                    // index advances only when the text changes, so the
                                                    // bound check also stops further steps once the last
                                                    // folder is reached.
                                                    if (folderIndex < storageFolders.size()) {
                                                        progressFolder.setText(getString(R.string.progressText, storageFolders.get(folderIndex)));
                                                        index++;
                                                    }

                                                    // Runs when the count read here is a multiple of
                                                    // 250, e.g. at 250 and 500.
                                                    if (scannedCount % 250 == 0) {
                                                        admobLoader.rewardVideoAd();

                                                    }

                                                    // showFinishDialog hides the container, so each
                                                    // found file shows it again.
                                                    if (progressContainer.getVisibility() == View.GONE) {
                                                        progressContainer.setVisibility(View.VISIBLE);
                                                    }
                                                    //configure the title for found files
                                                    setTitle(getString(R.string.filesFound, imagesPathAll.size()));

                                                    // A new adapter over the whole list is built for
                                                    // every found file.
                                                    ListAdapter adapter = new ListAdapter(RecoveryActivity.this, imagesPathAll);
                                                    // The scroll position saved by the scroll listener
                                                    // is restored after the new adapter is set on every
                                                    // found file, which would otherwise reset the grid.
                                                    gallery.setSmoothScrollbarEnabled(true);
                                                    gallery.setAdapter(adapter);
                                                    gallery.setSelection(lastVisibleItem);
                                                    adapter.notifyDataSetChanged();
                                                    gallery.setOnItemClickListener(new GridView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                            // The listener reads imagesPathAll at click time, so
                                                            // the position matches the grid's current order; the
                                                            // clicked path is passed as both arguments.
                                                            loadPhoto(imagesPathAll.get(position), imagesPathAll.get(position));
                                                        }
                                                    });
                                                }
                                            }
                                    );
                                    try {
                                        // Paces the UI updates at one per 200 ms per thread; 1,000
                                        // files on one path keep that thread busy for at least 200
                                        // seconds.
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The search ends only when the counted files plus the
                                        // media-store images equal storageFiles; scannedCount is
                                        // shared by every storage thread, so the finish dialog
                                        // appears once the combined count reaches that total. A
                                        // destroyed screen's threads neither count nor end it.
                                        if (runningThread && scannedCount + imagesPath.size() == storageFiles.size()) {
                                            isSearch = false;
                                            showFinishDialog(getString(R.string.searshFnishDialogTitle), getString(R.string.searshFnishDialogMsg, imagesPathAll.size()), RecoveryActivity.this);
                                        }
                                    }

                                }
                            }

                        }
                    });
            //create a thread for each disk dir
            searchThread.start();
        }
    }

    //get the full path of the disks, internal and external
    public void getDiskDir() {
        // Nothing is added when external storage is both unmounted and removable; otherwise the
        // app's external cache folder and the system root directory are appended.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {

        } else {
            storagePaths.add(getExternalCacheDir().getPath());
            storagePaths.add(Environment.getRootDirectory().getPath());
        }
    }

    //get the file paths of all images known to the media store
    public static ArrayList<String> getImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data;
        ArrayList<String> listOfAllImages = new ArrayList<>();
        String absolutePathOfImage = null;
        // Only the file-path column is read, with no filter and no sort order, so paths come in
        // the provider's order.
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA};

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            listOfAllImages.add(absolutePathOfImage);
        }
        cursor.close();
        return listOfAllImages;
    }

    //get the path of the sd & ext
    public static ArrayList<Object> getStoragePaths(Context context) {
        ArrayList<Object> volumePathsList = new ArrayList<>();
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Calls the storage manager's hidden getVolumePaths by reflection; any failure, such
            // as a missing method, is printed and falls through to the fallback below.
            String[] result = (String[]) mStorageManager.getClass().getMethod("getVolumePaths").invoke(mStorageManager);
            if (result != null && result.length > 0) {
                volumePathsList.addAll(Arrays.asList(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Used only when reflection produced no path; the primary external storage directory
        // becomes the single entry.
        if (volumePathsList.size() == 0) {
            if (Environment.getExternalStorageDirectory() != null) {
                volumePathsList.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }
        // Entries are Strings held as Objects; callers turn them back into text with
        // String.valueOf or concatenation.
        return volumePathsList;
    }


    //Search images in deleted folders
    private List<File> getListFiles(File parentDir) {
        List<File> inFiles = new ArrayList<>();
        Queue<File> files = new LinkedList<>();
        // File.length() for a folder depends on the file system; a root reporting zero is not
        // walked, and the method returns an empty list.
        if (parentDir.length() > 0) {
            files.addAll(Arrays.asList(parentDir.listFiles()));
            while (!files.isEmpty()) {
                File file = files.remove();
                if (file.isDirectory() && file.length() > 0) {
                    // listFiles() returns null for unreadable folders; only readable ones are
                    // recorded in storageFolders and queued, which keeps the walk breadth-first.
                    if (file.listFiles() != null) {
                        storageFolders.add(file.getAbsolutePath());
                        files.addAll(Arrays.asList(file.listFiles()));
                    }
                } else if ((file.length() > 0 && file.getName().endsWith(".jpeg") || file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".thumb") || file.getName().endsWith(".0")) && !file.getName().startsWith("imgcache")) {
                    // Size is counted in 8192-byte units and truncated: 100,000 bytes gives 12, a
                    // small-band file; 1,300,000 bytes gives 158, a large-band file; anything
                    // under 8192 bytes gives 0 and fits no band.
                    long size = file.length() / 8192;


                    // Each band is on unless its preference says otherwise; the contains checks
                    // keep a file from being added twice when it fits a band and the size
                    // threshold.
                    if (prefs.getBoolean("thumbsmall", true) && size > 0 && size < 50 && !inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                    if (prefs.getBoolean("thumbmedium", true) && size >= 50 && size < 150 && !inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                    if (prefs.getBoolean("thumblarge", true) && size >= 150 && !inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                    // The threshold preference is a string in the same 8192-byte units, with a
                    // default taken from resources, and is parsed as an int on every matching
                    // file.
                    if (prefs.getBoolean("thumbsize", true) && size > Integer.parseInt(prefs.getString("thumbsizebyte", getString(R.string.pref_default_thumbsize)))
                            && !inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                }
            }
        }
        // Paths are appended after the walk, once per storage path, before the caller counts down
        // the latch.
        for (int i = 0; i < inFiles.size(); i++) {
            storageFiles.add(inFiles.get(i).getPath());
        }
        return inFiles;
    }

    //Load a dialog when the search has done successfully
    public void showFinishDialog(final String title, final String msg, final Context context) {
        // Posting to the main-thread handler lets scan threads call this; the dialog is built on
        // the UI thread.
        handler.post(new Runnable() {
            public void run() {
                AlertDialog alertDialog;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle(title);
                builder.setMessage(msg);

                builder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog = builder.create();
                // Skipped while the activity is finishing.
                if (!isFinishing()) {
                    if (alertDialog != null) {
                        alertDialog.show();
                    }
                }
                // length() here is the length of the folder text, so the container is hidden only
                // after a folder name has been shown.
                if (progressFolder.length() > 0) {
                    progressContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 123:
                // A cancelled request gives an empty grantResults array, which counts as denied.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(RecoveryActivity.this, "GET_ACCOUNTS Denied",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // Any other request code goes to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    //add checked items to the save preferences
    public void addItems(View view) {
        // The view's tag holds a path. A checked path is unchecked, and removing the last one
        // drops the save tab; an unchecked path is added only after the scan has ended, otherwise
        // a wait dialog is shown.
        if (view.getTag() != null) {
            if (checkedItems.contains(view.getTag().toString())) {

                checkedItems.remove(view.getTag().toString());

                if (checkedItems.size() == 0) {
                    removeSaveTab();
                }
            } else {
                if (isSearch.equals(true)) {
                    showFinishDialog(getString(R.string.saveWaitTitle), getString(R.string.saveWaitMsg), this);
                    progressContainer.setVisibility(View.VISIBLE);
                } else {
                    checkedItems.add(view.getTag().toString());

                    addSaveTab();
                }
            }
        }


    }


    public void tabActions(String tabTag) {
        // A null tag becomes the string "null" via String.valueOf and matches no case.
        switch (tabTag) {
            case "saveToFolder":
                fileListerDialog.show();
                break;
            case "selectAll":
                if (isSearch.equals(true)) {
                    showFinishDialog(getString(R.string.waitToFinishScanTitle), getString(R.string.waitToFinishScanMsg), this);
                    progressContainer.setVisibility(View.VISIBLE);
                    return;
                }
                // Runs only when something is still unchecked; with 10 images and 3 checked, the 3
                // are removed and all 10 added, leaving 10.
                if (imagesPathAll.size() > 0 && checkedItems.size() < imagesPathAll.size()) {

                    // Paths already checked one by one are taken out first, so none appears twice.
                    checkedItems.removeAll(imagesPathAll);
                    checkedItems.addAll(imagesPathAll);
                    addSaveTab();
                }
                reloadAdapter();
                break;
            case "unselectAll":
                checkedItems.clear();
                removeSaveTab();
                reloadAdapter();
                break;

        }
    }

    //change the gallery to show the selected state
    public void reloadAdapter() {

        // Unlike the scan loop, this does not restore lastVisibleItem, so the grid starts again at
        // its first position.
        ListAdapter adapter = new ListAdapter(this, imagesPathAll);
        gallery.setAdapter(adapter);
        gallery.setSmoothScrollbarEnabled(true);
        adapter.notifyDataSetChanged();
    }

    //remove a tab, the tab to save selected photos
    private void removeSaveTab() {
        // The save tab is always at index 2 because the two fixed tabs are added first.
        if (tabLayout.getTabAt(2) != null) {
            tabLayout.removeTab(tabLayout.getTabAt(2));
        }
    }

    //add a tab, the tab to save selected photos
    private void addSaveTab() {
        // The count test keeps a second save tab from being added.
        if (checkedItems.size() > 0 && tabLayout.getTabCount() < 3) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.savetofolder)).setTag("saveToFolder"));
        }
        // The TabLayout's first child is its tab strip; the last tab's view is colored, which is
        // the save tab because callers call this only after checkedItems has gained items.
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        tabStrip.getChildAt(tabLayout.getTabCount() - 1).setBackgroundColor(getResources().getColor(R.color.tabSaveColor));
    }
}
