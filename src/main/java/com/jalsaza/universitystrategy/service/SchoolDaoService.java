package com.jalsaza.universitystrategy.service;

import de.greenrobot.event.EventBus;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.jalsaza.universitystrategy.database.UniversityDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * Reads schools.sql from the assets and inserts its statements into the database.
 */
public class SchoolDaoService extends IntentService {

    public SchoolDaoService() {
        super("SchoolDaoService");
    }

    /**
     * Starts this service to perform action Foo. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */

    public static void start(Context context) {
        Intent intent = new Intent(context, SchoolDaoService.class);
        intent.setAction("com.jalsaza.universitystrategy.service.action.FOO");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            BufferedReader reader=null;
            boolean inserted = false;
            try {
                reader =new BufferedReader(new InputStreamReader(getAssets().open("schools.sql")));
                String text;
                List<String> texts = new ArrayList<String>();
                while ((text = reader.readLine()) != null){
                    texts.add(text);
                }
                reader.close();

                inserted = UniversityDao.getInstance().executeBatch(texts.toArray(new String[texts.size()]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (reader!=null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inserted){
                    EventBus.getDefault().post("insertSuccess");

                } else {
                   EventBus.getDefault().post("insertFail");
                }
            }
        }
    }


}
