/*
 * Drives a text-to-Bluetooth-printer screen: the user picks a paired device, a worker thread opens
 * an RFCOMM socket to it, and the print, feed and test buttons write bytes straight to that
 * socket's output stream. Before printing, buildPrintContent and encodePrintContent read the setup
 * JSON file to add a formatted date, repeat the text for extra copies and encode it with a chosen
 * charset. The setup file is read fresh from disk by getSetup on each use and must be written back
 * with saveSetup for changes to last. Worker threads report back through the main-thread handler,
 * whose PrintMessageCallback shows toasts and resets the UI. A separate init file holds the chosen
 * language, which onCreate applies before inflating the layout.
 */
package com.calmeto.bluetoothprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.print.handler.CopiesResetHandler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnmappableCharacterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Runnable {

    /**
     * Runs on the main looper because the handler field is created while the activity is
     * constructed; it branches on the message's obj string, so every sender must set obj to a
     * non-null value.
     */
    public class PrintMessageCallback implements android.os.Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // The two print-failure cases return early and skip the progressDialog.dismiss()
            // below, since printing does not open a progress dialog.
            if(msg.obj.equals("Print_Failed1")){
                Toast.makeText(MainActivity.this,getString(R.string.print_failed), Toast.LENGTH_LONG).show();
                 return true;
            }else
            if(msg.obj.equals("Print_Failed0")){
                Toast.makeText(MainActivity.this,getString(R.string.print_failed_encoding), Toast.LENGTH_LONG).show();
                     return true;
            }else if(msg.obj.equals("Connection Failed"))
            {
                // Sent by run() when connecting fails: it undoes the device label and button text
                // that onActivityResult set before the connect attempt finished.
                deviceDetailsView.setText(getString(R.string.none));
                findButton.setText(getString(R.string.find_device));
            }else if(msg.obj.equals("DisablePrintIcon"))
            {
                View iconView = findViewById(R.id.printCountIcon);
                iconView.setVisibility(View.GONE);
            }
            // Reached for "Connection Failed", "DisablePrintIcon" and any other text such as the
            // "DeviceConnected " success message; that text is then shown raw as a toast.
            progressDialog.dismiss();
            // display response data (raw)
            Toast.makeText(MainActivity.this,msg.obj.toString(), Toast.LENGTH_LONG).show();
            return true;
        }


    }

    /**
     * Service record UUID handed to createInsecureRfcommSocketToServiceRecord in run() to open the
     * printer's RFCOMM channel.
     */
    public UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set by launchDeviceSelection and used again in onActivityResult and run(), so a device can
     * only be resolved after selection has been launched.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Written by the worker thread in run() and read by the click handlers and the disconnect
     * receiver; a non-null value does not mean it is connected, so writers also check
     * isConnected().
     */
    public BluetoothSocket bluetoothSocket;
    public BluetoothDevice bluetoothDevice;

    /**
     * Created in onActivityResult when a device is chosen and dismissed by the handler callback
     * once the connect attempt reports back.
     */
    public ProgressDialog progressDialog;
    public TextView deviceDetailsView;
    public Button findButton;
    public Button printButton;
    public EditText printContentField;
    /**
     * The keys below name fields of the setup JSON object kept in SETUP_FILE_NAME; the three .bt
     * names are files in the app's private files directory.
     */
    public static final String MyPrefs = "MyPrefs";
    public static final String NO_COPIES = "NO_COPIES";
    public static final String NO_COPIES_TYPE = "NO_COPIES_TYPE";
    public static final String DATE_FORMAT = "DATE_FORMAT";
    public static final String DATE_FORMAT_POSITION = "DATE_FORMAT_POSITION";
    public static final String PRINT_CONTENT_FILE = "content.bt";
    public static final String SETUP_FILE_NAME = "setup.bt";
    public static final String INIT_FILE_NAME = "Init.bt";
    public static final String SHOW_BANNER = "SHOW_BANNER";
    public static final String ENCODE_FORMAT = "ENCODE_FORMAT";
    /**
     * Shared by the help, API help and what's-new dialogs; it holds whichever dialog was created
     * last.
     */
    public AlertDialog dialog;
    public static final String ENCODE_TYPE = "ENCODE_TYPE";

    public static final String VERSION_NAME = "VERSION_NAME";
    /**
     * Alias of the activity itself, used wherever a Context is needed, including inside anonymous
     * listeners.
     */
    public Context context = this;
    public static final String SHOW_PASTE_BUTTON = "SHOW_PASTE_BUTTON";


    public FirebaseAnalytics firebaseAnalytics;
    public Spinner fontSizeSpinner;
    public AdView adView;

    /**
     * Static entry point called from the find and print buttons: with no adapter it only warns;
     * with Bluetooth off it asks the system to enable it (request code 2); otherwise it opens
     * BTListActivity for a result (request code 1). onActivityResult handles both codes.
     */
    public static void launchDeviceSelection(MainActivity mainActivity){
        mainActivity.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mainActivity.bluetoothAdapter == null)
        {
            Toast.makeText(mainActivity,mainActivity.getString(R.string.no_bluetooth_adapter), Toast.LENGTH_LONG).show();
        } else {
            if (!mainActivity.bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mainActivity.startActivityForResult(enableBtIntent, 2);
            } else
            {
                Intent i = new Intent(mainActivity, BTListActivity.class);
                mainActivity.startActivityForResult(i, 1);
            }
        }
    }
    /**
     * Applies the saved print options to the text in two steps, date first and copies second, so
     * each copy carries the date. Missing keys leave the text unchanged; a key holding a
     * non-numeric value makes getInt throw JSONException to the caller.
     */
    public static String buildPrintContent(MainActivity mainActivity,String printContent) throws JSONException {
        JSONObject setupJsonObject = mainActivity.getSetup();
        if(setupJsonObject.has(DATE_FORMAT)) {

            // Index 0 of the date format array means no date, which is why onConfig lists that
            // entry as raw text instead of a formatted preview.
            if(setupJsonObject.getInt(DATE_FORMAT)!=0){
                String[] formatArray =  mainActivity.getResources().getStringArray(R.array.date_format_array);
                SimpleDateFormat sdf = new SimpleDateFormat(formatArray[setupJsonObject.getInt(DATE_FORMAT)], Locale.US);
                String currentDate = sdf.format(new Date());
                // With no position saved, no date is added at all, even when a format is chosen.
                if(setupJsonObject.has(DATE_FORMAT_POSITION)){
                    if(setupJsonObject.getString(DATE_FORMAT_POSITION).equals(FORMAT_POSITION.STARTING.name())){
                        printContent = currentDate + "\n" + printContent;
                        mainActivity.logEvent("","print Conf format:"+setupJsonObject.getInt(DATE_FORMAT)+"pos:s","");
                    }else{
                        printContent = printContent + "\n" + currentDate;
                        mainActivity.logEvent("","print Conf format:"+setupJsonObject.getInt(DATE_FORMAT)+"pos:e","");
                    }
                }
            }
        }
        if(setupJsonObject.has(NO_COPIES)) {

            if(setupJsonObject.getInt(NO_COPIES)!=0){

               // NO_COPIES is the spinner position, so it counts extra copies: with 2 the loop
               // runs twice and "A" becomes "A\n\n\nA\n\n\nA", three copies separated by three
               // newlines.
               int copies =     setupJsonObject.getInt(NO_COPIES);

               String tempContent =   printContent;

                for (int i=0; i<copies; i++){
                    tempContent = tempContent +"\n\n\n" +printContent;
                }
                printContent = tempContent;
                // A one-time setting is cleared and saved before this print returns, so the next
                // print has a single copy; the comparison works because onConfig stores the enum,
                // which the JSON writes out as its name.
                if(setupJsonObject.has(NO_COPIES_TYPE)) {
                    if(setupJsonObject.getString(NO_COPIES_TYPE).equals(COPIES_TYPE.ONE_TIME.name())){
                        setupJsonObject.put(NO_COPIES,0);
                        mainActivity.saveSetup(setupJsonObject);
                        // buildPrintContent runs on the print worker thread, so the message with
                        // what = 1 is posted to a handler on the main looper instead of touching
                        // views here.
                        android.os.Handler handler = new CopiesResetHandler(mainActivity, Looper.getMainLooper());
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
                mainActivity.logEvent("","print Conf nocop:"+copies,"");
            }
        }
        return printContent;
    }
    /**
     * Returns the bytes written to the printer. With an ENCODE_FORMAT saved, the text is encoded
     * with that charset; without one, String.getBytes() uses the platform default charset.
     */
    public static byte[] encodePrintContent(MainActivity mainActivity,String printContent) throws UnsupportedEncodingException, CharacterCodingException {
        JSONObject setupJsonObject = mainActivity.getSetup();

        String cs = "UTF-8";

        boolean hasFormat = true;
        // If reading the key throws, cs stays "UTF-8" but hasFormat stays true, so the strict path
        // below is used with that charset.
        try {
            if(setupJsonObject.has(ENCODE_FORMAT)) {
                cs = setupJsonObject.getString(ENCODE_FORMAT);

            }else{
                hasFormat = false;
            }
        }catch (Exception e){
            // keep the default charset
        }


        final byte[] isoBytes ;
        if(hasFormat){
            // An unknown charset name makes Charset.forName throw a runtime exception, which
            // reaches the print thread's generic catch and shows the general print-failed message.
            Charset charset = Charset.forName(cs);
            // The encode-then-decode round trip uses fresh coders that report errors, so a
            // character the charset cannot represent throws UnmappableCharacterException; the
            // print thread catches that type separately and shows the encoding message.
            CharBuffer data = charset.newDecoder().decode(charset.newEncoder().encode(CharBuffer.wrap(printContent)));
            isoBytes =  data.toString().getBytes(cs);
        }else{
            isoBytes = printContent.getBytes();
        }
        return isoBytes;
    }


    /**
     * Where buildPrintContent puts the date: STARTING prepends it, anything else appends it.
     */
    public enum FORMAT_POSITION {
        STARTING,
        ENDING
    }

    /**
     * ONE_TIME copies are reset after one print and at startup; ALL_TIME copies persist and show
     * the copy-count badge.
     */
    public enum COPIES_TYPE {
        ONE_TIME,
        ALL_TIME
    }




    /**
     * Overwrites the named file in the private files directory, since FileWriter truncates it; an
     * IOException is only printed, so callers cannot tell that the save failed.
     */
    public final void saveFile(String fileName, String content){
        try {
            File path = context.getFilesDir();
            File file = new File(path, fileName);
            FileWriter writer = new FileWriter(file);
            writer.write(content);
            writer.close();
        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the device list and 2 the enable-Bluetooth prompt, both started by
        // launchDeviceSelection.
        switch(requestCode){
            case 1://sub activity result

                if(resultCode== RESULT_OK)
                {
                    // BTListActivity is expected to return the chosen device's address in the
                    // "DeviceAddress" extra; a RESULT_OK without it would leave address null.
                    String address = data.getExtras().getString("DeviceAddress");
                    Log.v("TAG", "Coming incoming address " + address);

                    bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
                    progressDialog = ProgressDialog.show(this, null,
                            bluetoothDevice.getName() + " : " + bluetoothDevice.getAddress(), true, true);
                    // Connecting blocks, so run() is started on its own thread; it reports success
                    // or failure through the handler, which then dismisses the progress dialog.
                    new Thread(this).start();

                    // The label and button change right away, before the connection is made; a
                    // failed connect resets them through the "Connection Failed" message.
                    deviceDetailsView.setText(bluetoothDevice.getName()+"["+address+"]");
                    findButton.setText(getString(R.string.clear_device));
                }
                break;
            case 2:
                        if(resultCode == Activity.RESULT_OK){
                            // Once the user turns Bluetooth on, the device list opens directly
                            // instead of repeating the adapter checks.
                            startActivityForResult(new Intent(this,BTListActivity.class),1);
                        }else {
                            Toast.makeText(this,getString(R.string.device_not_connected), Toast.LENGTH_LONG).show();
                        }
        }
    }

    public void onClear(View view){
        printContentField.setText("");
        logEvent("","text cleared clicked","");
    }

    /**
     * Builds and shows the print-settings dialog: current values are read from the setup file into
     * the controls, and the Save button writes all of them back in one saveSetup call.
     */
    public void onConfig(View view) {

        final JSONObject setupJsonObject = getSetup();

        final View configView = LayoutInflater.from(this.context).inflate(R.layout.config_print, null);
        final Spinner dateSpinner =(Spinner) configView.findViewById(R.id.dateValueSpinner);
        final Spinner printCountSpinner =(Spinner) configView.findViewById(R.id.printCountSpinner);
        final Spinner encodeTypesSpinner =(Spinner) configView.findViewById(R.id.encodeTypes);
        CheckBox pasteCheckBox = (CheckBox) configView.findViewById(R.id.pasteCheckbox);
        RadioGroup dateRadioGroup = (RadioGroup) configView.findViewById(R.id.dateRadioGroup);
        RadioGroup copyRadioGroup = (RadioGroup) configView.findViewById(R.id.copyRadioGroup);
        // getString throws JSONException when the key is missing, so each catch picks the default
        // choice for a fresh setup file.
        try{
            if(setupJsonObject.getString(NO_COPIES_TYPE).equals(COPIES_TYPE.ALL_TIME.name())){
                copyRadioGroup.check(R.id.multiTimePrint);
            }else{
                copyRadioGroup.check(R.id.oneTimePrint);
            }
        }catch (Exception e){
            copyRadioGroup.check(R.id.oneTimePrint);
        }
        try{
            if(setupJsonObject.getString(DATE_FORMAT_POSITION).equals(FORMAT_POSITION.ENDING.name())){
                dateRadioGroup.check(R.id.formulaEnding);
            }else{
                dateRadioGroup.check(R.id.formulaStarting);
            }
        }catch (Exception e){
            dateRadioGroup.check(R.id.formulaStarting);
        }
        try{
            if(setupJsonObject.getBoolean(SHOW_PASTE_BUTTON)){
                pasteCheckBox.setChecked(true);
            }else{
                pasteCheckBox.setChecked(false);
            }
        }catch (Exception e){
            pasteCheckBox.setChecked(false);
        }
        // Encoding spinner position 1 reveals the custom charset field and fills it with the saved
        // ENCODE_FORMAT; other positions hide it.
        encodeTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                LinearLayout encodeExtra = (LinearLayout)configView.findViewById(R.id.encodeFormatLayout);
                if(position==1)
                {
                    encodeExtra.setVisibility(View.VISIBLE);
                    TextView encodeLabel =  (TextView) configView.findViewById(R.id.encodelabel);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        encodeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.help_white, 0);
                    }
                    if(setupJsonObject.has(ENCODE_FORMAT)) {
                        EditText encodeValueEditText = (EditText) configView.findViewById(R.id.encodeValue);
                        try {
                            encodeValueEditText.setText(setupJsonObject.getString(ENCODE_FORMAT));
                        }catch (Exception ex){
                                encodeValueEditText.setText("UTF-8");
                        }
                    }
                }else{
                    encodeExtra.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The first entry is shown as its raw text because index 0 means no date; every other
        // entry is shown as today's date in that format as a preview.
        ArrayList<String> dateArrayList = new ArrayList<>();
        String[] formatArray =  getResources().getStringArray(R.array.date_format_array);
        dateArrayList.add(formatArray[0]);
        SimpleDateFormat sdf;
        for(int i= 1; i < formatArray.length; i++){
            sdf = new SimpleDateFormat(formatArray[i], Locale.US);
            String currentDate = sdf.format(new Date());
            dateArrayList.add(currentDate);
        }
        ArrayAdapter dateSpinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,dateArrayList);
        dateSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dateSpinnerArrayAdapter);

        // Position p means p extra copies, so position 0 ("1") prints once and position 9 ("10")
        // prints ten times.
        List<String> printCountList = Arrays.asList("  1  ","  2  ","  3  ","  4  ","  5  ","  6  ","  7  ","  8  ","  9  ","  10  ");
        ArrayAdapter printCountSpinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,printCountList);
        printCountSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printCountSpinner.setAdapter(printCountSpinnerArrayAdapter);

        List<String> encodeTypes = Arrays.asList(getResources().getStringArray(R.array.encode_type_array));
        ArrayAdapter encodeTypeArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,encodeTypes);
        encodeTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        encodeTypesSpinner.setAdapter(encodeTypeArrayAdapter);

        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.context);

        final TextView followUs =(TextView) configView.findViewById(R.id.followus);
        // Opens a fixed profile page through ACTION_VIEW in whichever app handles the link.
        followUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://twitter.com/example"));
                startActivity(i);
            }
        });
        builder.setView(configView);
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                // A position above 0 shows the badge with the chosen label, for example position 2
                // shows "  3  ".
                final int printValue =   printCountSpinner.getSelectedItemPosition();
                if( printValue >0) {
                    TextView iconView = (TextView) findViewById(R.id.printCountIcon);
                    iconView.setText(printCountSpinner.getSelectedItem().toString());
                    iconView.setVisibility(View.VISIBLE);
                }else{
                    View iconView = findViewById(R.id.printCountIcon);
                    iconView.setVisibility(View.GONE);
                }
                    int encodeType = encodeTypesSpinner.getSelectedItemPosition();
                    // Only position 1 stores a custom charset; choosing any other type removes it
                    // so encodePrintContent falls back to the default getBytes().
                    if(encodeType==1){
                        EditText encode = (EditText) configView.findViewById(R.id.encodeValue);

                        setupJsonObject.put(ENCODE_FORMAT,encode.getText());

                    }else if(setupJsonObject.has(ENCODE_FORMAT)){
                        setupJsonObject.remove(ENCODE_FORMAT);
                    }
                    setupJsonObject.put(ENCODE_TYPE,encodeType);
                    boolean pasteButton =   pasteCheckBox.isChecked();
                    // The paste button changes on screen at once; the saved flag restores it in
                    // onCreate.
                    setPasteButtonVisible( pasteButton);
                    setupJsonObject.put(SHOW_PASTE_BUTTON,pasteButton);
                    setupJsonObject.put(NO_COPIES,printValue);
                    setupJsonObject.put(DATE_FORMAT,dateSpinner.getSelectedItemPosition());

                    RadioGroup copyRadioGroup = (RadioGroup) configView.findViewById(R.id.copyRadioGroup);
                    COPIES_TYPE copiesType;
                    if(copyRadioGroup.getCheckedRadioButtonId() == R.id.oneTimePrint) {
                        copiesType = COPIES_TYPE.ONE_TIME;
                    }else{
                        copiesType = COPIES_TYPE.ALL_TIME;
                    }
                    setupJsonObject.put(NO_COPIES_TYPE,copiesType);
                    RadioGroup dateRadioGroup = (RadioGroup) configView.findViewById(R.id.dateRadioGroup);

                    FORMAT_POSITION position;
                    if(dateRadioGroup.getCheckedRadioButtonId() == R.id.formulaStarting) {
                        position = FORMAT_POSITION.STARTING;
                    }else{
                        position = FORMAT_POSITION.ENDING;
                    }
                    setupJsonObject.put(DATE_FORMAT_POSITION,position);
                    // One save writes every option together; any exception before this line leaves
                    // the file unchanged and is only logged.
                    saveSetup(setupJsonObject);
                } catch (Exception e) {
                    Log.e("Error","Error while saving config"+e.getMessage()+"Trace"+e.getStackTrace());
                }
            }
        });
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            followUs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter, 0, 0, 0);
        }
        // All three selections share one try, so if DATE_FORMAT is missing, for example on a fresh
        // setup, all three reset to 0 even when later keys exist.
        try {
            dateSpinner.setSelection(setupJsonObject.getInt(DATE_FORMAT));
            printCountSpinner.setSelection(setupJsonObject.getInt(NO_COPIES));
            encodeTypesSpinner.setSelection(setupJsonObject.getInt(ENCODE_TYPE));

        }catch (Exception ex){
            dateSpinner.setSelection(0);
            printCountSpinner.setSelection(0);
            encodeTypesSpinner.setSelection(0);
        }

        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        JSONObject initJsonObject = null;
        try {
            // readFile returns "" for a missing file, which the JSONObject constructor rejects, so
            // a first run takes the catch and uses an empty object.
            initJsonObject = new JSONObject(readFile(INIT_FILE_NAME));

        }catch(Exception e){
            Log.e("MainActivity", "Error in getInitSetup methos" + e.getMessage());
            initJsonObject = new JSONObject();
        }
        try{
            if(initJsonObject.has("lang")){
                String lang = initJsonObject.getString("lang");
                Locale locale;
                // Language tags with a region use Android's resource style: "pt-rBR" splits on
                // "-r" into "pt" and "BR" and gives Locale("pt", "BR").
                if(lang.contains("-r")){
                    String[] langParts=lang.split("-r");
                    locale = new Locale(langParts[0],langParts[1]);
                }else{
                    locale = new Locale(lang);
                }

                Locale.setDefault(locale);
                Configuration config = getBaseContext().getResources().getConfiguration();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        getSharedPreferences(MyPrefs, Context.MODE_PRIVATE);
        JSONObject setupJsonObject = getSetup();
        // Initialise the Mobile Ads SDK once per process
        MobileAds.initialize(this.context, "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        printContentField = (EditText) findViewById(R.id.print_content);
        deviceDetailsView = (TextView) findViewById(R.id.device_details);
        findButton = (Button) findViewById(R.id.Find);
        // The button toggles on its own text: with the clear text showing and a socket present it
        // closes the socket and resets the labels; in every other case it starts device selection.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findButton.getText().equals(getString(R.string.clear_device))&&bluetoothSocket!=null){
                    try {
                        bluetoothSocket.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    findButton.setText(getString(R.string.find_device));
                    deviceDetailsView.setText(getString(R.string.none));
                    logEvent("","Clear Device Clicked","");

                }else {
                    launchDeviceSelection(MainActivity.this);
                }
            }
        });
         JSONObject printContent = null;
        try {
            // Saved text is a JSON object with a "content" field, the shape onSave writes; a
            // missing or unreadable file leaves the field empty.
            printContent =  new JSONObject(readFile(PRINT_CONTENT_FILE));
            printContentField.setText(printContent.getString("content"));
        }catch(Exception e){
            Log.e("JSON Parse","Error while parse Print content file" + e.getMessage());
        }

        try {
            if (setupJsonObject.has(NO_COPIES) && setupJsonObject.getInt(NO_COPIES) > 0) {
                // ALL_TIME copies carry over and show the badge with the total count, for example
                // NO_COPIES 2 shows "  3  "; ONE_TIME copies are cleared on startup so they do not
                // outlive the session.
                if(setupJsonObject.has(NO_COPIES_TYPE)
                        && setupJsonObject.getString(NO_COPIES_TYPE).equals(COPIES_TYPE.ALL_TIME.name())){
                    TextView iconView = (TextView) findViewById(R.id.printCountIcon);
                    iconView.setText("  "+String.valueOf(setupJsonObject.getInt(NO_COPIES) + 1)+"  ");
                    iconView.setVisibility(View.VISIBLE);
                }else{
                    setupJsonObject.put(NO_COPIES, 0);
                    saveSetup(setupJsonObject);
                }
            }

            if(setupJsonObject.has(SHOW_PASTE_BUTTON)){
                setPasteButtonVisible(setupJsonObject.getBoolean(SHOW_PASTE_BUTTON));
            }
        }catch (Exception e){
            View iconView = findViewById(R.id.printCountIcon);
            iconView.setVisibility(View.GONE);
        }

        try {
            // A setup file lacking either key, such as on first launch, shows the what's-new
            // dialog once and stores "hide"; later launches show it again only when the stored
            // value is "show" and the stored version differs from the one written here.
            if (!setupJsonObject.has(SHOW_BANNER) || !setupJsonObject.has(VERSION_NAME)) {
                showWhatsNewDialog();
                setupJsonObject.put(SHOW_BANNER, "hide");
                setupJsonObject.put(VERSION_NAME, "1.7");
                saveSetup(setupJsonObject);
            } else if (setupJsonObject.getString(SHOW_BANNER).equals("show")
                    && !setupJsonObject.getString(VERSION_NAME).equals("1.7")) {
                showWhatsNewDialog();
                setupJsonObject.put(VERSION_NAME, "1.7");
                saveSetup(setupJsonObject);
            }
        }catch (Exception e) {
            Log.e("Banner","Not able to show Banner" + e.getMessage()+"Strace"+e.getStackTrace());
        }
        printButton = (Button) findViewById(R.id.print);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing needs a connected socket and non-blank text; otherwise the user is
                // told, and a missing connection also reopens device selection.
                if(bluetoothSocket!=null&&bluetoothSocket.isConnected()) {
                    if(printContentField.getText().toString().trim().length()>0) {
                        // The socket write and the file read in buildPrintContent run off the main
                        // thread; results reach the UI only through handler messages.
                        new Thread() {
                            public void run() {
                                try {
                                    String printContent = printContentField.getText().toString();
                                    String printContentTemp = buildPrintContent(MainActivity.this,printContent);
                                    // Options are applied before encoding, and the two trailing
                                    // newlines are added to the whole result, after any date or
                                    // copies.
                                    final byte[] isoBytes = encodePrintContent(MainActivity.this,printContentTemp+"\n\n");

                                    bluetoothSocket.getOutputStream().write(isoBytes);
                                    logEvent("","Print done","");

                                }catch (UnmappableCharacterException e){
                                    Log.e("MainActivity", "Error while printing", e);
                                    Message message = new android.os.Message();
                                    message.obj = "Print_Failed0";
                                    message.arg1 = 1;
                                    handler.sendMessage(message);
                                    logEvent("","Print Failed Character Excep","");
                                }catch (Exception e) {
                                    Log.e("MainActivity", "Error while printing", e);
                                    Message message = new android.os.Message();
                                    message.obj = "Print_Failed1";
                                    message.arg1 = 1;
                                    handler.sendMessage(message);
                                    logEvent("","Print Failed","");
                                }

                            }
                        }.start();
                    }else{
                        Toast.makeText(context, getString(R.string.nothing_to_print), Toast.LENGTH_LONG).show();
                    }

                }else {
                    Toast.makeText(context,getString(R.string.device_not_connected), Toast.LENGTH_LONG).show();
                    launchDeviceSelection(MainActivity.this);
                }
            }
        });

        fontSizeSpinner =(Spinner) findViewById(R.id.fontSize);

        List<String> fontArrayList = new ArrayList<>();
        fontArrayList.add(" 1 ");
        fontArrayList.add(" 2 ");
        fontArrayList.add(" 3 ");
        fontArrayList.add(" 4 ");
        fontArrayList.add(" 5 ");
        fontArrayList.add(" 6 ");
        fontArrayList.add(" 7 ");
        fontArrayList.add(" 8 ");
        fontArrayList.add(" 9 ");
        fontArrayList.add(" 10 ");

        ArrayAdapter fontSpinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,fontArrayList);
        fontSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSizeSpinner.setAdapter(fontSpinnerArrayAdapter);
        fontSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Text size grows in steps of 2 from 18: position 0 gives 18 and position 9 gives
                // 36. It changes only the on-screen field, not the bytes sent to the printer.
                printContentField.setTextSize(18 + (position*2));
                logEvent("","Font Size "+position,"");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both actions go to the same receiver, but it acts on ACTION_ACL_DISCONNECTED alone; the
        // registrations are paired with the unregister in onDestroy.
        IntentFilter disconnectRequestedFilter = new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        IntentFilter disconnectedFilter = new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.registerReceiver(disconnectReceiver, disconnectRequestedFilter);
       this.registerReceiver(disconnectReceiver, disconnectedFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(disconnectReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setup_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Writes one newline to advance the paper; unlike printing, this write runs on the main
     * thread.
     */
    public void onFeed(View view){
        if(bluetoothSocket!=null&&bluetoothSocket.isConnected()) {
            try {
                bluetoothSocket.getOutputStream().write("\n".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            logEvent("","onFeed","");
        }else {
            Toast.makeText(context,getString(R.string.device_not_connected), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Lets a button open the font size spinner's drop-down as if the spinner itself were tapped.
     */
    public void onFont(View view){
        this.fontSizeSpinner.performClick();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
       // The API help and help items show asset pages in a dialog after readAssetText resolves
       // their @string/ references; links tapped there open outside the app through ACTION_VIEW.
       if (id == R.id.apihlep) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Html.fromHtml("<font color='#EEEEEE'>"+context.getString(R.string.apihelp)+"</font><br/>"));
            final WebView webView = new WebView(context.getApplicationContext());
            WebSettings ws =  webView.getSettings();
            ws.setJavaScriptEnabled(true);
            String data = readAssetText(context,"api_help.html");
            webView.loadData(data, "text/html; charset=UTF-8", null);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }
            });
            builder.setView(webView);
            builder.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            logEvent("","API Help opened","");
           dialog = builder.create();
           try {
               dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
           }catch(Exception e){
               Log.e("MainActivity", "Error while opening Alert box",e);
           }
           dialog.show();

            // Only this branch returns true itself; every other item falls through to the super
            // call at the end.
            return true;
        } else if (id == R.id.btLink) {
            try {
                logEvent("","Adv app opened","");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.examplecorp.app.btprinter")));
            } catch (Exception anfe) {
                Toast.makeText(context, getString(R.string.play_store_not_found), Toast.LENGTH_LONG).show();
            }
        }else if (id == R.id.help) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Html.fromHtml("<font color='#EEEEEE'>"+context.getString(R.string.help)+"</font>"));
            final WebView webView = new WebView(context.getApplicationContext());
            WebSettings ws =  webView.getSettings();
            ws.setJavaScriptEnabled(true);
            String data = readAssetText(context,"help.html");
            webView.loadData(data, "text/html; charset=UTF-8", null);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }
            });
            builder.setView(webView);
            builder.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                   dialog.dismiss();
                }
            });
            dialog = builder.create();
            try {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            }catch(Exception e){
                Log.e("MainActivity", "Error while opening Alert box",e);
            }
            dialog.show();
            logEvent("","Help opened","");

        }else if (id == R.id.rate) {
            try {
                logEvent("","Rate opened","");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.examplecorp.bluetoothprint")));
            } catch (Exception anfe) {
                Toast.makeText(context, getString(R.string.play_store_not_found), Toast.LENGTH_LONG).show();
            }
        }else if (id == R.id.language) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(Html.fromHtml("<font color='#EC407A'>"+context.getString(R.string.change_language)+"</font>"));
            String[] types = {"English","தமிழ் (Tamil)","Spanish (Español)","Indonesian","Japanese (日本語)","Malay","Portuguese (Português - Brazil)","Portuguese (Português - Portugal)","Bengali(বাংলা)"};
            // List positions map to language tags in the order of the types array; the init file
            // is rewritten holding only the new tag, and the activity restarts so onCreate applies
            // it.
            builder.setItems(types, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        JSONObject initJsonObject = new JSONObject();
                        switch (which) {
                            case 0:
                                initJsonObject.put("lang", "en");
                                break;
                            case 1:
                                initJsonObject.put("lang", "ta");
                                break;
                            case 2:
                                initJsonObject.put("lang", "es");
                                break;
                            case 3:
                                initJsonObject.put("lang", "in");
                                break;
                            case 4:
                                initJsonObject.put("lang", "ja");
                                break;
                            case 5:
                                initJsonObject.put("lang", "ms");
                                break;
                            case 6:
                                initJsonObject.put("lang", "pt-rBR");
                                break;
                            case 7:
                                initJsonObject.put("lang", "pt-rPT");
                                break;
                            case 8:
                                initJsonObject.put("lang", "bn");
                                break;
                        }
                        logEvent("","language Changed "+which,"");

                        saveFile(INIT_FILE_NAME,initJsonObject.toString());
                        Intent i = new Intent(context, MainActivity.class);
                        startActivity(i);
                        finish();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Inserts the clipboard's first item at the cursor and moves the cursor to the end of the
     * inserted text. A missing clip throws NullPointerException, which shows a toast and still
     * logs the event; other exceptions show the toast and return before logging.
     */
    public void onPaste(View view){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        try {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            CharSequence text = item.getText();
            int textPosition = printContentField.getSelectionStart();
            String previousText =printContentField.getText().toString();
            StringBuffer buff;

            buff = new StringBuffer(previousText);
            buff.insert(textPosition, text);
            printContentField.setText(buff.toString());

            printContentField.setSelection(textPosition + text.length());
        }catch(NullPointerException ex){
            Toast.makeText(context, getString(R.string.no_text_paste), Toast.LENGTH_SHORT).show();
        }catch(Exception ex){
            Toast.makeText(context, getString(R.string.no_text_paste), Toast.LENGTH_SHORT).show();
            return;
        }
        logEvent("","text paste clicked","");
    }


    /**
     * Stores the field's text in the same JSON shape that onCreate reads back, replacing any
     * earlier save.
     */
    public void onSave(View view){
        String content =   printContentField.getText().toString();
        if(content.isEmpty()){
            content = "";
        }
        try {

            JSONObject printContentJSON = new JSONObject();
            printContentJSON.put("content",content);
            saveFile(PRINT_CONTENT_FILE,printContentJSON.toString());
            Toast.makeText(context, getString(R.string.saved_successfully), Toast.LENGTH_LONG).show();
            logEvent("","text save clicked","");
        }catch (Exception ex){
            Log.d("TAG","Error while writing print content"+ex.getStackTrace());
            logEvent("","text save Error","");
        }
    }

    public void onShowEncodingHelp(View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/encoding-help/")));
        logEvent("","encodingLinkClicked","");



    }

    /**
     * Sends a fixed sample of letters, digits and symbols as UTF-8 on a worker thread, ignoring
     * the saved date, copy and encoding options; errors are only logged and the event is logged
     * either way.
     */
    public void onTestPrint(View view){
        if(bluetoothSocket!=null&&bluetoothSocket.isConnected()) {
            new Thread() {

                public void run() {
                    try {
                        final byte[] isoBytes = "ExampleCorp.bluetoothPrint \n \n Test Print \n\n  ABCDEDGHIJKLMNOPQRSTUVWXYZ \n\n 0123456789 \n\n abcdedghijklmnopqrstuvwxyz \n\n!@#$%^&*()_+-={}[]|:,<>?".getBytes(Charset.forName("UTF-8"));
                        bluetoothSocket.getOutputStream().write(isoBytes);
                    } catch (Exception e) {
                        Log.e("MainActivity", "Exe ", e);
                    }
                    logEvent("","onTest","");

                }
            }.start();
        }else {
            Toast.makeText(context, getString(R.string.device_not_connected), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void run() {
        try
        {
            bluetoothSocket = bluetoothDevice
                    .createInsecureRfcommSocketToServiceRecord(sppUuid);
            bluetoothAdapter.cancelDiscovery();
            bluetoothSocket.connect();
            Message message = new Message();
            message.obj = "DeviceConnected ";
            handler.sendMessage(message);
        }
        catch (IOException e)
        {
            Log.d("TAG", "CouldNotConnectToSocket", e);
            // The socket, if one was made, is closed and "Connection Failed" resets the device
            // label and the find button. The label was already set when the device was chosen,
            // before the connect finished.
            BluetoothSocket openSocket = bluetoothSocket;
            try
            {
                if (openSocket != null) {
                    openSocket.close();
                }
                Message message = new Message();
                message.obj = "Connection Failed";
                message.arg1 = 1;
                handler.sendMessage(message);
                Log.d("TAG", "SocketClosed");
            }
            catch (IOException ex1)
            {
                Log.d("TAG", "CouldNotCloseSocket");
            }
        }
    }
    /**
     * Initialised during construction on the main thread, so its messages are handled there even
     * when sent from worker threads.
     */
    public android.os.Handler handler = new android.os.Handler( new PrintMessageCallback());

    /**
     * Returns the file's lines each followed by the line separator, or "" when the file is missing
     * or cannot be read; callers then treat "" as an empty setup.
     */
    public final String readFile(String filename) {
        File path = context.getFilesDir();
        File readFrom = new File(path, filename);
        if(readFrom.exists()){
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(readFrom));
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();

            while (line != null) {
                sb.append(line);
                sb.append(System.getProperty("line.separator"));
                line = reader.readLine();
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            Log.e("MainActivity", "Error in getFileContent methos" + e.getMessage());
            return "";
        }}else{

            return "" ;
        }
    }
    public String readAssetText(Context c, String strFileName) {
        String ret = "";
        try {
            InputStream inputStream = c.getAssets().open(strFileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            ret = new String(buffer);
        } catch (IOException e) {

        }

        ret = resolveStringResources(c,ret);
        return ret;
    }
    /**
     * Each call reads the file again and returns a new object, so edits are lost unless passed to
     * saveSetup; an unreadable or empty file yields an empty object.
     */
    public final JSONObject getSetup(){
        JSONObject setupJsonObject = null;
        try {
            setupJsonObject = new JSONObject(readFile(SETUP_FILE_NAME));

        }catch(Exception e){
            Log.e("MainActivity", "Error in getSetup methos" + e.getMessage());
            setupJsonObject = new JSONObject();
        }
        return setupJsonObject;
    }
    /**
     * Empty strings select defaults, so a call passing "" for name and event logs "select_content"
     * with the item text under "item_name".
     */
    public void logEvent(String name,String item_name,String event) {
        Bundle params = new Bundle();

        if(name.equals("")) {
            name = "item_name";
        }
        params.putString(name, item_name);

        if(event.equals("")) {
            event = "select_content";
        }
        firebaseAnalytics.logEvent(event, params);
    }



    public final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reacts only when the disconnected device equals the one chosen here, so other
            // devices dropping off leave the connection state untouched.
            if(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())
                    && bluetoothDevice != null && bluetoothDevice.equals(intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE))){
                try {
                    bluetoothSocket.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                findButton.setText(getString(R.string.find_device));
                deviceDetailsView.setText(getString(R.string.none));
                Toast.makeText(getApplicationContext(),"Device Disconnected",Toast.LENGTH_SHORT).show();
            }
        }


    };


    public  String resolveStringResources(Context context, String str) {
        Matcher m = Pattern.compile("@string/([A-Za-z0-9-_]*)").matcher(str);
        StringBuffer sb = new StringBuffer();
        while( m.find()) {
            int id = context.getResources().getIdentifier( m.group(1),"string", context.getPackageName());
            String to = id != 0 ? context.getString( id) : null;
            if( to == null) {
                to = m.group(1);
            }
            to = resolveStringResources( context, to);
            m.appendReplacement( sb, to);
        }
        m.appendTail( sb);
        return sb.toString();
    }


    /**
     * The row's weight sum moves together with the button: 10 when the paste button shows and 8
     * when it is gone.
     */
    public void setPasteButtonVisible(boolean visible){
        LinearLayout actionButtonsLayout =(LinearLayout) findViewById(R.id.action_buttons_layout);
        Button pasteButton =(Button) findViewById(R.id.pasteButton);
        if(visible){
            actionButtonsLayout.setWeightSum(10);
            pasteButton.setVisibility(View.VISIBLE);
        }else{
            actionButtonsLayout.setWeightSum(8);
            pasteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the whole setup file, so the object passed in must hold every key to keep, as
     * objects from getSetup do.
     */
    public final void saveSetup(JSONObject setupJsonObject) {
        saveFile(SETUP_FILE_NAME,setupJsonObject.toString());
    }
    public void showWhatsNewDialog(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Html.fromHtml("<font color='#EEEEEE'>"+context.getString(R.string.what_new)+"</font><br/>"));
        final WebView webView = new WebView(context.getApplicationContext());
        WebSettings ws =  webView.getSettings();
        ws.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/onBoarding.html");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        builder.setView(webView);
        builder.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        logEvent("","New Feature Opened","");
        dialog = builder.create();
        try {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        }catch(Exception e){
            Log.e("MainActivity", "Error while opening Alert box",e);
        }
        dialog.show();
    }
}
