/*
 * Shows the settings screen. It loads the default user's full name and email into two edit fields
 * and saves edits back through the data manager as the user types. It also offers buttons that
 * open the device list, two web pages and a support email. onCreate initialises Contextor and then
 * runs initInstance once, which wires each button and attaches one SettingsTextViewWatcher per
 * field. Each watcher is told by an integer tag which field it serves; it records that field's
 * text just before a change and, after the change, stores the trimmed text only when it differs.
 */
package io.zaltelor.zaltelor.features.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.device_list.DBDeviceListActivity;
import io.zaltelor.zaltelor.manager.Contextor;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.UserInfo;

public class DBV2SettingsActivity extends ActionBarActivity {
    /**
     * Tags passed to each watcher so its shared callbacks know which field to read and which user
     * property to update; the two values only need to differ from each other.
     */
    private int TAG_FULLNAME = 111;
    private int TAG_EMAIL = 222;

    private EditText mFullnameEditText;
    private EditText mEmailEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_v2_acticity);

        Contextor.getInstance().init(this);
        initInstance();
    }

    public void initInstance() {

        // Init Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_blue);

        // Fetches the stored user, creating a default one if none exists, so both fields can be
        // prefilled.
        UserInfo userInfo = DBDataManager.getInstance().getOrCreateDefaultUser();

        // Init data
        mFullnameEditText = (EditText) findViewById(R.id.settings_fullname_edittext);

        String fullname = userInfo.getFullName();
        // A null or empty stored name leaves the field as the layout defines it.
        if(fullname != null && !fullname.isEmpty()){
            mFullnameEditText.setText(fullname);
        }

        // The watcher is attached after setText, so prefilling the stored value does not trigger a
        // save.
        mFullnameEditText.addTextChangedListener(new SettingsTextViewWatcher(TAG_FULLNAME));

        mEmailEditText = (EditText) findViewById(R.id.settings_email_edittext);

        String userMail = userInfo.getEmail();
        if(userMail != null && !userMail.isEmpty()){
            mEmailEditText.setText(userMail);
        }

        mEmailEditText.addTextChangedListener(new SettingsTextViewWatcher(TAG_EMAIL));

        Button mChooseDeviceButton = (Button) findViewById(R.id.settings_choose_device_btn);
        mChooseDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device list in its normal mode; the state travels as an intent extra
                // keyed by a string resource.
                showDeviceListPage(DBDeviceListActivity.DeviceListActivityState.WT_NORMAL);
            }
        });

        Button mProductButton = (Button) findViewById(R.id.settings_our_product_btn);
        mProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example"));
                startActivity(browserIntent);
            }
        });

        Button mFAQButton = (Button) findViewById(R.id.settings_faq_btn);
        mFAQButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/faqs/"));
                startActivity(browserIntent);
            }
        });

        Button mSupportButton = (Button) findViewById(R.id.settings_support_btn);
        mSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupportEmail();
            }
        });
    }

    public void showDeviceListPage(DBDeviceListActivity.DeviceListActivityState state) {
        Intent intent = new Intent(this, DBDeviceListActivity.class);
        intent.putExtra(getString(R.string.key_db_device_list_activity_state), state);
        startActivityForResult(intent, 384);
    }

    public void sendSupportEmail() {
        // ACTION_SENDTO with a bare mailto: URI limits matching apps to email clients; the
        // recipients come from a string-array resource.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setData(Uri.parse("mailto:"));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.db_support_recipients));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Yo! Example Team");

        // resolveActivity returns null when no installed app can handle the intent, and starting
        // it anyway would throw ActivityNotFoundException, so that case is only logged.
        if (mailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mailIntent);
        } else {
            Log.d("SETTINGS SUPPORT MAIL", "Mail Activity Not Found");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar carries only the home arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();

        switch (id) {
            // The home arrow closes the screen with RESULT_CANCELED and reports the event as
            // handled.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * One instance per edit field; as an inner class it reads the activity's fields and tags
     * directly.
     */
    class SettingsTextViewWatcher implements TextWatcher{
        /**
         * Untrimmed field text captured just before each edit and compared against the trimmed
         * text after it.
         */
        private String textBeforeChange;
        private int TAG;
        public SettingsTextViewWatcher(int tag){
            this.TAG = tag;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            if(TAG == TAG_FULLNAME){
                // Reads the field itself rather than charSequence; at this point both still hold
                // the text before the edit.
                textBeforeChange = mFullnameEditText.getText().toString();
            } else if (TAG == TAG_EMAIL){
                textBeforeChange = mEmailEditText.getText().toString();
            }

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(TAG == TAG_FULLNAME){
                String textAfterChange = mFullnameEditText.getText().toString();
                textAfterChange = textAfterChange.trim();

                // Saves only when the trimmed text differs from the text before. With a stored
                // "Ann", typing a trailing space gives "Ann ", which trims to "Ann" and equals the
                // text before, so nothing is written. Deleting the last letter instead saves "An".
                if (!textAfterChange.equals(textBeforeChange)) {
                    DBDataManager.getInstance().updateUserFullName(textAfterChange);
                }
            } else if (TAG == TAG_EMAIL){
                String textAfterChange = mEmailEditText.getText().toString();
                textAfterChange = textAfterChange.trim();

                if (!textAfterChange.equals(textBeforeChange)) {
                    // Same rule as the name branch, so the trimmed email is written on each
                    // keystroke that changes it.
                    DBDataManager.getInstance().updateUserEmail(textAfterChange);
                }
            }

        }
    }
}
