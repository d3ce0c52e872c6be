/*
 * Each test reaches a form either through its add-record tile or by adding the fragment straight
 * to the activity, fills its fields, and lets save confirm the stored string. The expected strings
 * show how each form packs its fields into the Value column, joined with |. Some tests also read a
 * second tag or column written by the same save.
 */
package com.galvonex.app.phr.fragment.addRecord;

import static com.galvonex.app.phr.fragment.addRecord.EntryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Each measurement form, as the add-record menu (or a monitor card) opens it: the typed reading is
 * saved, reaches the server, and comes back in the latest readings the record screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRecordFormsTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        signIn();
        activity = open(PHRTab.ADD_RECORD);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Types id/value pairs into the form on top, taps save and waits for the reading to come back. */
    private void save(int saveId, String tag, String expected, Object... fields) {
        Fragment form = top(activity);
        // fields alternates view ids and texts, so it must have even length; an odd count would
        // index past its end.
        for (int i = 0; i < fields.length; i += 2) {
            type(form, (Integer) fields[i], (String) fields[i + 1]);
        }
        tap(form, saveId);
        // If the wait times out, the assertion in finally throws instead, showing the value
        // actually stored.
        try {
            waitUntil(tag + " " + expected, () -> expected.equals(AddRecordBPFragmentTest.latest(tag)));
        } finally {
            assertEquals(expected, AddRecordBPFragmentTest.latest(tag));
        }
        // A different fragment on top means the form closed after saving.
        waitUntil("the form to close", () -> top(activity) != form);
    }

    /**
     * Opens a form directly, as the TC, uric acid, Hb and ketone tests do; idling lets the
     * transaction and its views finish before typing.
     */
    private void openForm(Fragment form) {
        activity.addFullContentFragment(form);
        idle();
    }

    @Test
    public void glucoseIsSavedWithTheChosenMealSlot() {
        tap(top(activity), R.id.layoutBg);
        tap(top(activity), R.id.area_meal_order);
        PopupWindow menu = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = menu.getContentView().findViewById(R.id.power_menu_listView);
        // Item 3 of the meal popup gives the slot shown as 午餐後, stored after the value as the two
        // fields 午餐 and 後.
        list.performItemClick(null, 3, 3);
        idle();
        assertEquals("午餐後", text(top(activity), R.id.text_meal_order));
        save(R.id.btn_save, "Blood_Glucose", "105|午餐|後", R.id.edit_value, "105");
    }

    @Test
    public void spo2IsSaved() {
        tap(top(activity), R.id.layoutSpo2);
        save(R.id.saveButton, "SpO2", "97|66", R.id.spo2Input, "97", R.id.pulseInput, "66");
    }

    @Test
    public void weightHeightAndBmiAreSaved() {
        tap(top(activity), R.id.layoutWeight);
        // BMI comes from weight 70 and height 170: 70 / 1.7² = 24.22 to two places.
        save(R.id.save_button, "BMI", "24.22", R.id.weight_input, "70", R.id.height_input, "170");
        assertEquals("70", AddRecordBPFragmentTest.latest("Weight"));
    }

    @Test
    public void stepsAreSaved() {
        tap(top(activity), R.id.layoutSteps);
        // Steps, then calories, then an empty last field give 6543|210|.
        save(R.id.submit, "StepManual", "6543|210|", R.id.steps, "6543", R.id.calorie, "210");
    }

    @Test
    public void temperatureIsSavedWithItsType() {
        tap(top(activity), R.id.layoutTemperature);
        save(R.id.submit, "Temperature", "37.2", R.id.temperature_input, "37.2");
    }

    @Test
    public void aTemperatureOfEachChosenTypeReachesTheServer() {
        // Each pair is a reading and the type label expected after choosing popup item i, so items
        // 0 and 1 are tried in turn.
        String[][] readings = {{"37.4", "耳溫"}, {"36.6", "額溫"}};
        for (int i = 0; i < readings.length; i++) {
            tap(top(activity), R.id.layoutTemperature);
            tap(top(activity), R.id.ear_button);
            PopupWindow menu = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
            ((ListView) menu.getContentView().findViewById(R.id.power_menu_listView)).performItemClick(null, i, i);
            idle();
            assertEquals(readings[i][1], text(top(activity), R.id.type_value));
            save(R.id.submit, "Temperature", readings[i][0], R.id.temperature_input, readings[i][0]);
            // The chosen type is kept in the Type column, not in Value.
            assertEquals(readings[i][1], AddRecordBPFragmentTest.latest("Temperature", "Type"));
        }
    }

    @Test
    public void breathAlcoholIsSaved() {
        tap(top(activity), R.id.layoutSobriety);
        // The text typed into etType does not appear in the stored Value.
        save(R.id.btnRecord, "Sobriety", "0.12", R.id.etAmount, "0.12", R.id.etType, "呼氣");
    }

    @Test
    public void totalCholesterolIsSaved() {
        openForm(new AddRecordTCFragment());
        save(R.id.btn_save, "TC", "185", R.id.et_input_amount, "185");
    }

    @Test
    public void uricAcidIsSaved() {
        openForm(new AddRecordUrineFragment());
        save(R.id.btn_submit, "Urine", "6.5", R.id.input_amount, "6.5");
    }

    @Test
    public void hemoglobinAndHematocritAreSaved() {
        openForm(new AddRecordHbHCTFragment());
        // One save writes two tags: Hb holds 14.2 and HCT holds 42.
        save(R.id.saveButton, "Hb", "14.2", R.id.hbEdit, "14.2", R.id.hctEdit, "42");
        assertEquals("42", AddRecordBPFragmentTest.latest("HCT"));
    }

    @Test
    public void ketoneIsSaved() {
        openForm(new AddRecordKetoFragment());
        save(R.id.saveButton, "Keto", "0.6", R.id.amountInput, "0.6");
    }
}
