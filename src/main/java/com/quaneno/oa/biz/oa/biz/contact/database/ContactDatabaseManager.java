/*
 * prepareAddressBook chooses between two paths: open the existing file and run syncChanges, or go
 * through downloadPackage, download and installPackage, which swaps the downloaded file in and
 * then also ends in syncChanges. Every path shares one ContactDataBase handle and the ready flag.
 * openDatabase, closeDatabase and installPackage hold the instance lock, while the network
 * callbacks and the worker thread started in syncChanges set ready without it, so ready is
 * volatile.
 */
package com.quaneno.oa.biz.oa.biz.contact.database;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.room.Room;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.ContactInitInfo;
import com.quaneno.oa.biz.oa.api.bean.ContactUpdateInfo;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.core.log.Logger;
import com.quaneno.oa.lib.core.net.DownloadManager;
import com.quaneno.oa.lib.core.net.HttpClient;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Keeps the offline address book (the organization and user tables of ContactDataBase). With no
 * local database, or no sync time, the server's address-book package (a database file) is
 * downloaded; after that only the changes since the last sync time are fetched and written over
 * the stored rows. A removed organization or a user who left comes back as a row with is_deleted
 * or is_quit set, so the queries stop listing it. Until the book is ready (open, and this start's
 * changes written or their sync failed) the screens read from the server.
 */
public class ContactDatabaseManager {
    private static final String TAG = "ContactDatabaseManager";

    /**
     * Used both as the Room name and as the file name under getDatabasePath; the download is
     * renamed onto exactly this file, so the two must stay the same.
     */
    static final String DB_NAME = "contact";

    private static ContactDatabaseManager instance;

    private ContactDataBase database;

    /**
     * Starts false and goes back to false in closeDatabase; it becomes true when a sync ends,
     * either way, or when a package with no ts is installed.
     */
    private volatile boolean ready = false;

    private ContactDatabaseManager() {
    }

    public static synchronized ContactDatabaseManager getInstance() {
        if (instance == null) {
            instance = new ContactDatabaseManager();
        }
        return instance;
    }

    /**
     * Opens the local address book and syncs it, or downloads it first when there is none.
     * Failures leave the database as it was: with none, the screens keep using the server.
     */
    public void prepareAddressBook(Context context) {
        Context appContext = context.getApplicationContext();
        File dbFile = appContext.getDatabasePath(DB_NAME);
        String updateTime = AppCache.getInstance().getContactUpdateTime();
        // An incremental sync needs both: a file with no stored time has no starting point, and a
        // time with no file has nothing to update, so either gap leads to a fresh package.
        if (dbFile.exists() && !TextUtils.isEmpty(updateTime)) {
            openDatabase(appContext);
            // The database is opened on the caller's thread first, so it is non-null by the time
            // the update callback reaches applyUpdate.
            syncChanges(updateTime);
        } else {
            downloadPackage(appContext, dbFile);
        }
    }

    /**
     * Opens the database file under the app's databases directory; an open database is reused.
     * It counts as ready once syncChanges has ended.
     */
    public synchronized ContactDataBase openDatabase(Context context) {
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), ContactDataBase.class, DB_NAME).build();
            // Opened here, under this lock like closeDatabase: Room opening it lazily on a reader's
            // thread while an install closes it deadlocks the two.
            database.getOpenHelper().getWritableDatabase();
        }
        return database;
    }

    public boolean isDatabaseReady() {
        // Both checks are needed: a sync that ends after closeDatabase can set ready back to true
        // while database is null, and this still answers false then.
        return ready && database != null;
    }

    public ContactDataBase getDatabase() {
        return database;
    }

    public synchronized void closeDatabase() {
        // ready drops before the handle goes, so readers switch to the server first.
        ready = false;
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Writes one batch of changes over the stored rows (REPLACE by id) and keeps its ts as the next
     * sync time. Runs on the calling thread, which must not be the main thread.
     */
    public void applyUpdate(@Nullable ContactUpdateInfo info) {
        // The field is read once into a local, so a closeDatabase on another thread between the
        // null check and the inserts cannot make this method dereference null.
        ContactDataBase db = database;
        if (info == null || db == null) {
            return;
        }
        // A null or empty list skips its DAO call, so a batch with only users leaves the
        // organization table untouched.
        if (info.organizations != null && !info.organizations.isEmpty()) {
            db.getOrganizationDao().insert(info.organizations);
        }
        if (info.users != null && !info.users.isEmpty()) {
            db.getContactPeopleDao().insertUsers(info.users);
        }
        // The sync time moves only after both writes have returned; if one throws, the old time
        // stays and the next start fetches the same batch again.
        if (!TextUtils.isEmpty(info.ts)) {
            AppCache.getInstance().setContactUpdateTime(info.ts);
        }
    }

    private void syncChanges(String updateTime) {
        OaApi.getInstance().getContactUpdate(updateTime, new JsonResponseCallback<DefaultResponse<ContactUpdateInfo>, ContactUpdateInfo>() {
            @Override
            public void onSuccess(final ContactUpdateInfo info) {
                // Room refuses the main thread, and the callback may come on it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyUpdate(info);
                        } catch (Exception e) {
                            Logger.error(TAG, "contact update failed: " + e.getMessage());
                        } finally {
                            ready = true;
                        }
                    }
                }).start();
            }

            @Override
            public void onError(int code, String message) {
                // A failed request keeps the stored sync time, so the next prepareAddressBook asks
                // for the same changes, while the book is used as it is in the meantime.
                Logger.error(TAG, "contact update failed: " + code + " " + message);
                ready = true;
            }
        });
    }

    private void downloadPackage(final Context context, final File dbFile) {
        OaApi.getInstance().getContactInit(new JsonResponseCallback<DefaultResponse<ContactInitInfo>, ContactInitInfo>() {
            @Override
            public void onSuccess(ContactInitInfo info) {
                // With no package url the old file, if any, stays but is not opened, and ready
                // stays false.
                if (info == null || TextUtils.isEmpty(info.url)) {
                    Logger.error(TAG, "no address-book package");
                    return;
                }
                download(context, dbFile, info);
            }

            @Override
            public void onError(int code, String message) {
                Logger.error(TAG, "address-book init failed: " + code + " " + message);
            }
        });
    }

    private void download(final Context context, final File dbFile, final ContactInitInfo info) {
        final File dir = dbFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The download goes to a side name in the same directory, so the live file is untouched
        // until installPackage and the renameTo there never crosses file systems.
        final String tempName = DB_NAME + ".download";
        new File(dir, tempName).delete();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", AuthManager.getInstance().getToken());
        DownloadManager.getInstance().download(info.url, headers, dir.getAbsolutePath(), tempName, false, new HttpClient.Callback2() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public boolean shouldRetry(String error) {
                // The old temp file was deleted above, so every download is written afresh.
                return false;
            }

            @Override
            public void onFailure(Call call, Exception e, String error) {
                Logger.error(TAG, "address-book download failed: " + error);
            }

            @Override
            public void onSuccess(String fileName) {
                installPackage(context, new File(dir, fileName), dbFile, info.ts);
            }

            @Override
            public void onStream(InputStream inputStream) {
            }
        });
    }

    /**
     * Replaces the database file with the downloaded package, then syncs from the package's ts.
     */
    private synchronized void installPackage(Context context, File packageFile, File dbFile, String ts) {
        closeDatabase();
        // deleteDatabase also removes the journal and WAL side files, so none of them is applied
        // to the new package.
        context.deleteDatabase(DB_NAME);
        // If the rename fails, the old database is already gone and nothing is opened, so the next
        // start finds no file and downloads again.
        if (!packageFile.renameTo(dbFile)) {
            Logger.error(TAG, "address-book package could not be installed");
            return;
        }
        // Stored before opening, so even if the sync below fails, the next start syncs from the
        // package's ts instead of downloading again.
        AppCache.getInstance().setContactUpdateTime(ts);
        AppCache.getInstance().setLastInstallDbTime(System.currentTimeMillis());
        openDatabase(context);
        if (!TextUtils.isEmpty(ts)) {
            syncChanges(ts);
        } else {
            ready = true;
        }
    }
}
