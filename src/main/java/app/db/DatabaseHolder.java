/*
 * Lazily builds one shared AppDatabase under a class lock, keeping the first caller's Context.
 */
package app.db;

import android.content.Context;

public class DatabaseHolder {

    private static AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context){
        if(instance == null){
            instance = new AppDatabase(context);
        }
        return instance;
    }
}
