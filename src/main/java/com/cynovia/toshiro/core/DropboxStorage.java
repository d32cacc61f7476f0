/*
 * Reads and writes files in Dropbox through the client object api, built on a session made from
 * the app key and secret plus any token found in the "prefs" shared preferences. startLink begins
 * linking and finishAuth completes it, storing the token so a later instance starts with it;
 * unlink drops it again. Transfer methods catch the client's exception type, log it and report
 * failure as false or null instead of throwing.
 */
package com.cynovia.toshiro.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.android.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DropboxStorage implements StorageProvider {
    private final Context context;
    private com.dropbox.client2.a_2<a> api;

    public DropboxStorage(Context context) {
        this.context = context;
        api = new com.dropbox.client2.a_2<>(createSession());
    }

    /**
     * Both stored values must be non-null and non-empty before the secret is handed to session.a.
     */
    private void loadStoredKeys(a session) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String key = sharedPrefs.getString("ACCESS_KEY", null);
        String secret = sharedPrefs.getString("ACCESS_SECRET", null);
        if (key != null && secret != null && key.length() != 0 && secret.length() != 0) {
            session.a(secret);
        }
    }

    private void storeKeys(a session) {
        // Nothing is written when session.e() returns null; otherwise the fixed marker "oauth2:"
        // goes under ACCESS_KEY and the token under ACCESS_SECRET, which keeps the non-empty
        // checks in loadStoredKeys satisfied.
        String oauth2AccessToken = session.e();
        if (oauth2AccessToken != null) {
            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("ACCESS_KEY", "oauth2:");
            edit.putString("ACCESS_SECRET", oauth2AccessToken);
            edit.commit();
        }
    }

    private void clearKeys() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // clear removes every entry in the "prefs" file, not only the two token keys.
        edit.clear();
        edit.commit();
    }


    private a createSession() {
        com.dropbox.client2.c.h appkeys = new com.dropbox.client2.c.h("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        a session = new a(appkeys);

        loadStoredKeys(session);

        return session;
    }

    @Override
    public String getRootPath() {
        return "/";
    }

    @Override
    public boolean uploadStream(String filePath, InputStream input, long length, boolean override) {
        try {
            // override chooses between two overloads of api.a; uploadFile makes the same choice.
            if (override) {
                api.a(filePath, input, length, null);
            } else {
                api.a(filePath, input, length, null, null);
            }
        } catch (com.dropbox.client2.a.a e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean download(String from, String to) {
        File dest = new File(to);
        // try-with-resources closes the output file whether or not the transfer fails; the file
        // created at to stays in place after a failure.
        try (FileOutputStream outputStream = new FileOutputStream(dest)) {
            api.a(from, null, outputStream, null);
        } catch (IOException | com.dropbox.client2.a.a e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean uploadFile(String from, String to, boolean override) {
        File file = new File(from);
        try (FileInputStream fis = new FileInputStream(file)) {
            if (override) {
                api.a(to, fis, file.length(), null);
            } else {
                api.a(to, fis, file.length(), null, null);
            }
        } catch (IOException | com.dropbox.client2.a.a e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String[] listFiles(String path) {
        try {
            // The entries in the result's n are filtered on their m and d fields and each kept
            // entry's a() value is collected; a client exception gives null, not an empty array.
            com.dropbox.client2.e files = api.a(path, 100, null, true, null);
            ArrayList<String> results = new ArrayList<>();
            for (com.dropbox.client2.e entry : files.n) {
                if (!entry.m && entry.d) {
                    results.add(entry.a());
                }
            }
            return results.toArray(new String[results.size()]);
        } catch (com.dropbox.client2.a.a e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isAuthenticated() {
        return api.a().h();
    }

    // login
    public void startLink() {
        api.a().a(context);
    }

    // logout
    public void unlink() {
        api.a().c();
        // clearKeys then wipes the whole "prefs" file, so the next session starts with no stored
        // token.
        clearKeys();
    }

    public boolean finishAuth() {
        a session = api.a();

        // The token is stored only when session.a() reports true, and only after session.b() has
        // run.
        if (session.a()) {
            session.b();
            storeKeys(session);
        }

        boolean authenticated = session.a();
        // The non-short-circuit | evaluates session.h() even when authenticated is already true.
        return session.h() | authenticated;
    }
}
