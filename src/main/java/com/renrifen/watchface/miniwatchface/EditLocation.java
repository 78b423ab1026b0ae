/*
 * Shows a dialog where the user types a place name, looks it up off the UI thread through
 * Utils.fetchWOEIDS, and lets them pick one match from a second list dialog. create() builds the
 * dialog, wires the text field and buttons, and fills in the last saved address; show() then
 * displays it. The mQuerying flag, shared by the dialog and the background task, keeps a second
 * lookup from starting while one runs. Picking a candidate posts an AddressChangeEvent, saves its
 * address and woeid under "custom_address" and "custom_woeid" in the default shared preferences,
 * tells the optional listener, and closes both dialogs.
 */
package com.renrifen.watchface.miniwatchface;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenix.wearminilauncher.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditLocation {
    private Context mContext;
    private AlertDialog mDlg;
    private View mContentView;
    private EditText mEdit;
    private Button mOk;
    private Button mCancel;

    /**
     * Set when a lookup starts and cleared in onPostExecute; query() ignores requests while it is
     * set, so repeated Enter or OK presses start a single task.
     */
    private boolean mQuerying;
    /**
     * Last saved address, read once at construction; the candidate list checks the radio of the
     * item whose address equals it.
     */
    private String mAddressString;
    public interface LocationChangedListener {
        /**
         * Receives the text that was searched and the item the user chose.
         */
        public void onLocationChanged(String search, Utils.LocationItem location);
    }

    private LocationChangedListener mListener;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    private EditLocation(Context context) {
        mContext = context;
        mQuerying = false;
        mDlg = new AlertDialog.Builder(mContext).create();
        mContentView = View.inflate(mContext, R.layout.edit_location_dialog, null);
        mEdit = (EditText) mContentView.findViewById(R.id.edit);
        mOk = (Button) mContentView.findViewById(R.id.okBtn);
        mCancel = (Button) mContentView.findViewById(R.id.cancelBtn);
        // The editor and sp come from the same default preferences, so what an item click saves is
        // what the next EditLocation reads back below.
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty when nothing has been saved yet, which leaves the field blank.
        mAddressString = sp.getString("custom_address", "");
        mEdit.setText(mAddressString);


        mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey is called for both the press and the release of Enter, so query() can run
                // twice; mQuerying stops the second call. Returning false lets the EditText still
                // handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    query();
                }
                return false;
            }
        });
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
            }
        });
        mDlg.setView(mContentView);
    }

    public static EditLocation create(Context context) {
        EditLocation dlg = new EditLocation(context);
        return dlg;
    }

    public EditLocation show() {
        // Asks for the soft keyboard to appear with the dialog so the user can type at once.
        mDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mDlg.show();
        // Returning this allows create(context).show() to be chained.
        return this;
    }

    public void dismiss() {
        mDlg.dismiss();
    }

    /**
     * Optional; the item click handler checks it for null before calling it.
     */
    public void setListener(LocationChangedListener l) {
        mListener = l;
    }

    private void query() {
        String input = mEdit.getText().toString();
        // Empty input starts no lookup and leaves the dialog open.
        if (!TextUtils.isEmpty(input)) {
            if (!mQuerying) {
                mQuerying = true;
                Log.d("input:", input);
                new FetchSuggestWords().execute(input);
            }
        }
    }

    /**
     * Runs one lookup: onPreExecute shows a spinner that can't be cancelled, doInBackground calls
     * Utils.fetchWOEIDS, and onPostExecute shows the candidates or a toast.
     */
    private class FetchSuggestWords extends AsyncTask<String, Long, List<Utils.LocationItem>> {
        private ProgressDialog mPrompt;
        /**
         * Set on the background thread to the searched text, then passed to the listener when an
         * item is picked.
         */
        private String mSearch = "";

        private void showCandidateDialog(final List<Utils.LocationItem> locationList) {
            ListView listView = new ListView(mContext);
            BaseAdapter adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return locationList.size();
                }

                @Override
                public Object getItem(int position) {
                    return locationList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    Utils.LocationItem location = locationList.get(position);
                    // A row is inflated only when there is none to reuse; its ViewHolder tag saves
                    // repeated findViewById calls.
                    if (convertView == null) {
                        convertView = View.inflate(mContext, R.layout.location_item, null);
                        ViewHolder holder = new ViewHolder();
                        holder.text = (TextView) convertView.findViewById(R.id.text);
                        holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
                        convertView.setTag(holder);
                    }
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    holder.text.setText(location.address);
                    // Both branches set the radio because reused rows keep their old state; a row
                    // that showed a checked "Paris" and now shows "London" would stay checked
                    // without the else.
                    if (mAddressString.equals(location.address)) {
                        holder.radio.setChecked(true);
                    } else {
                        holder.radio.setChecked(false);
                    }
                    return convertView;
                }

                class ViewHolder {
                    TextView text;
                    RadioButton radio;
                }
            };

            listView.setAdapter(adapter);
            // show() returns the dialog, which the click handler needs in order to dismiss it.
            final AlertDialog dlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.select_location)
                    .setView(listView).show();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Utils.LocationItem location = locationList.get(position);
                    EventBus.getDefault().post(new AddressChangeEvent(location.address, location.woeid));
                    editor.putString("custom_address", location.address);
                    editor.putString("custom_woeid", location.woeid);
                    // commit() writes synchronously, so the new address is stored before the
                    // dialogs close.
                    editor.commit();
                    if (mListener != null) {
                        mListener.onLocationChanged(mSearch, location);
                    }
                    // Closes the candidate list first, then the input dialog.
                    dlg.dismiss();
                    mDlg.dismiss();
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPrompt = new ProgressDialog(mContext);
            mPrompt.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mPrompt.setMessage(mContext.getString(R.string.title_verify_location));
            mPrompt.setCancelable(false);
            mPrompt.show();
        }

        @Override
        protected void onPostExecute(List<Utils.LocationItem> locations) {
            // The result is handled only while the spinner is still showing.
            if (mPrompt.isShowing()) {
                // An empty list, from no matches or no search, gives a toast and leaves the input
                // dialog open for another try.
                if (locations.size() != 0) {
                    mPrompt.dismiss();
                    mQuerying = false;
                    showCandidateDialog(locations);
                } else {
                    mPrompt.dismiss();
                    Toast.makeText(mContext, R.string.fetch_address_failed, Toast.LENGTH_SHORT).show();
                    mQuerying = false;
                }
            }
        }

        @Override
        protected List<Utils.LocationItem> doInBackground(String... params) {
            List<Utils.LocationItem> ret = new ArrayList<>();
            // With no usable argument, the empty list made above is returned.
            if (params.length > 0 &&
                    !TextUtils.isEmpty(params[0])) {
                mSearch = params[0];
                ret = Utils.fetchWOEIDS(mSearch);
            }
            return ret;
        }
    }
}
