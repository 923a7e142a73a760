/*
 * Loads the contact list on a background thread and hands it to a ContactsListener on the main
 * thread. doInBackground delegates to loadContacts, which asks the VelveVik reader for the
 * contacts of the stored context. onPostExecute casts the raw result back to List<ContactDetails>
 * and passes it to deliverResult, which forwards it to the callback.
 */
package hmi.navigation;

import android.content.Context;
import android.os.AsyncTask;

import velvevik.ContactDetails;
import velvevik.VelveVik;

import java.util.List;

/**
 * AsyncTask class to load the contacts in the background.
 */

public class ContactLoadTask extends AsyncTask
{
    private Context context;
    private ContactsListener callback;
    private  VelveVik reader;

    public ContactLoadTask(Context context, ContactsListener callback)
    {
        reader = new VelveVik();
        this.context = context;
        this.callback = callback;
    }

    protected List<ContactDetails> loadContacts(Object... param)
    {
        return reader.readContacts(context);
    }
    protected void deliverResult(List<ContactDetails> result)
    {
        super.onPostExecute(result);
        callback.onContactsLoaded(result);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {

        return loadContacts(params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        deliverResult((List<ContactDetails>) result);

    }
}
