/*
 * Reads ID-photo size records from the SQLite table tb_idphoto into IdPhotoModel lists. Both
 * queries open the database through openDatabase, which copies a bundled asset into the app's
 * databases directory on first use, map each row with fromCursor, then close cursor and database.
 * Exceptions are printed and the list built so far is returned.
 */
package com.talratia.inzboiehjo.zihghtz.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoInfoDao {

    public static List<IdPhotoModel> queryByType(String type) {
        List<IdPhotoModel> photoModelList = new ArrayList<>();

        try {
            PhotoInfoDao dao = new PhotoInfoDao();
            // If the copy fails, openDatabase returns null, rawQuery then throws, and the catch
            // below turns that into an empty result.
            SQLiteDatabase db = dao.openDatabase(App.getContext());

            Cursor cursor = db.rawQuery("select * from tb_idphoto where type=?",
                    new String[] { type });
            if (cursor.moveToFirst()) {
                do {
                    photoModelList.add(PhotoInfoDao.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return photoModelList;
    }

    @SuppressLint("Range")
    private static IdPhotoModel fromCursor(Cursor cursor) {
        IdPhotoModel model = new IdPhotoModel();
        model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        model.setElectronicWidth(cursor.getInt(cursor.getColumnIndex("electronicWidth")));
        model.setElectronicHeight(cursor.getInt(cursor.getColumnIndex("electronicHeight")));
        model.setPrintingWidth(cursor.getInt(cursor.getColumnIndex("printingWidth")));
        model.setPrintingHeight(cursor.getInt(cursor.getColumnIndex("printingHeight")));
        model.setTypeName(cursor.getString(cursor.getColumnIndex("type")));
        return model;
    }

    public static List<IdPhotoModel> queryByKeyword(String keyword) {
        List<IdPhotoModel> photoModelList = new ArrayList<>();
        try {
            PhotoInfoDao dao = new PhotoInfoDao();
            SQLiteDatabase db = dao.openDatabase(App.getContext());
            // The same keyword is bound unchanged to all six placeholders, so LIKE matches whole
            // values unless the caller adds % or _ wildcards; numeric columns are compared as
            // text.
            Cursor cursor = db
                    .rawQuery("select * from tb_idphoto where type like ? or title like ? or electronicWidth like ? or electronicHeight like ? or printingWidth like ? or printingHeight like ?",
                            new String[] { keyword, keyword, keyword, keyword, keyword, keyword });

            if (cursor.moveToFirst()) {
                do {
                    photoModelList.add(PhotoInfoDao.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return photoModelList;
    }

    // Copies the bundled database from assets on first use, then opens it
    @SuppressLint("SdCardPath")
    public SQLiteDatabase openDatabase(Context context) {
        String dbDir = "/data/data/" + context.getPackageName() + "/databases";
        String dbName = "photo_info_db1.db";
        String dbPath = dbDir + "/" + dbName;
        File dbFile = new File(dbPath);
        // An existing file is opened directly and never re-copied, so a newer bundled asset does
        // not replace it.
        if (dbFile.exists()) {
            Log.i("test", "存在数据库");
            return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        }
        File file = new File(dbDir);
        Log.i("test", "pathStr=" + file);
        // mkdir returns false both when the directory already exists and when it can't be made;
        // the result is only logged.
        if (file.mkdir()) {
            Log.i("test", "创建成功");
        } else {
            Log.i("test", "创建失败");
        }
        try (InputStream is = context.getAssets().open(dbName);
             FileOutputStream fos = new FileOutputStream(dbFile)) {
            Log.i("test", "" + is);
            int len = 0;
            byte[] buff = new byte[1024];
            // read returns -1 at end of stream, ending the loop; each pass writes just the len
            // bytes actually read.
            while ((len = is.read(buff)) > 0) {
                fos.write(buff, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A part-copied file would be opened as-is on every later call.
            dbFile.delete();
            return null;
        }
        // The recursive call now finds the file and takes the exists branch, so it recurses only
        // once.
        return openDatabase(context);
    }
}
