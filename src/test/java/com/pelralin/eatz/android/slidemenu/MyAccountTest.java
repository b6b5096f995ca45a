/*
 * Tests My Account: editing the profile with an SMS OTP, changing the password, and adding,
 * editing and deleting saved addresses. Each test checks the alert shown and what the backend
 * stored. myAccount opens the menu straight onto My Account and waits for the profile to load.
 * manageAddresses builds on it, and pickedOnTheMap brings the address screen to its second step.
 */
package com.pelralin.eatz.android.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelralin.eatz.android.AddNewAddressActivity;
import com.pelralin.eatz.android.AppTestCase;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My Account: the profile with its OTP step, the password, the saved addresses. */
public class MyAccountTest extends AppTestCase {

    /**
     * Set on each myAccount call, which launches a new menu; manageAddresses and the tests follow
     * activities started from it.
     */
    private SlidemenuActivity menu;

    /** The page of the given My Account tab, opened from the menu jump once the profile has loaded. */
    private View myAccount(Class<? extends Fragment> tab) {
        // This static tag must be set before the launch, so the menu opens on My Account instead
        // of its default page.
        Constants.FROM_TAG = "MyAccount";
        menu = launch(SlidemenuActivity.class);
        View profile = fragment(menu, EditProfileFragment.class).getView();
        // Waiting until the first name shows the logged-in user's profile means any text typed
        // afterwards follows the loaded values.
        waitUntil("the profile", () -> text(profile, R.id.edt_first_name).equals("Asha"));
        return fragment(menu, tab).getView();
    }

    /** My Account's "Manage Addresses" list. */
    private View manageAddresses() {
        myAccount(EditProfileFragment.class);
        menu.findViewById(R.id.txt_manage_addresses).performClick();
        assertOnTop(ManageSavedAddressesFragment.class, menu);
        return fragment(menu, ManageSavedAddressesFragment.class).getView();
    }

    /** AddNewAddressActivity once the map's centre has been looked up, "Next" pressed to show flat, landmark and type. */
    private AddNewAddressActivity pickedOnTheMap(AddNewAddressActivity add) {
        // Settling lets the map-centre lookup finish and fill the search field.
        settle();
        // The empty loop body drains every started intent, so later follow calls do not pick up
        // the permission request.
        while (shadowOf(add).getNextStartedActivity() != null) {
            // the location permission request the screen makes even when it is granted
        }
        assertTrue(((TextView) add.findViewById(R.id.place_autocomplete_search_input)).getText().length() > 0);
        // This first Next only reveals the flat, landmark and type fields; callers press Next
        // again to save.
        add.findViewById(R.id.btn_next).performClick();
        return add;
    }

    @Test
    public void editingTheProfileAsksForTheSmsOtpThenSavesIt() throws Exception {
        logIn();
        View page = myAccount(EditProfileFragment.class);
        type(page, R.id.edt_first_name, "Asha Rao");
        type(page, R.id.edt_phone_number, "9876501234");
        assertTrue(page.findViewById(R.id.btn_update_and_save).isEnabled());
        page.findViewById(R.id.btn_update_and_save).performClick();
        // The profile is saved only after the OTP sent to the new number is entered, and the
        // session and backend then hold the new name and phone.
        enterOtpSentTo("9876501234");

        waitUntil("the update", () -> session().getStrVal("name").equals("Asha Rao"));
        assertEquals("User Details Updated successfully", dismissAlert());
        assertEquals("9876501234", session().getStrVal("mobile"));
        assertEquals("Asha Rao", backend.users().get(0).firstName);
        assertEquals("9876501234", backend.users().get(0).phone);
    }

    @Test
    public void profileChecksEachFieldAndTheOtp() throws Exception {
        logIn();
        View page = myAccount(EditProfileFragment.class);
        View save = page.findViewById(R.id.btn_update_and_save);
        assertFalse(save.isEnabled());
        type(page, R.id.edt_first_name, " ");
        save.performClick();
        assertEquals("Please enter your name", dismissAlert());
        type(page, R.id.edt_first_name, "Asha Rao");
        type(page, R.id.edt_email_id, "asha@");
        save.performClick();
        assertEquals("Please enter a valid email address", dismissAlert());
        type(page, R.id.edt_email_id, EMAIL);
        type(page, R.id.edt_phone_number, "987650123");
        save.performClick();
        assertEquals("Please enter your phone number", dismissAlert());

        type(page, R.id.edt_phone_number, PHONE);
        save.performClick();
        otpDialog().findViewById(R.id.btn_view_details).performClick();
        assertEquals("Please Enter OTP", dismissAlert());
        // Whichever of the two codes differs from the one the backend sent is entered, so the OTP
        // is always wrong and the backend must refuse it.
        enterOtp("0000".equals(backend.lastOtp(PHONE)) ? "1111" : "0000");
        waitUntil("the backend's answer", () -> "The OTP is incorrect or has expired".equals(dismissAlert()));
        // After the refusal, the stored name is still the original one.
        assertEquals("Asha", backend.users().get(0).firstName);
    }

    @Test
    public void changingThePasswordTellsTheBackend() throws Exception {
        logIn();
        View page = myAccount(ChangePasswordFragment.class);
        type(page, R.id.edt_current_password, PASSWORD);
        type(page, R.id.edt_new_password, "newsecret9");
        type(page, R.id.edt_confirm_password, "newsecret9");
        page.findViewById(R.id.btn_update_and_save).performClick();
        waitUntil("the answer", () -> "Your password has been changed successfully".equals(dismissAlert()));
        assertEquals("newsecret9", backend.users().get(0).password);
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheCurrentPassword() throws Exception {
        logIn();
        View page = myAccount(ChangePasswordFragment.class);
        View save = page.findViewById(R.id.btn_update_and_save);
        save.performClick();
        assertEquals(app.getString(R.string.please_enter_your_current_password), dismissAlert());
        type(page, R.id.edt_current_password, "wrongpass1");
        type(page, R.id.edt_new_password, "short");
        save.performClick();
        assertEquals(app.getString(R.string.password_should_be_minimum_8_to_16_characters), dismissAlert());
        type(page, R.id.edt_new_password, "newsecret9");
        type(page, R.id.edt_confirm_password, "newsecret8");
        save.performClick();
        assertEquals(app.getString(R.string.your_new_password_and_confirm_password_should_match_please_try_again), dismissAlert());
        type(page, R.id.edt_confirm_password, "newsecret9");
        save.performClick();
        waitUntil("the backend's answer", () -> "Your current password is incorrect".equals(dismissAlert()));
        // The refused change leaves the stored password as it was.
        assertEquals(PASSWORD, backend.users().get(0).password);
    }

    @Test
    public void addingAnAddressSavesItAndListsIt() throws Exception {
        logIn();
        View manage = manageAddresses();
        assertEquals("There are no saved addresses in your login", dismissAlert());
        manage.findViewById(R.id.add_new).performClick();
        AddNewAddressActivity add = pickedOnTheMap(follow(menu, AddNewAddressActivity.class));
        type(add, R.id.edt_apartment_number, "4B");
        type(add, R.id.edt_landmark, "Near Cyber Towers");
        add.findViewById(R.id.txt_home).performClick();
        add.findViewById(R.id.btn_next).performClick();
        follow(add, SlidemenuActivity.class);
        Store.Address saved = backend.addresses().get(0);
        assertEquals("Home", saved.name);
        assertEquals("4B", saved.flat);
        assertEquals("Near Cyber Towers", saved.landmark);
        // The latitude is stored as a string, so it is parsed and compared within 1e-6.
        assertEquals(LATITUDE, Double.parseDouble(saved.latitude), 1e-6);
        // manageAddresses launches a new menu so the list reloads from the backend, and laidOut
        // binds its rows before they are read.
        String row = visibleTexts(laidOut(manageAddresses().findViewById(R.id.address_recycler_view)));
        assertTrue(row, row.startsWith("Home\n4B") && row.contains(saved.address) && row.contains("LandMark: Near Cyber Towers"));
    }

    @Test
    public void newAddressNeedsTheFlatTheTypeAndTheOtherName() throws Exception {
        logIn();
        // Starting the screen with "from" set to "AddAddress" opens it without the menu, since
        // only its local checks are tested here.
        AddNewAddressActivity add = pickedOnTheMap(launch(AddNewAddressActivity.class,
                new Intent(app, AddNewAddressActivity.class).putExtra("from", "AddAddress")));
        add.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter Apartment / Flat No.", dismissAlert());
        type(add, R.id.edt_apartment_number, "4B");
        add.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select Address type", dismissAlert());
        add.findViewById(R.id.txt_others).performClick();
        add.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter a name for the address", dismissAlert());
        // Each refusal happens before any request, so the backend holds no address.
        assertTrue(backend.addresses().isEmpty());
    }

    @Test
    public void editingAndDeletingASavedAddress() throws Exception {
        int userId = logIn();
        // The seeded address uses type 3 with otherAddressName "Gym", which the edit form shows as
        // its address-type name.
        int id = callBackend("save_address?deviceId=" + deviceId() + "&userId=" + userId + "&save_address_type=3&otherAddressName=Gym&address=Madhapur"
                + "&flat=12&landmark=&latitude=17.4483&longitude=78.3915").getJSONObject("response").getInt("id");
        click(manageAddresses().findViewById(R.id.address_recycler_view), R.id.img_edit);
        AddNewAddressActivity edit = pickedOnTheMap(follow(menu, AddNewAddressActivity.class));
        View form = edit.findViewById(android.R.id.content);
        assertEquals("12", text(form, R.id.edt_apartment_number));
        assertEquals("Gym", text(form, R.id.edt_address_type));
        type(form, R.id.edt_apartment_number, "7C");
        edit.findViewById(R.id.btn_next).performClick();
        follow(edit, SlidemenuActivity.class);
        // The same id after saving shows the edit updated the existing address instead of adding a
        // new one.
        assertEquals(id, backend.addresses().get(0).id);
        assertEquals("7C", backend.addresses().get(0).flat);
        assertEquals("Gym", backend.addresses().get(0).name);

        RecyclerView list = (RecyclerView) manageAddresses().findViewById(R.id.address_recycler_view);
        click(list, R.id.img_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The row goes only after the backend confirms the deletion, so the test polls the
        // adapter's count.
        waitUntil("the row to go", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(backend.addresses().isEmpty());
    }
}
