/*
 * Drives MainActivity end to end under Robolectric. Each test writes the JSON setup and content
 * files into the app's files directory, starts the activity, then acts through its buttons, menu
 * items, dialogs and activity results. Bluetooth is the shadow adapter with two bonded printers.
 * Connecting and printing finish off the main thread, so helpers poll while idling the main looper
 * until a toast appears or the socket's output sink has bytes. Assertions read back what was saved
 * to disk, the views that changed, the toasts shown and the bytes the printer got.
 */
package com.calmeto.bluetoothprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tests usually skip driving BTListActivity and pass one of these addresses straight back as
     * the list's result.
     */
    private static final String FIRST = "00:11:22:33:44:01";
    private static final String SECOND = "00:11:22:33:44:02";

    private Context app;
    private BluetoothAdapter adapter;

    /**
     * Runs before every test: enables the adapter, names and bonds both devices, then writes the
     * setup file. A test that needs other settings writes the file again before starting, which
     * replaces the whole file.
     */
    @Before
    public void pairTwoPrinters() throws Exception {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(FIRST)).setName("PrinterA");
        shadowOf(adapter.getRemoteDevice(SECOND)).setName("PrinterB");
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(
                Arrays.asList(adapter.getRemoteDevice(FIRST), adapter.getRemoteDevice(SECOND))));
        // The What's new dialog is shown once; most tests start after it.
        write(MainActivity.SETUP_FILE_NAME, "{\"SHOW_BANNER\":\"hide\",\"VERSION_NAME\":\"1.7\"}");
    }

    // ---- helpers ----

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so it has read its
        // files and built its UI before the caller acts.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void write(String name, String content) throws IOException {
        // Files.write truncates what was there, so each call sets the whole file.
        Files.write(new File(app.getFilesDir(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject readJson(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 500 times, 10 ms apart, so about five seconds in all. Each round idles the main
     * looper so messages posted by background work get handled. The test fails if the condition
     * never holds.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses Find, hands the device list's answer back and waits for the connect thread. */
    private BluetoothSocket choose(MainActivity activity, String address) throws InterruptedException {
        activity.findButton.performClick();
        return answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent, address);
    }

    private BluetoothSocket answer(MainActivity activity, Intent request, String address) throws InterruptedException {
        // Clearing first makes the wait end on the toast this connection shows, whether success or
        // failure, and not on an older one.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("DeviceAddress", address));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Read after the toast, so the field holds whatever the connect attempt left there.
        return activity.bluetoothSocket;
    }

    /** What the printer received, once the print thread has written it. */
    private String printed(BluetoothSocket socket, String charset) throws Exception {
        // Bytes written to the shadow socket's output stream can be read back from here.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        waitFor(() -> {
            try {
                return sink.available() > 0;
            } catch (IOException e) {
                // BooleanSupplier cannot throw checked exceptions, so the IOException is wrapped
                // in an unchecked error.
                throw new AssertionError(e);
            }
        });
        // Takes exactly what is available once bytes first appear and decodes it with the charset
        // the test expects the print to use.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, charset);
    }

    private String printText(String setup, String text, String charset) throws Exception {
        // Written before start so the activity comes up with these settings.
        write(MainActivity.SETUP_FILE_NAME, setup);
        MainActivity activity = start();
        BluetoothSocket socket = choose(activity, FIRST);
        activity.printContentField.setText(text);
        activity.printButton.performClick();
        return printed(socket, charset);
    }

    private String toastAfterPrint(String setup, String text) throws Exception {
        write(MainActivity.SETUP_FILE_NAME, setup);
        MainActivity activity = start();
        choose(activity, FIRST);
        // Reset after connecting so the connect toast is not mistaken for the print's toast.
        ShadowToast.reset();
        activity.printContentField.setText(text);
        activity.printButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private View openSettings(MainActivity activity) {
        // The tests pass null as the clicked View to every on-handler they call, so these handlers
        // must not need their argument.
        activity.onConfig(null);
        // The dialog's custom view. Its spinners, radio groups and fields are set directly, and
        // they reach the file only when the positive button is pressed.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets work that the click posts to the main looper finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String webDialogPage(int menuId) {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(menuId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The help pages are loaded as data, not from a URL, so the text comes from the last
        // loadData call.
        return shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadData().data;
    }

    // ---- what the user does ----

    @Test
    public void startRestoresTextBadgeAndPasteButtonAndShowsWhatsNewOnce() throws Exception {
        // This setup has no SHOW_BANNER, so What's new shows on this start. NO_COPIES 2 means two
        // extra copies, and the badge shows the total of 3 prints.
        write(MainActivity.SETUP_FILE_NAME, "{\"NO_COPIES\":2,\"NO_COPIES_TYPE\":\"ALL_TIME\",\"SHOW_PASTE_BUTTON\":true}");
        write(MainActivity.PRINT_CONTENT_FILE, "{\"content\":\"Saved receipt\"}");
        MainActivity activity = start();

        assertEquals("Saved receipt", activity.printContentField.getText().toString());
        assertEquals("  3  ", text(activity, R.id.printCountIcon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.printCountIcon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pasteButton).getVisibility());
        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(whatsNew.isShowing());
        assertEquals("file:///android_asset/onBoarding.html",
                shadowOf((WebView) shadowOf(whatsNew).getView()).getLastLoadedUrl());
        // After showing What's new, the activity records it as seen in the setup file.
        assertEquals("hide", readJson(MainActivity.SETUP_FILE_NAME).getString(MainActivity.SHOW_BANNER));
        // These lines come from the ads and analytics stubs, which log instead of reaching any
        // service.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.startsWith("loadAd")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("New Feature Opened")));

        // With the recorded dialogs cleared, a second start must show none now that the file says
        // hide.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chooseAPrinterFromThePairedList() throws Exception {
        MainActivity activity = start();
        activity.findButton.performClick();
        Intent listIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BTListActivity.class.getName(), listIntent.getComponent().getClassName());

        // Builds the list from the same intent MainActivity sent and taps row 1. The row label is
        // the name then the address, hence the endsWith check against the returned address.
        BTListActivity list = Robolectric.buildActivity(BTListActivity.class, listIntent).setup().get();
        ListView listView = list.getListView();
        String label = (String) listView.getItemAtPosition(1);
        shadowOf(listView).performItemClick(1);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        String address = shadowOf(list).getResultIntent().getStringExtra("DeviceAddress");
        assertTrue(label.endsWith(address));

        // Hands the chosen address back as the result MainActivity asked for, then waits for the
        // connect toast.
        BluetoothSocket socket = answer(activity, listIntent, address);
        assertEquals("DeviceConnected ", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
        assertTrue(socket.isConnected());
        assertEquals(address, socket.getRemoteDevice().getAddress());
        String name = adapter.getRemoteDevice(address).getName();
        // After a connect, the status label reads name[address] and the find button becomes a
        // clear button.
        assertEquals(name + "[" + address + "]", text(activity, R.id.device_details));
        assertEquals("Clear device", activity.findButton.getText().toString());
    }

    @Test
    public void clearThePrinter() throws Exception {
        MainActivity activity = start();
        BluetoothSocket socket = choose(activity, FIRST);
        // A second press while connected disconnects instead of opening the device list.
        activity.findButton.performClick();
        assertFalse(socket.isConnected());
        assertEquals("None", text(activity, R.id.device_details));
        assertEquals("Find device", activity.findButton.getText().toString());
    }

    @Test
    public void printSendsTheTextAndTwoLineFeeds() throws Exception {
        // Empty setup means the defaults: no date line, no extra copies and UTF-8. The text goes
        // out followed by two line feeds.
        assertEquals("Hello\n\n", printText("{}", "Hello", "UTF-8"));
    }

    @Test
    public void testPrintSendsTheTestPageAsUtf8() throws Exception {
        MainActivity activity = start();
        BluetoothSocket socket = choose(activity, FIRST);
        activity.onTestPrint(null);
        String page = printed(socket, "UTF-8");
        // The test page is sent as UTF-8; only its fixed opening and closing are checked.
        assertTrue(page.startsWith("ExampleCorp.bluetoothPrint \n \n Test Print"));
        assertTrue(page.endsWith("!@#$%^&*()_+-={}[]|:,<>?"));
    }

    @Test
    public void feedSendsOneLineFeed() throws Exception {
        MainActivity activity = start();
        BluetoothSocket socket = choose(activity, FIRST);
        activity.onFeed(null);
        // A feed sends a single line feed and nothing else.
        assertEquals("\n", printed(socket, "UTF-8"));
    }

    @Test
    public void settingsAreSavedShownAndReopened() throws Exception {
        MainActivity activity = start();
        View settings = openSettings(activity);
        ((Spinner) settings.findViewById(R.id.dateValueSpinner)).setSelection(2);
        ((RadioGroup) settings.findViewById(R.id.dateRadioGroup)).check(R.id.formulaEnding);
        ((Spinner) settings.findViewById(R.id.printCountSpinner)).setSelection(3);
        ((RadioGroup) settings.findViewById(R.id.copyRadioGroup)).check(R.id.multiTimePrint);
        ((Spinner) settings.findViewById(R.id.encodeTypes)).setSelection(1);
        // Encode type 1 shows the encoding text field through a selection listener that runs on
        // the main looper, so idle before typing into it.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) settings.findViewById(R.id.encodeValue)).setText("ISO-8859-1");
        ((CheckBox) settings.findViewById(R.id.pasteCheckbox)).setChecked(true);
        // Spinner positions are saved as the numbers themselves: date position 2 gives DATE_FORMAT
        // 2 and copies position 3 gives NO_COPIES 3. The badge then shows 4, the total number of
        // prints.
        press(DialogInterface.BUTTON_POSITIVE);

        JSONObject setup = readJson(MainActivity.SETUP_FILE_NAME);
        assertEquals(2, setup.getInt(MainActivity.DATE_FORMAT));
        assertEquals("ENDING", setup.getString(MainActivity.DATE_FORMAT_POSITION));
        assertEquals(3, setup.getInt(MainActivity.NO_COPIES));
        assertEquals("ALL_TIME", setup.getString(MainActivity.NO_COPIES_TYPE));
        assertEquals("ISO-8859-1", setup.getString(MainActivity.ENCODE_FORMAT));
        assertTrue(setup.getBoolean(MainActivity.SHOW_PASTE_BUTTON));
        assertEquals("  4  ", text(activity, R.id.printCountIcon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.printCountIcon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pasteButton).getVisibility());

        // Reopening must bring back every saved choice.
        settings = openSettings(activity);
        // Idling lets the selection listeners run, so the encoding field's visibility matches the
        // saved type.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((Spinner) settings.findViewById(R.id.dateValueSpinner)).getSelectedItemPosition());
        assertEquals(R.id.formulaEnding, ((RadioGroup) settings.findViewById(R.id.dateRadioGroup)).getCheckedRadioButtonId());
        assertEquals(3, ((Spinner) settings.findViewById(R.id.printCountSpinner)).getSelectedItemPosition());
        assertEquals(R.id.multiTimePrint, ((RadioGroup) settings.findViewById(R.id.copyRadioGroup)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.encodeFormatLayout).getVisibility());
        assertEquals("ISO-8859-1", ((EditText) settings.findViewById(R.id.encodeValue)).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.pasteCheckbox)).isChecked());

        ((Spinner) settings.findViewById(R.id.printCountSpinner)).setSelection(0);
        // The copies change to position 0 is cancelled, so the file must still say 3.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, readJson(MainActivity.SETUP_FILE_NAME).getInt(MainActivity.NO_COPIES));
    }

    @Test
    public void savedTextComesBackAtTheNextStart() throws Exception {
        MainActivity activity = start();
        // The multi-line text must survive the round trip through the content file's "content"
        // key.
        activity.printContentField.setText("Table 4\nTea x2");
        activity.onSave(null);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Table 4\nTea x2", readJson(MainActivity.PRINT_CONTENT_FILE).getString("content"));
        // A brand-new activity reads the file at start and restores the text.
        assertEquals("Table 4\nTea x2", start().printContentField.getText().toString());
    }

    @Test
    public void clearEmptiesTheField() {
        MainActivity activity = start();
        activity.printContentField.setText("old");
        activity.onClear(null);
        // Clear leaves an empty field, not a hint or a placeholder.
        assertEquals("", activity.printContentField.getText().toString());
    }

    @Test
    public void pasteInsertsAtTheCursor() {
        MainActivity activity = start();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "XY"));
        activity.printContentField.setText("ab");
        // The cursor sits after "a". The pasted "XY" goes there, and the cursor ends after it, at
        // 1 + 2 = 3.
        activity.printContentField.setSelection(1);
        activity.onPaste(null);
        assertEquals("aXYb", activity.printContentField.getText().toString());
        assertEquals(3, activity.printContentField.getSelectionStart());
    }

    @Test
    public void fontSpinnerSetsTheTextSize() {
        MainActivity activity = start();
        activity.onFont(null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Size position 3 must set the field to 24 sp.
        activity.fontSizeSpinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Compared in pixels: 24 sp is converted with the test display's metrics, with a small
        // tolerance for float rounding.
        float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, activity.getResources().getDisplayMetrics());
        assertEquals(expected, activity.printContentField.getTextSize(), 0.01f);
    }

    @Test
    public void apiHelpShowsItsPageWithStringsResolved() {
        // Each help page must have its string references replaced with real text before loading,
        // so no @string/ marker may remain.
        String page = webDialogPage(R.id.apihlep);
        assertTrue(page.contains("Copy the text in the other app"));
        assertFalse(page.contains("@string/"));
    }

    @Test
    public void helpShowsItsPageWithStringsResolved() {
        String page = webDialogPage(R.id.help);
        assertTrue(page.contains("<h3>Find device</h3>"));
        assertFalse(page.contains("@string/"));
    }

    @Test
    public void rateAndOtherAppOpenTheStore() {
        MainActivity activity = start();
        // Both menu items start view intents aimed at store pages; for the second, the action is
        // checked as well.
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.examplecorp.bluetoothprint",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        shadowOf(activity).clickMenuItem(R.id.btLink);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.examplecorp.app.btprinter", store.getData().toString());
    }

    @Test
    public void languageIsSavedAndAppliedAtRestart() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.language);
        ShadowAlertDialog languages = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Nine languages are offered. Item 2 saves "es" under "lang" in the init file, then the
        // activity starts a new copy of itself and finishes.
        assertEquals(9, languages.getItems().length);
        languages.clickOnItem(2);
        assertEquals("es", readJson(MainActivity.INIT_FILE_NAME).getString("lang"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A fresh start reads the init file and applies the saved language to its labels.
        assertEquals("Buscar dispositivo", start().findButton.getText().toString());
    }

    @Test
    public void regionalLanguageTakesItsRegionsStrings() throws Exception {
        // A tag in Android's resource-qualifier form, language then -r and the region, must select
        // that region's strings.
        write(MainActivity.INIT_FILE_NAME, "{\"lang\":\"pt-rPT\"}");
        assertEquals("Procurar dispositivo", start().findButton.getText().toString());
    }

    @Test
    public void linksOpenTheirPages() {
        MainActivity activity = start();
        View settings = openSettings(activity);
        ((Spinner) settings.findViewById(R.id.encodeTypes)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.encodelabel).performClick();
        assertEquals("https://help.example/encoding-help/", shadowOf(activity).getNextStartedActivity().getData().toString());
        // Each link starts a view intent for its page; only the intent's data is checked.
        settings.findViewById(R.id.followus).performClick();
        assertEquals("https://twitter.com/example", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void droppedLinkResetsThePrinter() throws Exception {
        MainActivity activity = start();
        BluetoothSocket socket = choose(activity, FIRST);
        String label = text(activity, R.id.device_details);
        // Losing the link to a device other than the connected one must change nothing.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(SECOND)));
        // Broadcasts are delivered on the main looper, so idle before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(socket.isConnected());
        assertEquals(label, text(activity, R.id.device_details));
        // Only a drop of the connected device closes the socket, resets the label and button, and
        // shows a toast.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(FIRST)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(socket.isConnected());
        assertEquals("None", text(activity, R.id.device_details));
        assertEquals("Find device", activity.findButton.getText().toString());
        assertEquals("Device Disconnected", ShadowToast.getTextOfLatestToast());
    }

    // ---- branches and error paths ----

    @Test
    public void printErrorsEachGiveTheirToast() throws Exception {
        // Text of spaces only counts as nothing to print.
        assertEquals("Nothing to print", toastAfterPrint("{}", "   "));
        // é has no US-ASCII form, so encoding fails with its own message. An unknown charset name
        // gives the generic failure instead.
        assertEquals("Printing failed: a character is not in the chosen encoding",
                toastAfterPrint("{\"ENCODE_FORMAT\":\"US-ASCII\"}", "café"));
        assertEquals("Printing failed", toastAfterPrint("{\"ENCODE_FORMAT\":\"NO-SUCH-CHARSET\"}", "tea"));

        // With no printer chosen, print, test print and feed each give a toast. The count of 3
        // after the reset also shows that the start itself toasted nothing.
        ShadowToast.reset();
        MainActivity activity = start();
        activity.printContentField.setText("tea");
        activity.printButton.performClick();
        assertEquals("Printer not connected", ShadowToast.getTextOfLatestToast());
        activity.onTestPrint(null);
        activity.onFeed(null);
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void printUsesTheSavedCharset() throws Exception {
        // ISO-8859-1 writes é as one byte, so decoding the sink with the same charset gives the
        // text back exactly.
        assertEquals("café\n\n", printText("{\"ENCODE_FORMAT\":\"ISO-8859-1\"}", "café", "ISO-8859-1"));
    }

    @Test
    public void dateLineGoesAtTheStartOrTheEnd() throws Exception {
        // Date format 1 prints two digits, two digits and four digits split by slashes. matches()
        // needs the whole output to fit, so the line order is checked too.
        String date = "\\d\\d/\\d\\d/\\d{4}";
        // STARTING puts the date line before the text and ENDING puts it after. Either way, the
        // two line feeds close the print.
        assertTrue(printText("{\"DATE_FORMAT\":1,\"DATE_FORMAT_POSITION\":\"STARTING\"}", "Bill", "UTF-8")
                .matches(date + "\nBill\n\n"));
        assertTrue(printText("{\"DATE_FORMAT\":1,\"DATE_FORMAT_POSITION\":\"ENDING\"}", "Bill", "UTF-8")
                .matches("Bill\n" + date + "\n\n"));
    }

    @Test
    public void oneTimeCopiesSetInSettingsResetAfterOnePrint() throws Exception {
        MainActivity activity = start();
        View settings = openSettings(activity);
        ((Spinner) settings.findViewById(R.id.printCountSpinner)).setSelection(2);
        ((RadioGroup) settings.findViewById(R.id.copyRadioGroup)).check(R.id.oneTimePrint);
        // Copies position 2 with one-time chosen, then saved. The badge shows until the next
        // print.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.printCountIcon).getVisibility());

        BluetoothSocket socket = choose(activity, FIRST);
        activity.printContentField.setText("A");
        activity.printButton.performClick();
        // Two extra copies give three prints of "A\n\n" with one more line feed between each pair:
        // "A\n\n" + "\n" + "A\n\n" + "\n" + "A\n\n".
        assertEquals("A\n\n\nA\n\n\nA\n\n", printed(socket, "UTF-8"));
        // After the print, what=1 goes to CopiesResetHandler on the main looper; idling runs it,
        // which hides the badge.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.printCountIcon).getVisibility());
        // The one-time count is also saved back as 0.
        assertEquals(0, readJson(MainActivity.SETUP_FILE_NAME).getInt(MainActivity.NO_COPIES));
    }

    @Test
    public void copiesAtTheNextStartKeepAllTimeAndResetOneTime() throws Exception {
        // ALL_TIME with NO_COPIES 1 prints twice and keeps 1 in the file afterwards.
        assertEquals("X\n\n\nX\n\n", printText("{\"NO_COPIES\":1,\"NO_COPIES_TYPE\":\"ALL_TIME\"}", "X", "UTF-8"));
        assertEquals(1, readJson(MainActivity.SETUP_FILE_NAME).getInt(MainActivity.NO_COPIES));

        // A ONE_TIME count found at start is reset to 0, and its badge hidden, before any print
        // happens.
        write(MainActivity.SETUP_FILE_NAME, "{\"NO_COPIES\":2,\"NO_COPIES_TYPE\":\"ONE_TIME\"}");
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.printCountIcon).getVisibility());
        assertEquals(0, readJson(MainActivity.SETUP_FILE_NAME).getInt(MainActivity.NO_COPIES));
    }

    @Test
    public void bluetoothOffAsksToEnableItAndARefusalGivesAToast() {
        // With Bluetooth off, the find button asks to enable it using request code 2. The device
        // list uses code 1.
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = start();
        activity.findButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(2, request.requestCode);

        // Refusing gives the not-connected toast; accepting goes on to open the device list.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Printer not connected", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BTListActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.requestCode);
    }

    @Test
    public void failedConnectResetsLabelAndButton() throws Exception {
        MainActivity activity = start();
        choose(activity, FIRST);
        activity.findButton.performClick();
        activity.findButton.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Connect, clear, then open the list again. Disabling the adapter before answering makes
        // this second connect attempt fail.
        shadowOf(adapter).setEnabled(false);
        answer(activity, request, SECOND);
        assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("None", text(activity, R.id.device_details));
        assertEquals("Find device", activity.findButton.getText().toString());
    }

    @Test
    public void missingAdapterClipboardOrStoreEachGiveTheirToast() {
        // Reported as unsupported, the shadow gives a null default adapter, and the find button
        // must answer with a toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = start();
        activity.findButton.performClick();
        assertEquals("This device has no Bluetooth", ShadowToast.getTextOfLatestToast());

        // Nothing was put on the clipboard here, so paste must toast.
        activity.onPaste(null);
        assertEquals("No text to paste", ShadowToast.getTextOfLatestToast());

        // checkActivities(true) makes startActivity throw when no activity handles the intent; the
        // rate item must turn that into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("Play Store not found", ShadowToast.getTextOfLatestToast());
    }
}
