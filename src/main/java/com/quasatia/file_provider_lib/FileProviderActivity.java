/*
 * Lets a Unity app pick a file through the system chooser and receive a local path for it. `pick`
 * starts this activity with the callback target, start directory and comma-separated MIME filters
 * as extras. `onCreate` then opens an ACTION_GET_CONTENT chooser at once. The result is stored by
 * `onActivityResult` and handled in `onPostResume`, which resolves the returned Uri to a file
 * path, copies the file into the external cache directory and sends that path (or a
 * `__pick_canceled__` / `__pick_error__` marker) to Unity before finishing. `isPickBGM_`, set when
 * the chooser is built, decides how the cached copy is named. A list-based directory browser
 * (`initializeMyPicking`, `fill`, `FileInfo`, `FileInfoArrayAdapter`) drives `onItemClick` and
 * `onClick` and reports a chosen file through the same callback.
 */
package com.quasatia.file_provider_lib;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One instance serves one pick request; it listens both to its own list rows and to the browser's
 * cancel button.
 */
public final class FileProviderActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int CANCEL_BUTTON_TAG = 0; // Don't change, due to corresponding to OnClickListener.onClick().

    /**
     * Extra keys written by `pick`; the two callback names are read back in `onCallback`, the
     * filters in `callOtherPicker` and the directory in `getInitializeDirectory`.
     */
    public static final String EXTRA_CALLBACK_GAMEOBJECT_NAME = "CALLBACK_GAMEOBJECT";
    public static final String EXTRA_CALLBACK_FUNCTION_NAME = "CALLBACK_FUNCTION";
    public static final String EXTRA_INITIAL_DIRECTORY = "INIT_DIR";
    public static final String EXTRA_PICKING_FILTERS = "PICKING_FILTERS";

    private static final String LOG_TAG = "FileProviderActivity";
    /**
     * Passed to `startActivityForResult` and matched in `activityResult`; a result with any other
     * request code is neither reported nor ends the activity.
     */
    private static final int PICKER_REQUEST_CODE = 0;

    /**
     * Used only by `fill`, so the browser lists every subdirectory plus files whose lowercased
     * name ends with a listed extension; for example "Data.ZIP" is accepted and "data.txt" is not.
     */
    private final FileFilter fileFilter_ = new FileFilter() {
        private final String[] extensionFilter_ = new String[] {
                ".zip",
        };
        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            for (String filter : extensionFilter_) {
                if (file.getName().toLowerCase().endsWith(filter)) {
                    return true;
                }
            }
            return false;
        }
    };

    private TextView titleView_;
    private ListView listView_;
    private FileInfoArrayAdapter fileInfoArrayAdapter_;
    private boolean isPickBGM_;
    /**
     * Carries the chooser result from `onActivityResult` over to `onPostResume`.
     */
    private final ActivityResulter activityResulter_ = new ActivityResulter();

    /**
     * `isGetResult_` marks a stored result that has not been processed yet; the other fields are
     * only meaningful while it is true.
     */
    private class ActivityResulter {
        public int requestCode_;
        public int resultCode_;
        public Intent data_;
        public boolean isGetResult_;
    }

    public FileProviderActivity() {
        isPickBGM_ = false;
    }

    /**
     * Posts to the Unity activity's UI thread, so this may be called from any thread. `_filters`
     * must not be null, because `callOtherPicker` calls `split` on it unconditionally.
     */
    public static void pick(final Activity _unityActivity, final String _callbackGameObjectName, final String _callbackFunctionName, final String _initialDirectory, final String _filters) {
      _unityActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              Intent intent = new Intent(_unityActivity, FileProviderActivity.class);
              intent.putExtra(EXTRA_CALLBACK_GAMEOBJECT_NAME, _callbackGameObjectName);
              intent.putExtra(EXTRA_CALLBACK_FUNCTION_NAME, _callbackFunctionName);
              intent.putExtra(EXTRA_INITIAL_DIRECTORY, _initialDirectory);
              intent.putExtra(EXTRA_PICKING_FILTERS, _filters);
              _unityActivity.startActivity(intent);
          }
      });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callOtherPicker(); // Use Android default file picker.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Unboxes the view tag, so only views given an Integer tag, here the cancel button, may
        // use this listener.
        final int tag = (Integer)view.getTag();
        switch (tag) {
            case CANCEL_BUTTON_TAG:
             finish();
             break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row 0 may be the ".." entry that points to the parent. Choosing a directory refills the
        // list in place and keeps the activity open, while choosing a file reports its absolute
        // path and finishes.
        final File file = fileInfoArrayAdapter_.getItem(position).getFile();
        if (file.isDirectory()) {
            fill(file);
        } else {
            onCallback(file.getAbsolutePath());
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NOTE: The result is handled later in onPostResume().
        activityResulter_.requestCode_ = requestCode;
        activityResulter_.resultCode_ = resultCode;
        activityResulter_.data_ = data;
        // The values are only recorded here; `onPostResume` reads them once the activity is
        // resumed.
        activityResulter_.isGetResult_ = true;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (activityResulter_.isGetResult_) {
            // The flag is cleared before processing, so a later resume without a new result does
            // nothing.
            activityResulter_.isGetResult_ = false;
            activityResult(activityResulter_.requestCode_, activityResulter_.resultCode_, activityResulter_.data_);
        }
    }

    /**
     * For the picker code every branch ends in `finish`. A RESULT_OK with a null Intent or a null
     * Uri finishes without any callback, and any other result code reports `__pick_canceled__`.
     */
    private void activityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICKER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        final Uri uri = data.getData();
                        if (uri != null) {
                            final String path = convertUriToFileAbsolutePath(uri);
                            onCallback(path); // Pass selected file path to Unity.
                        } else {
                            Log.e(LOG_TAG, "uri is null.");
                        }
                    }
                } else {
                    onCallback("__pick_canceled__");
                }
                finish();
                break;
        }
    }

    /**
     * Builds the browser UI in code: a title bar, a list and a cancel button. It must assign
     * `titleView_` and `listView_` before the final `fill`, which writes to both. The default
     * result is RESULT_CANCELED until something else sets it.
     */
    private void initializeMyPicking() {
        // Initialize result flag.
        setResult(RESULT_CANCELED);

        // Get initialize directory.
        final String initializeDirectory = getInitializeDirectory();

        final LinearLayout rootLayout = new LinearLayout(getApplicationContext());
        rootLayout.setBackgroundColor(0xfff0f0f0);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout);

        titleView_ = new TextView(getApplicationContext());
        titleView_.setBackgroundColor(0xff40d0e8);
        titleView_.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
        titleView_.setTextColor(0xffffffff);
        rootLayout.addView(titleView_, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView_ = new ListView(getApplicationContext());
        listView_.setOnItemClickListener(this);
        listView_.setBackgroundColor(0xff404040);
        // Height 0 with weight 1 makes the list take all the space left between the title and the
        // button.
        rootLayout.addView(listView_, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        final Button cancelButton = new Button(getApplicationContext());
        cancelButton.setOnClickListener(this);
        cancelButton.setBackgroundColor(0xffc0c0c0);
        cancelButton.setTextColor(0xff000000);
        cancelButton.setTag(CANCEL_BUTTON_TAG);
        cancelButton.setText("Cancel");
        rootLayout.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));

        fill(new File(initializeDirectory));
    }

    private void callOtherPicker() {
        setTitle("");
        // The system bars stay hidden while the chooser is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // Hide NavigationBar and ToolBar.

        final LinearLayout rootLayout = new LinearLayout(getApplicationContext());
        rootLayout.setBackgroundColor(0x00000000);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Call Android default file picker.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        isPickBGM_ = false;

        final String filters = getIntent().getStringExtra(EXTRA_PICKING_FILTERS);
        final String[] types = filters.split(",", 0);
        if (types.length == 0) {
            intent.setType("*/*");
            Log.d(LOG_TAG, "no filter.");
        } else if (types.length == 1) {
            intent.setType(types[0]);
            Log.d(LOG_TAG, "filters:" + filters + ", type:" + types[0] + ".");
            isPickBGM_ = types[0].equalsIgnoreCase("audio/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            String typeArray = "filters:" + filters + ", types:[" + types[0];
            for (int i = 1; i < types.length; ++i) {
                typeArray += ", ";
                typeArray += types[i];
            }
            Log.d(LOG_TAG, typeArray + "].");
        }

        // Start chooser.
        startActivityForResult(Intent.createChooser(intent, null), PICKER_REQUEST_CODE);
    }

    /**
     * Returns the requested start directory, or "/" when the extra is missing or does not name an
     * existing directory.
     */
    private String getInitializeDirectory() {
        String initializeDirectory = null;

        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            initializeDirectory = bundle.getString(EXTRA_INITIAL_DIRECTORY);
        }
        if (initializeDirectory == null ||
            !new File(initializeDirectory).isDirectory()) {
            initializeDirectory = "/";
        }

        return initializeDirectory;
    }

    /**
     * The window title shows the full path and the header shows only the last name component,
     * which is empty for "/".
     */
    private void fill(@NonNull File pathName) {
        setTitle(pathName.getAbsolutePath());
        titleView_.setText(pathName.getName());

        // `listFiles` returns null when the path is not a readable directory; the list then holds
        // at most the ".." entry.
        final File[] files = pathName.listFiles(fileFilter_);
        final List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        if (files != null) {
            // sort
            for (File file : files) {
                fileInfoList.add(new FileInfo(file.getName(), file));
            }

            // Sorting happens before ".." is inserted, so ".." always stays first; the root has no
            // parent and gets no ".." row.
            Collections.sort(fileInfoList);
        }

        final File parentFile = pathName.getParentFile();
        if (parentFile != null) {
            fileInfoList.add(0, new FileInfo("..", parentFile));
        }

        fileInfoArrayAdapter_ = new FileInfoArrayAdapter(this, fileInfoList);
        listView_.setAdapter(fileInfoArrayAdapter_);
    }

    /**
     * Turns a Uri into a path inside the external cache directory. It keeps the text after the
     * last colon, so a path with no colon is used as-is because lastIndexOf returns -1. It then
     * copies the file to "fpaGet.<ext>", or to its own name when picking audio. For example
     * "/storage/emulated/0/Music/a.mp3" with a non-audio filter becomes "<cache>/fpaGet.mp3". Any
     * exception, including a rejected name, is logged and yields "__pick_error__".
     */
    private String convertUriToFileAbsolutePath(@NonNull Uri uri) {
        final String filePath = convertUriToFilePath(uri);
        if (filePath == null) {
            return "__pick_error__";
        }

        Log.d(LOG_TAG, "path:" + filePath);
        final String fileAbsPath = filePath.substring(filePath.lastIndexOf(":") + 1);
        try {
            final String ext = fileAbsPath.substring(fileAbsPath.lastIndexOf(".") + 1);
            final File file = new File(fileAbsPath);
            final String tmpFileName = isPickBGM_ ? file.getName() : "fpaGet." + ext;
            final String tmpPath = getExternalCacheDir().getAbsolutePath() + "/" + tmpFileName;
            // Rejects a temp name that would resolve outside the cache directory before anything
            // is written.
            checkFileInDirectory(getExternalCacheDir(), new File(tmpPath));
            // When a non-primary audio file was already copied into the cache under its own name
            // by `convertUriToFilePath`, both paths are equal and the second copy is skipped.
            if (!tmpPath.equals(fileAbsPath)) {
                final File tmpFile = new File(tmpPath);
                // Both streams are closed on every path, a failed read or write included.
                try (InputStream inputStream = new FileInputStream(file);
                     OutputStream outputStream = new FileOutputStream(tmpFile)) {
                    final int bufferSize = 1024;
                    final byte[] buffer = new byte[bufferSize];
                    int length = 0;
                    // `read` returns -1 at end of stream, which ends the loop; the 1024-byte
                    // buffer only sets the chunk size.
                    while ((length = inputStream.read(buffer)) >= 0) {
                        outputStream.write(buffer, 0, length);
                    }

                    outputStream.flush();
                }
            }
            return tmpPath;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            return "__pick_error__";
        }
    }

    /**
     * Chooses a strategy by Uri kind. Media and download documents, and plain content Uris, are
     * resolved through the DATA column. External-storage documents are either built from the
     * volume path or copied to the cache. File Uris give their own path. Any case not handled
     * returns null, which the caller reports as `__pick_error__`.
     */
    private String convertUriToFilePath(@NonNull Uri uri) {
        final Context context = getApplicationContext();

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // DocumentProvider.
            if (isMediaDocument(uri)) {
                // Media.

                // Get content-id from document id formatted "[mediaType]:[content-id]".
                final String docId = DocumentsContract.getDocumentId(uri);
                // For example the id "image:42" gives media type "image" and content id "42",
                // which is looked up by _id in the images table.
                final String[] params = docId.split(":");
                final String mediaType = params[0];
                final String contentId = params[1];

                // Create Uri to query.
                Uri contentUri = null;
                switch (mediaType) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                }

                // Get path to access to media file from content-id.
                final String selection = "_id=?";
                final String[] selectionArgs = new String[] {
                    contentId
                };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Downloads.
                final String docId = DocumentsContract.getDocumentId(uri);
                try {
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                    // Get path to access to file from content-id.
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // docId may not be numeric (e.g. raw:<path>).
                    final String[] params = docId.split(":");
                    final String storageName = params[0];
                    // For example "raw:/storage/emulated/0/Download/a.zip" returns
                    // "/storage/emulated/0/Download/a.zip"; any other prefix falls through to
                    // null.
                    if (storageName.equalsIgnoreCase("raw")) {
                        return params[1];
                    }
                }
            } else if (isExternalStorageDocument(uri)) {
                // Storage; document id formatted "<storage-name>:<relative path>".
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] params = docId.split(":");
                final String storageName = params[0];

                // For example "primary:Music/a.mp3" becomes the external storage directory
                // followed by "/Music/a.mp3".
                if (storageName.equalsIgnoreCase("primary")) {
                    final String relativePath = "/" + params[1];
                    return Environment.getExternalStorageDirectory() + relativePath;
                } else {
                    Log.d(LOG_TAG, "Handle non-primary volumes.");
                    Log.d(LOG_TAG, "uri:" + uri.toString());
                    Log.d(LOG_TAG, "docId:" + docId);

                    // Open file stream from ContentProvider and copy to temp; both streams are
                    // closed on every path.
                    try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                        // For "<volume>:Music/a.mp3" the extension is "mp3" and the audio name is
                        // "a.mp3"; otherwise the copy is "fpaTmp.mp3".
                        final String ext = docId.substring(docId.lastIndexOf(".") + 1);
                        final int index = docId.lastIndexOf("/");
                        final String tmpFileName = isPickBGM_ ? docId.substring(index + 1) : "fpaTmp." + ext;
                        final String tmpPath = getExternalCacheDir().getAbsolutePath() + "/" + tmpFileName;
                        final File tmpFile = new File(tmpPath);
                        checkFileInDirectory(getExternalCacheDir(), tmpFile);
                        try (OutputStream outputStream = new FileOutputStream(tmpFile)) {
                            final int bufferSize = 1024;
                            final byte[] buffer = new byte[bufferSize];
                            int length = 0;
                            while ((length = inputStream.read(buffer)) >= 0) {
                                outputStream.write(buffer, 0, length);
                            }

                            outputStream.flush();
                        }
                        return tmpPath;
                    } catch (Exception e) {
                        // After a logged failure the method falls through to return null.
                        Log.e(LOG_TAG, e.getMessage());
                    }
                }
            }
        } else {
            // ContentProvider(content://).
            if (uri.getScheme().equalsIgnoreCase("content")) {
                return getDataColumn(context, uri, null, null);
            } else if (uri.getScheme().equalsIgnoreCase("file")) {
                return uri.getPath();
            }
        }

        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the file's parent must equal the
     * directory exactly. A name such as "../x", or one inside a subdirectory, therefore throws
     * IOException.
     */
    private static void checkFileInDirectory(@NonNull File directory, @NonNull File file) throws IOException {
        final File base = directory.getCanonicalFile();
        final File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(base)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }

    /**
     * Recognizes a provider by exact, case-sensitive comparison of the Uri authority.
     */
    private boolean isExternalStorageDocument(@NonNull Uri uri) {
        return uri.getAuthority().equals("com.android.externalstorage.documents");
    }

    private boolean isDownloadsDocument(@NonNull Uri uri) {
        return uri.getAuthority().equals("com.android.providers.downloads.documents");
    }

    private boolean isMediaDocument(@NonNull Uri uri) {
        return uri.getAuthority().equals("com.android.providers.media.documents");
    }

    /**
     * Queries only the DATA column and returns its value from the first row. It returns null when
     * there is no cursor or no row, and `getColumnIndexOrThrow` throws if the column is absent.
     * The finally block closes the cursor on return and on exception alike.
     */
    private String getDataColumn(@NonNull Context context, @Nullable Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {
            column
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Every branch, the default included, builds the same one-element DATA projection.
     */
    private String[] createProjection(@NonNull String mediaType) {
        String[] projection = null;
        switch (mediaType) {
            case "image":
                projection = new String[] {
                    MediaStore.MediaColumns.DATA
                };
                break;
            case "video":
                projection = new String[] {
                    MediaStore.MediaColumns.DATA
                };
                break;
            case "audio":
                projection = new String[] {
                    MediaStore.MediaColumns.DATA
                };
                break;
            default:
                projection = new String[] {
                    MediaStore.MediaColumns.DATA
                };
                break;
        }

        return projection;
    }

    /**
     * Maps "image", "video" or "audio" to its MediaStore table and reads DATA for the row whose
     * _id equals `contentId`. Other types return "" at once. A null DATA value leaves "" to pass
     * through `convertAbsolutePath` unchanged.
     */
    private String getMediaDataFilePath(@NonNull String mediaType, @NonNull String contentId) {
        Uri uri = null;
        String[] projection = null;
        switch (mediaType) {
            case "image":
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[] {
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA
                };
                break;
            case "video":
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = new String[] {
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA
                };
                break;
            case "audio":
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projection = new String[] {
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA
                };
                break;
            default:
                Log.e(LOG_TAG, "Couldn't get file path.");
                return "";
        }

        String selection = MediaStore.MediaColumns._ID + " = ?";
        String[] selectionArgs = new String[] {contentId};
        Cursor cursor = getContentResolver().query(uri,  projection, selection, selectionArgs, null);
        cursor.moveToFirst();
        final int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        final String filePath = cursor.getString(columnIndex);
        String absolutePath = "";
        if (filePath != null) {
            File file = new File(filePath);
            absolutePath = file.getAbsolutePath();
        } else {
            Log.e(LOG_TAG, "Couldn't get file path to query.");
        }
        cursor.close();

        return convertAbsolutePath(absolutePath);
    }

    private String convertAbsolutePath(@NonNull String absolutePath) {
        // NOTE:
        //   Translate document paths to sdcard paths.
        // e.g.
        //   document/primary:Movies/XXX.mp4 -> sdcard/Movies/XXX.mp4
        //   document/raw:/storage/emulated/0/Download/XXX -> sdcard/Download/XXX
        absolutePath = absolutePath.replace("document/primary:", "sdcard/");
        // `replace` changes every occurrence; a path without either fragment is returned
        // unchanged.
        absolutePath = absolutePath.replace("document/raw:/storage/emulated/0", "sdcard");

        return absolutePath;
    }

    /**
     * The message is either a file path or one of the markers `__pick_canceled__` /
     * `__pick_error__`; the GameObject and method names come from the launching intent's extras.
     */
    private void onCallback(@NonNull String message) {
        final Intent intent = getIntent();
        final String callbackGameObjectName = intent.getStringExtra(EXTRA_CALLBACK_GAMEOBJECT_NAME);
        final String callbackFunctionName = intent.getStringExtra(EXTRA_CALLBACK_FUNCTION_NAME);
        UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackFunctionName, message);
    }

    /**
     * Keeps the display name apart from the file, so the parent entry can show ".." while pointing
     * at the real parent directory.
     */
    public static final class FileInfo implements Comparable<FileInfo> {
        private final String name_;
        private final File file_;

        public FileInfo(@NonNull String name, @NonNull File file) {
            name_ = name;
            file_ = file;
        }

        public String getName() {
            return name_;
        }

        public File getFile() {
            return file_;
        }

        @Override
        public int compareTo(@NonNull FileInfo o) {
            // Directories sort before files; within each group, names compare case-sensitively by
            // the file's real name, so "B.zip" sorts before "a.zip". Each comparison queries the
            // file system again.
            final boolean isDir0 = file_.isDirectory();
            final boolean isDir1 = o.file_.isDirectory();
            if (isDir0 && !isDir1) {
                return -1;
            } else if (!isDir0 && isDir1) {
                return 1;
            }

            return file_.getName().compareTo(o.getFile().getName());
        }
    }

    /**
     * Backs the browser list with the list it is given; the row position doubles as the item id.
     */
    public static final class FileInfoArrayAdapter extends BaseAdapter {
        private final Context context_;
        private final List<FileInfo> fileInfoList_;

        public FileInfoArrayAdapter(Context context, List<FileInfo> fileInfoList) {
            context_ = context;
            fileInfoList_ = fileInfoList;
        }

        @Override
        public int getCount() {
            return fileInfoList_.size();
        }

        @Override
        public FileInfo getItem(int i) {
            return fileInfoList_.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;

            // A new row is built only when there is no view to recycle; its ViewHolder is stored
            // in the tag so a recycled row gets its two text views back without searching for
            // them.
            if (convertView == null) {
                view = new LinearLayout(context_);
                final LinearLayout linearLayout = (LinearLayout)view;
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackgroundColor(0xffffffff);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                {
                    TextView textView = new TextView(context_);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0f);
                    textView.setBackgroundColor(0x00000000);
                    textView.setTextColor(0xff000000);
                    linearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    holder = new ViewHolder();
                    holder.fileNameTextView_ = textView;
                }
                {
                    TextView textView = new TextView(context_);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                    textView.setBackgroundColor(0x00000000);
                    textView.setTextColor(0xff808080);
                    linearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    holder.fileSizeTextView_ = textView;
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }

            final FileInfo fileInfo = fileInfoList_.get(position);
            if (fileInfo.getFile().isDirectory()) {
                // A trailing slash marks directories, and the ".." entry shows as "../".
                holder.fileNameTextView_.setText(fileInfo.getName() + "/");
                holder.fileSizeTextView_.setText("(directory)");
            } else {
                holder.fileNameTextView_.setText(fileInfo.getName());
                // Integer division truncates, so 1500 bytes shows "1[kB]" and anything under 1024
                // bytes shows "0[kB]".
                holder.fileSizeTextView_.setText((fileInfo.getFile().length() / 1024) + "[kB]");
            }

            return view;
        }

        private static final class ViewHolder {
            public TextView fileNameTextView_;
            public TextView fileSizeTextView_;
        }
    }
}
